// Stand-in for Dragon Survival: AnimationType, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation;

/** How an animation plays: LOOPING repeats until it is replaced or cleared. */
public enum AnimationType {
    LOOPING
}

// Stand-in for Dragon Survival: AnimationLayer, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation;

/** The model layer an animation plays on. */
public enum AnimationLayer {
    BASE
}

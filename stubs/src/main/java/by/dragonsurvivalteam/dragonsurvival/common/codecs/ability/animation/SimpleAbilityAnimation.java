// Stand-in for Dragon Survival: SimpleAbilityAnimation, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation;

/** A named model animation on a layer, blended in over transitionLength ticks. */
public record SimpleAbilityAnimation(String animationKey, AnimationLayer layer, int transitionLength,
                                     boolean firstFlag, boolean secondFlag) {
}

// Stand-in for Dragon Survival: DragonEntity, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.entity;

import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.AnimationType;
import by.dragonsurvivalteam.dragonsurvival.common.codecs.ability.animation.SimpleAbilityAnimation;
import com.mojang.datafixers.util.Pair;
import net.minecraft.world.entity.player.Player;

/** The client-side dragon model drawn in place of a dragon player; holds the animation it plays. */
public class DragonEntity {
    private final Player player;
    private Pair<SimpleAbilityAnimation, AnimationType> currentAbilityAnimation;

    public DragonEntity(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** null clears the animation. */
    public void setCurrentAbilityAnimation(Pair<SimpleAbilityAnimation, AnimationType> animation) {
        this.currentAbilityAnimation = animation;
    }

    public Pair<SimpleAbilityAnimation, AnimationType> getCurrentAbilityAnimation() {
        return currentAbilityAnimation;
    }
}

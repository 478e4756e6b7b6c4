// Stand-in for Minecraft 1.21.1: Abilities, written from what the mod calls.
package net.minecraft.world.entity.player;

/** What a player may do: fly (mayfly), is flying now, build instantly (creative), take no damage. */
public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
    private float flyingSpeed = 0.05f;

    public float getFlyingSpeed() { return flyingSpeed; }
    public void setFlyingSpeed(float speed) { flyingSpeed = speed; }
}

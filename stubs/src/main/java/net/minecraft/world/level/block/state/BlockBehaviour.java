// Stand-in for Minecraft 1.21.1: BlockBehaviour, the settings a Block is built from.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** How hard the block is to break (negative: unbreakable), whether it collides, whether it is air. */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;

        private Properties() {}

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties air() { isAir = true; hasCollision = false; return this; }
        /** Drops only when broken with the right tool (kept; the mod's ore drops are its own). */
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        boolean requiresCorrectToolForDrops;
    }
}

// Stand-in for Minecraft 1.21.1: EntityRendererProvider, written from what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with. */
    class Context {
        /**
         * Empty here; vanilla's Context carries the render dispatcher, models, font and resource
         * manager.
         */
        public Context() {
        }
    }
}

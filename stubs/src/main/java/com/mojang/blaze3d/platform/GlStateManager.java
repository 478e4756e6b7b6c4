// Stand-in for Minecraft 1.21.1: GlStateManager, written from what the mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        /**
         * Only some of Minecraft's blend factors exist here.
         */
        ONE(1), SRC_ALPHA(0x0302);

        public final int value;

        SourceFactor(int value) { this.value = value; }
    }

    public enum DestFactor {
        ZERO(0), ONE(1), ONE_MINUS_SRC_ALPHA(0x0303);

        public final int value;

        DestFactor(int value) { this.value = value; }
    }
}

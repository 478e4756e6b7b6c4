// Stand-in for Minecraft 1.21.1: DisplayInfo, written from what the mod calls.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

/** How an advancement is shown. */
public class DisplayInfo {
    private final Component title;

    public DisplayInfo(Component title) { this.title = title; }

    public Component getTitle() { return title; }
}

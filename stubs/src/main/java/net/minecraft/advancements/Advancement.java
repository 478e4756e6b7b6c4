// Stand-in for Minecraft 1.21.1: Advancement, written from what the mod calls.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

/** An advancement's content: how it is shown (if at all) and the criteria that complete it (all of them). */
public record Advancement(Optional<DisplayInfo> display, List<String> criteria) {
}

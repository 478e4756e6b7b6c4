// Stand-in for Minecraft 1.21.1: HolderSet, written from what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

/** A group of holders. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** The holders of a tag. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) { this.key = key; this.contents = contents; }

        public TagKey<T> key() { return key; }
        @Override public Iterator<Holder<T>> iterator() { return List.copyOf(contents).iterator(); }
    }
}

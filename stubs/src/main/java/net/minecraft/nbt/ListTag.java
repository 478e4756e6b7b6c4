// Stand-in for Minecraft 1.21.1: ListTag, written from what the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of tags of one kind. */
public class ListTag implements Tag {
    /**
     * Not a java.util.List here, unlike the real ListTag, which extends AbstractList and so also
     * offers set, remove and iteration.
     */
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public Tag get(int i) { return list.get(i); }

    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
        return list.add(tag);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public ListTag copy() {
        ListTag l = new ListTag();
        list.forEach(t -> l.list.add(t.copy()));
        return l;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}

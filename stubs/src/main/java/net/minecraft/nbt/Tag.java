// Stand-in for Minecraft 1.21.1: Tag, written from what the mod calls.
package net.minecraft.nbt;

/** One value in a CompoundTag or ListTag; the id says which kind. */
public interface Tag {
    /**
     * The ids match the real ones, but the short, byte-array and long-array kinds are absent.
     */
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();
    Tag copy();
}

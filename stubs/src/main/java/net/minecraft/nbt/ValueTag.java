// Stand-in for Minecraft 1.21.1: the plain value tags (byte, int, long, float, double, string, int array).
package net.minecraft.nbt;

import java.util.Arrays;

/** An immutable single value with its tag id. */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return this; }

    Number number() { return value instanceof Number n ? n : 0; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ValueTag t) || t.id != id) return false;
        return value instanceof int[] a ? Arrays.equals(a, (int[]) t.value) : value.equals(t.value);
    }
    @Override public int hashCode() { return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode(); }
    /**
     * Strings are quoted without escaping and int arrays print as [1, 2], not in the real SNBT
     * form [I;1,2].
     */
    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            case TAG_STRING -> "\"" + value + "\"";
            case TAG_INT_ARRAY -> Arrays.toString((int[]) value);
            default -> String.valueOf(value);
        };
    }
}

// Stand-in for Minecraft 1.21.1: InputConstants, written from what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Keys as (type, GLFW code) pairs, and the table of keys held down that the keyboard handler keeps. */
public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }

        @Override public String toString() { return type + ":" + value; }
    }

    /** The key for a GLFW key code, or for the scancode when the key code is unknown (-1). */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key for a GLFW key name such as "F4", "LEFT_SHIFT" or "GLFW_KEY_A"; UNKNOWN if there is none. */
    public static Key getKey(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (!n.startsWith("GLFW_KEY_")) n = "GLFW_KEY_" + n;
        try {
            return Type.KEYSYM.getOrCreate(org.lwjgl.glfw.GLFW.class.getField(n).getInt(null));
        } catch (ReflectiveOperationException e) {
            return UNKNOWN;
        }
    }

    /**
     * Ignores the window and reads the recorded table, where Minecraft asks GLFW.
     */
    public static boolean isKeyDown(long window, int key) {
        synchronized (KEYS_DOWN) { return KEYS_DOWN.contains(key); }
    }

    /** Recorded by the keyboard handler on each press and release. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (KEYS_DOWN) { if (down) KEYS_DOWN.add(key); else KEYS_DOWN.remove(key); }
    }
}

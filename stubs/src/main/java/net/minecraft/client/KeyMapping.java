// Stand-in for Minecraft 1.21.1: KeyMapping, written from what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A named action bound to a key: counts the presses not yet consumed and whether the key is held. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        // Mappings are kept in a list, so two with the same name both stay; Minecraft's map by
        // name keeps only the last one.
        synchronized (ALL) { ALL.add(this); }
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public KeyConflictContext getKeyConflictContext() { return context; }
    public void setKey(InputConstants.Key key) { this.key = key; }

    /** Takes one press that has not been consumed yet. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down && context.isActive();
    }

    public void setDown(boolean down) { this.down = down; }

    public boolean matches(int keyCode, int scanCode) {
        if (key == InputConstants.UNKNOWN) return false;
        return keyCode == -1 ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    /** Every mapping made so far, mod and vanilla. */
    public static List<KeyMapping> getAll() {
        synchronized (ALL) { return new ArrayList<>(ALL); }
    }

    /** A press of the key: each mapping bound to it (and active here) gets one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : getAll()) if (m.key == key && key != InputConstants.UNKNOWN && m.context.isActive()) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : getAll()) if (m.key == key && key != InputConstants.UNKNOWN) m.down = down;
    }

    public static void releaseAll() {
        // Pending clicks are left in place, whereas Minecraft's releaseAll also zeroes each
        // mapping's click count.
        for (KeyMapping m : getAll()) m.down = false;
    }
}

// Stand-in for NeoForge 21.1: InputEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

/** Raw input, posted on the game bus after the game has handled it. */
public abstract class InputEvent extends net.neoforged.bus.api.Event {
    /** A key press (action 1), release (0) or repeat (2), with GLFW key code and modifier bits. */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
        public int getModifiers() { return modifiers; }
    }
}

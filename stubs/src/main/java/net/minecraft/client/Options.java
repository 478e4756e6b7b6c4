// Stand-in for Minecraft 1.21.1: Options, written from what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** The client settings: movement and other key mappings, field of view, camera type, hidden GUI. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");          // W
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");           // A
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");         // D
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");        // left Shift
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");           // Space
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, "key.categories.misc"); // F5
    /** The mappings the controls list shows; mods add theirs through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyRight, keyShift, keyJump, keyTogglePerspective));
    public boolean hideGui;
    /**
     * The value is clamped, so set(200) gives 110 here; Minecraft's fov option would reset to 70.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70, v -> Math.max(30, Math.min(110, v)));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() { return fov; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}

// Stand-in for NeoForge 21.1: ViewportEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;

/** Posted on the game bus while the view of a frame is set up. */
public abstract class ViewportEvent extends net.neoforged.bus.api.Event {
    private final Camera camera;

    /**
     * Unlike NeoForge's, this event carries no game renderer or partial tick.
     */
    protected ViewportEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() { return camera; }

    /** Lets listeners change the camera's yaw, pitch and roll (degrees) before they are applied. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, float yaw, float pitch, float roll) {
            super(camera);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }
}

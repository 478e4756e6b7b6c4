// Stand-in for Minecraft 1.21.1: Camera, written from what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/** Where the view is: at the entity's eyes, or 4 blocks behind / in front of them; yaw, pitch and roll in degrees. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    private float roll;

    public void setup(Entity entity, CameraType type) {
        // The current eye position is used with no partial-tick blend, unlike Minecraft's camera,
        // which interpolates between the last two ticks.
        Vec3 eye = entity.getEyePosition();
        float yaw = entity.getYRot();
        float pitch = entity.getXRot();
        if (type == CameraType.THIRD_PERSON_FRONT) {
            yaw += 180f;
            pitch = -pitch;
        }
        setRotation(yaw, pitch, 0f);
        if (type.isFirstPerson()) {
            position = eye;
        } else {
            Vector3f look = getLookVector();
            // The camera always sits a full 4 blocks back, whereas Minecraft's camera moves closer
            // when a block is in the way.
            position = new Vec3(eye.x - look.x * 4.0, eye.y - look.y * 4.0, eye.z - look.z * 4.0);
        }
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }

    public Vec3 getPosition() { return position; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public float getRoll() { return roll; }

    public Vector3f getLookVector() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    public Vector3f getUpVector() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        Vector3f up = new Vector3f((float) (-Math.sin(yaw) * Math.sin(pitch)), (float) Math.cos(pitch), (float) (Math.cos(yaw) * Math.sin(pitch)));
        Vector3f look = getLookVector();
        return roll == 0f ? up : up.rotateAxis((float) Math.toRadians(roll), look.x, look.y, look.z);
    }
}

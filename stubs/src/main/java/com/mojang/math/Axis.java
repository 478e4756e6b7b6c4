// Stand-in for Minecraft 1.21.1: Axis, written from what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Only XN, XP, YP and ZP are here; Minecraft's Axis also has YN and ZN.
 */
@FunctionalInterface
public interface Axis {
    Axis XN = r -> new Quaternionf().rotationX(-r);
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}

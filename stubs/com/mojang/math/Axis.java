// Stand-in for Minecraft's Axis, written from this mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion that turns by an angle around it. */
@FunctionalInterface
public interface Axis {
    /**
     * Only XP and YP exist here. Minecraft also defines XN, YN, ZN and ZP.
     */
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}

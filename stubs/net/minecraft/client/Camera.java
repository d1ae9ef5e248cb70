// Stand-in for Minecraft's Camera, written from this mod's calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The viewpoint: at the eyes of the entity it follows (first person). */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 position() {
        return position;
    }

    /** Internal: moves the camera to the entity's eyes (or leaves it where it is when there is none). */
    public void setup(Entity entity) {
        if (entity != null) {
            // There is no partial-tick interpolation, unlike the game's camera.
            position = entity.getEyePosition();
        }
    }
}

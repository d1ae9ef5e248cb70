// Stand-in for Minecraft's HitResult, written from this mod's calls.
package net.minecraft.world.phys;

/** Where a ray or a projectile stopped, and what it struck. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}

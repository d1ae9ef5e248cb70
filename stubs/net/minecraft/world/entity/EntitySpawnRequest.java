// Stand-in for Minecraft's EntitySpawnRequest, written from this mod's calls.
package net.minecraft.world.entity;

/** Why an entity is being made, and whether to skip the type's enabled-check. */
public class EntitySpawnRequest {
    private final EntitySpawnReason reason;
    private final boolean force;

    public EntitySpawnRequest(EntitySpawnReason reason, boolean force) {
        this.reason = reason;
        this.force = force;
    }

    public EntitySpawnReason reason() {
        return reason;
    }

    public boolean force() {
        return force;
    }
}

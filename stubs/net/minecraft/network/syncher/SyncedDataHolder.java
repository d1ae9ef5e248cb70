// Stand-in for Minecraft's SyncedDataHolder, written from this mod's calls.
package net.minecraft.network.syncher;

/** An owner of {@link SynchedEntityData} (entities); told when one of its values changes. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}

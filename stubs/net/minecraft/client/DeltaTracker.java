// Stand-in for Minecraft's DeltaTracker, written from this mod's calls.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public class DeltaTracker {
    private float partialTick;

    /** The fraction of a tick since the last one (the host draws frames right after ticks, so 0 unless set). */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        // runsNormally is ignored here, unlike in the game.
        return partialTick;
    }

    /** Internal: sets the fraction reported to the next frames. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }
}

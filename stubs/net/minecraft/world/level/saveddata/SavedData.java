// Stand-in for Minecraft's SavedData, written from this mod's calls.
package net.minecraft.world.level.saveddata;

/** Data a level keeps besides blocks and entities; marked dirty when it changes. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}

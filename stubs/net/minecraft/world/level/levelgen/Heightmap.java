// Stand-in for Minecraft's Heightmap, written from this mod's calls.
package net.minecraft.world.level.levelgen;

/** Hosts the heightmap kinds; the level answers height queries by scanning its blocks. */
public class Heightmap {
    private Heightmap() {
    }

    /**
     * Only one kind exists here, unlike Minecraft's Heightmap.Types, which has several.
     */
    public enum Types {
        /** The top cell that blocks movement (a collision shape or a fluid); there are no leaves. */
        MOTION_BLOCKING_NO_LEAVES
    }
}

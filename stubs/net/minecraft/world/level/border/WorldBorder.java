// Stand-in for Minecraft's WorldBorder, written from this mod's calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; positions inside it are usable. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ(), pos.getX() + 1.0, pos.getZ() + 1.0);
    }

    /** True when the horizontal rectangle overlaps the inside of the border. */
    public boolean isWithinBounds(double minX, double minZ, double maxX, double maxZ) {
        return maxX > getMinX() && minX < getMaxX() && maxZ > getMinZ() && minZ < getMaxZ();
    }

    public double getMinX() {
        // Not clamped; Minecraft keeps each edge within ±29999984.
        return centerX - size / 2;
    }

    public double getMaxX() {
        return centerX + size / 2;
    }

    public double getMinZ() {
        return centerZ - size / 2;
    }

    public double getMaxZ() {
        return centerZ + size / 2;
    }

    public double getSize() {
        return size;
    }

    /** Host hook: moves the border's centre. */
    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /** Host hook: sets the side length of the border square. */
    public void setSize(double size) {
        this.size = size;
    }
}

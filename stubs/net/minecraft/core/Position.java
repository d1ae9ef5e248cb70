// Stand-in for Minecraft's Position, written from this mod's calls.
package net.minecraft.core;

/** A point in the world with double coordinates (Vec3 implements it). */
public interface Position {
    double x();

    double y();

    double z();
}

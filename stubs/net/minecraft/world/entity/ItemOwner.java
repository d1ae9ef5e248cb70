// Stand-in for Minecraft's ItemOwner, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Something that holds an item being drawn: its level and position. */
public interface ItemOwner {
    Level level();

    Vec3 position();
}

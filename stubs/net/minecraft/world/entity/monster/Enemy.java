// Stand-in for Minecraft's Enemy, written from this mod's calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}

// Stand-in for Minecraft's Control, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

/** Something a mob's AI drives once per tick. */
public interface Control {
}

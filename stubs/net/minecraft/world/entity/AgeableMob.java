// Stand-in for Minecraft's AgeableMob, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that can be a baby. */
public abstract class AgeableMob extends PathfinderMob {
    /**
     * No age is kept here, so nothing is ever a baby.
     */
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}

// Stand-in for Minecraft's Avatar, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A humanoid living entity (the base of players). */
public abstract class Avatar extends LivingEntity {
    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}

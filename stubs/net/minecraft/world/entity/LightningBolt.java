// Stand-in for Minecraft's LightningBolt, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * A lightning strike: on its first tick, unless visual only, it strikes (thunderHit) every entity
 * within 3 blocks; it is gone after three ticks.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft's bolt, this one sets no fire and plays no thunder.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel server) {
            for (Entity entity : server.getEntities(this, getBoundingBox().inflate(3.0, 3.0, 3.0).move(0.0, 3.0, 0.0),
                    Entity::isAlive)) {
                entity.thunderHit(server, this);
            }
        }
        if (--life < 0) {
            discard();
        }
    }
}

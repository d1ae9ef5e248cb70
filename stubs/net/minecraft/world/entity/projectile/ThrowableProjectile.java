// Stand-in for Minecraft's ThrowableProjectile, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A thrown projectile: it falls by its gravity (0.03 a tick) and flies as every projectile does. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        // Gravity only; Minecraft also applies drag.
        setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        super.tick();
    }
}

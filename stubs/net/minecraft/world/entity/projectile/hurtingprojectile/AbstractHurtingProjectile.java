// Stand-in for Minecraft's AbstractHurtingProjectile, written from this mod's calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * A powered projectile (fireball kind). It flies by its delta movement; acceleration, inertia, burning
 * and the trail particle are kept as settings for subclasses to state (the plain host applies no drag).
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected float getInertia() {
        return 0.95F;
    }

    protected boolean shouldBurn() {
        return true;
    }

    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.SMOKE;
    }

    @Override
    public void tick() {
        if (shouldBurn()) {
            igniteForSeconds(1.0F);
        }
        // Unlike Minecraft, no acceleration, inertia or trail is applied.
        super.tick();
    }
}

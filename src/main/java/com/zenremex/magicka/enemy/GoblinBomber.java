/*
 * Defines a goblin that calls keepDistance with 6 and 11 and throws bombs at its target. With the
 * cooldown at zero, line of sight and the target under 13 blocks, it starts a 20-tick THROW cast,
 * and the callback lobs a 50-tick bomb aimed ahead of the target. interrupt() and die() look at
 * the cast state to decide whether to leave a 25-tick bomb at its feet.
 */
package com.zenremex.magicka.enemy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Lobs fused bombs at its target, and drops a short-fused one if interrupted or killed mid-throw. */
public class GoblinBomber extends Goblin {
    public static final int THROW = 1;

    public GoblinBomber(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        LivingEntity target = getTarget();
        if (target == null || casting() || disabled())
            return;
        keepDistance(target, 6, 11, 1);
        if (cooldown == 0 && hasLineOfSight(target) && distanceTo(target) < 13) {
            startCast(THROW, 20, () -> {
                // The target is re-checked in the callback. The 70 to 109 tick cooldown is set
                // even when nothing is thrown.
                if (target.isAlive())
                    toss(target);
                cooldown = 70 + random.nextInt(40);
            });
        }
    }

    private void toss(LivingEntity target) {
        // leads the target's movement; the throw gets more accurate on harder difficulties
        GoblinBomb bomb = GoblinBomb.create(this, getEyePosition().add(0, 0.1, 0), 50);
        // Leads by 10 ticks of the target's current velocity, e.g. 0.2 per tick on x moves the aim
        // 2 blocks.
        double dx = target.getX() + target.getDeltaMovement().x * 10 - getX();
        double dz = target.getZ() + target.getDeltaMovement().z * 10 - getZ();
        // Vertical aim adds 0.35 per block of horizontal distance to raise the arc: dx=8 and dz=6
        // give 10 blocks, so 3.5 more. Spread is 6 minus 1.5 times the difficulty id: 6 peaceful,
        // 4.5 easy, 3 normal, 1.5 hard.
        bomb.shoot(dx, target.getY() - bomb.getY() + Math.sqrt(dx * dx + dz * dz) * 0.35, dz, 0.8f,
                6 - level().getDifficulty().getId() * 1.5f);
        playSound(SoundEvents.WITCH_THROW, 1, 1.3f);
    }

    private void drop() {
        // Half the thrown fuse and no velocity, so it drops from 0.3 above the feet.
        GoblinBomb.create(this, position().add(0, 0.3, 0), 25);
    }

    @Override
    public void interrupt() {
        // Decided from the cast state before super.interrupt() runs.
        if (casting() && action() == THROW)
            drop();
        super.interrupt();
    }

    @Override
    public void die(DamageSource source) {
        // Server-only, so no client-side copy of the bomb is spawned.
        if (!level().isClientSide() && casting() && action() == THROW)
            drop();
        super.die(source);
    }

    @Override
    protected void castTell(int remaining) {
        dust(position().add(0, getBbHeight() + 0.1, 0), 0x8A8A8A, 1, 0.08);
    }

    @Override
    protected float interruptDamage() {
        return 3;
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.FLINTANDSTEEL_USE;
    }
}

/*
 * Provides the shared base for these enemies: three synced integers for client animation, a
 * countdown cast that runs a stored callback when it expires, and damage hooks that subclasses
 * override. A subclass calls startCast with an action id, a tick count and a callback.
 * customServerAiStep then counts the cast down each server tick and fires the callback, unless a
 * stun, a freeze or a heavy hit calls interrupt first. hurtServer runs physicalDamage before the
 * normal hurt and then checks the interrupt threshold, and cooldown is the only value this class
 * saves.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.SpellDefinition;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Base for special enemies. Synced action/state values drive rendering; the shared cast state machine
 * gives each enemy a windup that is interrupted when it is stunned, frozen or hit hard enough, followed by a release.
 */
public abstract class SpecialEnemy extends Monster {
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(SpecialEnemy.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(SpecialEnemy.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> EXTRA = SynchedEntityData.defineId(SpecialEnemy.class, EntityDataSerializers.INT);

    /** The tick at which the current action started. */
    public int actionStart;

    /**
     * castTicks counts the windup down to 0, castTotal keeps its length for progress, and cooldown
     * is a tick delay that subclasses set and the base only lowers, one per tick.
     */
    protected int castTicks, castTotal, cooldown;
    private Runnable release;

    protected SpecialEnemy(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, 0).define(STATE, 0).define(EXTRA, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Records the start tick when ACTION changes, so actionTime measures from the switch; a
        // change to STATE resizes the hitbox via refreshDimensions.
        if (key == ACTION) actionStart = tickCount;
        if (key == STATE) refreshDimensions();
    }

    public int action() { return entityData.get(ACTION); }

    public int state() { return entityData.get(STATE); }

    public int extra() { return entityData.get(EXTRA); }

    protected void setAction(int value) { entityData.set(ACTION, value); }

    protected void setState(int value) { entityData.set(STATE, value); }

    protected void setExtra(int value) { entityData.set(EXTRA, value); }

    /**
     * Ticks since the action began plus the partial tick, for smooth animation between ticks.
     */
    public float actionTime(float partial) { return tickCount - actionStart + partial; }

    public boolean casting() { return castTicks > 0; }

    /**
     * Goes from 0 to 1 as the windup runs, e.g. 12 of 16 ticks left gives 0.25; it is 0 before any
     * cast.
     */
    public float castProgress() { return castTotal == 0 ? 0 : 1.0f - (float) castTicks / castTotal; }

    /** Begins a windup. The release fires server-side when the tell runs out, unless interrupted. */
    protected void startCast(int action, int ticks, Runnable release) {
        this.castTotal = ticks;
        this.castTicks = ticks;
        this.release = release;
        setAction(action);
        getNavigation().stop();
        playSound(castSound(), 1.2f, 1.0f);
    }

    /** Cancels an active windup and puts the enemy on a short cooldown. */
    public void interrupt() {
        if (!casting()) return;
        castTicks = 0;
        release = null;
        setAction(0);
        // Keeps any longer cooldown already running, so an interrupt never shortens it.
        cooldown = Math.max(cooldown, 40);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + getBbHeight() * 0.8, getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        }
        playSound(SoundEvents.FIRE_EXTINGUISH, 1.0f, 1.3f);
    }

    protected SoundEvent castSound() { return SoundEvents.EVOKER_PREPARE_ATTACK; }

    protected void castTell(int remaining) {}

    /** Minimum damage from a single hit that breaks a windup. */
    protected float interruptDamage() { return 4f; }

    public boolean disabled() {
        return MagicStatuses.has(this, MagicStatuses.Status.STUNNED) || MagicStatuses.has(this, MagicStatuses.Status.FROZEN);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Cooldown ticks down every tick, even during a cast.
        if (cooldown > 0) cooldown--;
        if (!casting()) return;
        // A stun or freeze cancels the windup before it can advance.
        if (disabled()) {
            interrupt();
            return;
        }
        LivingEntity target = getTarget();
        if (target != null) getLookControl().setLookAt(target, 30, 30);
        // castTell sees the count after the decrement, so a 16 tick cast reports 15 down to 0.
        castTell(--castTicks);
        if (castTicks == 0) {
            // The callback is taken and cleared before it runs, so a callback that starts a new
            // cast keeps its own release and action.
            Runnable r = release;
            release = null;
            setAction(0);
            if (r != null) r.run();
        }
    }

    /** Adjusts damage that does not come from a spell. */
    protected float physicalDamage(DamageSource source, float amount) { return amount; }

    /** Applied to incoming spells before health is lost. */
    protected float spellDamage(ServerPlayer caster, SpellDefinition spell, float amount, boolean brittle) { return amount; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // physicalDamage is skipped while MagicEnemies.bySpell is set; a result of zero or less
        // cancels the hurt and returns false.
        if (!MagicEnemies.bySpell) amount = physicalDamage(source, amount);
        if (amount <= 0) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        // The threshold is checked on the adjusted amount, and only if the hurt went through.
        if (hurt && casting() && amount >= interruptDamage()) interrupt();
        return hurt;
    }

    /** Living hostile mobs count as allies, except magicka minions. */
    public static boolean ally(LivingEntity other) {
        // Any living Enemy counts, vanilla hostile mobs included, unless it is tagged
        // magicka_minion.
        return other instanceof Enemy && !other.entityTags().contains("magicka_minion") && other.isAlive();
    }

    protected List<LivingEntity> allies(double radius) {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), e -> e != this && ally(e));
    }

    protected static Vec3 flat(Vec3 v) {
        return new Vec3(v.x, 0, v.z);
    }

    protected void dust(Vec3 at, int color, int count, double spread) {
        if (level() instanceof ServerLevel sl) {
            // Splits a 0xRRGGBB int into float channels with full alpha; does nothing off the
            // server.
            sl.sendParticles(new DustParticleOptions(
                            ARGB.colorFromFloat(1, (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f), 1.2f),
                    at.x, at.y, at.z, count, spread, spread, spread, 0.0);
        }
    }

    protected void beam(Vec3 from, Vec3 to, int color) {
        // Gives about three particles per block with both ends included, e.g. 2 blocks gives 6
        // steps and 7 particles; Math.max guards the division when the points coincide and steps
        // is 0.
        int steps = (int) Math.ceil(from.distanceTo(to) * 3);
        for (int i = 0; i <= steps; i++) dust(from.lerp(to, (double) i / Math.max(1, steps)), color, 1, 0.02);
    }

    /** Ring of dust particles around a point, just above the ground. */
    protected void ring(Vec3 center, double radius, int color) {
        for (int i = 0; i < 24; i++) {
            // Twenty-four points spaced 15 degrees apart (PI/12) close the full circle.
            double a = Math.PI * i / 12.0;
            dust(center.add(Math.cos(a) * radius, 0.1, Math.sin(a) * radius), color, 1, 0.02);
        }
    }

    /** Backs away when closer than min, approaches when farther than max or out of sight, otherwise holds position. */
    protected void keepDistance(LivingEntity target, double min, double max, double speed) {
        double d = distanceTo(target);
        if (d < min) {
            // The retreat point is 4 blocks along the line from target to self, at the current
            // height, and the enemy moves there 1.2 times faster.
            Vec3 away = position().subtract(target.position()).normalize().scale(4);
            getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, speed * 1.2);
        } else if (d > max || !hasLineOfSight(target)) {
            getNavigation().moveTo(target, speed);
        } else {
            getNavigation().stop();
        }
    }

    /**
     * Creative and spectator players never count as players here.
     */
    protected static boolean player(LivingEntity e) {
        return e instanceof Player p && !p.isCreative() && !p.isSpectator();
    }

    @Override
    public void addAdditionalSaveData(ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        // Only cooldown persists; cast and action state start fresh after loading.
        tag.putInt("MagickaCooldown", cooldown);
    }

    @Override
    public void readAdditionalSaveData(ValueInput tag) {
        super.readAdditionalSaveData(tag);
        cooldown = tag.getIntOr("MagickaCooldown", 0);
    }
}

/*
 * Summons an entity that stands in for the caster while a channel is live. It is placed at the
 * channel focus and rises out of the ground over RISE ticks. It then picks foes near it, turns
 * toward them, and repeats a cycle of wind-up, blow (a throw or a slam) and cooldown. When the
 * channel ends or the owner is gone, it sinks and discards itself. Owner, spell, channel, target
 * and the timers live in plain server-side fields. Only the element, the current action and the
 * sinking flag are synced; the client uses them with tickCount for animation clocks and ambient
 * particles. rise is the shown path that fills the server fields, and an instance without them
 * starts sinking on its first server tick.
 */
package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// An elemental titan that rises at the caster's channel focus and fights for them while the channel lasts.
public class ElementalTitan extends Entity implements ElementalBody {
    /**
     * Holds an Element ordinal; element() reduces it with floorMod, so any stored int maps to a
     * valid element.
     */
    private static final EntityDataAccessor<Integer> ELEMENT =
        SynchedEntityData.defineId(ElementalTitan.class, EntityDataSerializers.INT);
    /**
     * Holds 0 for idle, THROW or SLAM; the client records when each change arrives so poses can be
     * timed.
     */
    private static final EntityDataAccessor<Integer> ACTION =
        SynchedEntityData.defineId(ElementalTitan.class, EntityDataSerializers.INT);
    /**
     * Set true by sink; nothing shown sets it back to false, so sinking only ends in discard.
     */
    private static final EntityDataAccessor<Boolean> SINKING =
        SynchedEntityData.defineId(ElementalTitan.class, EntityDataSerializers.BOOLEAN);

    /// Model scale.
    public static final float SCALE = 2.4F;

    /// Ticks spent heaving out of the ground.
    public static final int RISE = 30;
    /// Ticks spent dissolving back into the ground.
    public static final int SINK = 24;

    /// Poses synced to the client: throwing, or slamming the ground.
    public static final int THROW = 1;
    public static final int SLAM = 2;

    /// Animated swing lengths, ticks.
    public static final int THROW_TICKS = 14;
    /**
     * SLAM_TICKS also scales the warning ring that grows around the impact point during a slam
     * wind-up.
     */
    public static final int SLAM_TICKS = 18;

    /// Target search radius, blocks.
    static final double REACH = 20.0D;
    /// Distance from the impact point within which it prefers to slam, blocks.
    static final double SLAM_REACH = 8.0D;
    /// Slam blast radius, blocks.
    static final double SLAM_RADIUS = 5.0D;

    /**
     * None of these fields is saved, which is why shouldBeSaved returns false and both save hooks
     * are empty.
     */
    private ServerPlayer owner;
    private SpellDefinition spell;
    private EpicMagic.Channel channel;
    private List<JsonObject> slam = List.of();
    private LivingEntity target;
    /**
     * The cooldown is not counted during the rise, so at tick RISE it counts 10 ticks and the
     * first wind-up starts at tick 40.
     */
    private int cooldown = 10;
    /**
     * Ticks left until the blow lands; while it is nonzero the titan does not rescan for targets
     * and turns more slowly.
     */
    private int windup;
    /**
     * Counts started attacks; its value modulo 3 or 4 picks between slam and throw.
     */
    private int attacks;
    /**
     * Server-side count of sinking ticks; the entity is discarded once it passes SINK, so after 25
     * ticks.
     */
    private int sinkAge;
    /// Client-side clock for swing and sink animation.
    private int actionStart;
    private int sinkStart;
    /**
     * The client keeps the last two ACTION values so the renderer can blend from the previous pose
     * into the new one.
     */
    private int shown;
    private int previous;

    /**
     * With no physics and no gravity the entity stays exactly where snapTo puts it.
     */
    public ElementalTitan(EntityType<? extends ElementalTitan> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /// Erupts at the channel focus and takes up guard.
    static void rise(ServerPlayer caster, SpellDefinition spell, EpicMagic.Channel channel) {
        ServerLevel level = caster.level();
        ElementalTitan titan = Elementals.TITAN.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (titan == null) {
            return;
        }
        titan.owner = caster;
        titan.spell = spell;
        titan.channel = channel;
        // The slam blast runs the graph stored under the "slam" key of the spell's delivery,
        // separate from the effects that throws use.
        titan.slam = SpellDefinition.graph(spell.delivery(), "slam");
        titan.entityData.set(ELEMENT, Elementals.element(spell).ordinal());
        titan.snapTo(channel.focus.x, channel.focus.y, channel.focus.z, caster.getYRot(), 0.0F);
        titan.setYHeadRot(caster.getYRot());
        if (!level.addFreshEntity(titan)) {
            return;
        }
        level.playSound(null, channel.focus.x, channel.focus.y, channel.focus.z,
            SoundEvents.WARDEN_EMERGE, SoundSource.PLAYERS, 2.0F, 0.7F);
        level.playSound(null, channel.focus.x, channel.focus.y, channel.focus.z,
            Elementals.shot(titan.element()), SoundSource.PLAYERS, 2.0F, 0.5F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // ELEMENT defaults to 0, so until rise sets it, element() reports the first Element
        // constant.
        builder.define(ELEMENT, 0).define(ACTION, 0).define(SINKING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Resetting actionStart to the local tickCount makes actionTime measure client ticks since
        // the pose change arrived.
        if (ACTION.equals(key)) {
            this.previous = this.shown;
            this.shown = this.entityData.get(ACTION);
            this.actionStart = this.tickCount;
        }
        // Only the change to true starts the sink clock; emergence depends on sinkStart for its
        // linear fall.
        if (SINKING.equals(key) && this.sinking()) {
            this.sinkStart = this.tickCount;
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable("entity.magicka." + this.modelId());
    }

    @Override
    public Element element() {
        // For example, a stored -1 maps to the last element, because floorMod(-1, n) is n - 1.
        Element[] all = Element.values();
        return all[Math.floorMod(this.entityData.get(ELEMENT), all.length)];
    }

    @Override
    public int action() {
        return this.entityData.get(ACTION);
    }

    @Override
    public int previousAction() {
        return this.previous;
    }

    @Override
    public float actionTime(float partial) {
        // Adds the partial tick so the animation stays smooth between ticks.
        return (this.tickCount - this.actionStart) + partial;
    }

    public boolean sinking() {
        return this.entityData.get(SINKING);
    }

    public ServerPlayer owner() {
        return this.owner;
    }

    /// Emergence from 0 (sunk) to 1 (standing): eased out while rising, linear while sinking.
    public float emergence(float partial) {
        if (this.sinking()) {
            return Mth.clamp(1.0F - ((this.tickCount - this.sinkStart) + partial) / SINK, 0.0F, 1.0F);
        }
        float t = Mth.clamp((this.tickCount + partial) / RISE, 0.0F, 1.0F);
        return 1.0F - (1.0F - t) * (1.0F - t);
    }

    private void act(int action) {
        this.entityData.set(ACTION, action);
    }

    /// Point in the titan's model frame, in model units scaled by `SCALE`; -z points ahead, +y up.
    Vec3 local(double right, double up, double forward) {
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        Vec3 fwd = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 left = new Vec3(-Mth.cos(yaw), 0.0D, -Mth.sin(yaw));
        double s = SCALE / 16.0D;
        return this.position().add(left.scale(-right * s))
            .add(0.0D, up * s, 0.0D)
            .add(fwd.scale(-forward * s));
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws ambient particles; all decisions and effects happen on the server.
        if (this.level().isClientSide()) {
            this.ambient();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();

        // Casting ends, or the summoner dies or leaves: the titan heaves back into the earth.
        if (!this.sinking() && (this.owner == null || this.channel == null || !this.channel.live
            || !this.owner.isAlive() || this.owner.isRemoved() || this.owner.level() != level)) {
            this.sink(level);
        }
        // While sinking, the method returns early, so no targeting or attacks happen. Rubble
        // appears every third tick until discard.
        if (this.sinking()) {
            this.sinkAge++;
            if (this.sinkAge > SINK) {
                this.discard();
            } else if (this.sinkAge % 3 == 0) {
                this.rubble(level, 2.5D, 8);
            }
            return;
        }

        // Rising out of the earth.
        if (this.tickCount < RISE) {
            if (this.tickCount % 2 == 0) {
                this.rubble(level, 3.0D, 10);
            }
            if (this.tickCount % 8 == 0) {
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WARDEN_DIG, SoundSource.PLAYERS, 1.5F, 0.6F);
            }
            return;
        }
        // Runs once, on the first tick after the rise, as the eruption flourish.
        if (this.tickCount == RISE) {
            Elementals.ring(level, this.element(), this.position(), 4.0D);
            Elementals.burst(level, this.element(), this.local(0.0D, 34.0D, -6.0D), 40, 1.2D);
        }

        // Target: drop a lost one, rescan on a cadence when not winding up, and turn toward it.
        LivingEntity held = this.target;
        // The squared limit 520 is about 22.8 blocks, a little past REACH, so a target near the
        // edge is not dropped and picked again every tick.
        if (held != null && (!held.isAlive() || held.level() != level
            || !(held.distanceToSqr(this) < 520.0D) || !Elementals.foe(this.owner, held))) {
            held = this.target = null;
        }
        // A failed scan keeps the current target instead of clearing it.
        if (this.windup == 0 && (held == null || this.tickCount % 10 == 0)) {
            LivingEntity seen = Elementals.pick(this.owner, this.position(), REACH, 10.0D);
            if (seen != null) {
                held = this.target = seen;
            }
        }
        if (held != null) {
            Vec3 d = held.position().subtract(this.position());
            // atan2(dz, dx) minus 90 degrees gives the yaw whose forward vector in local points at
            // the target. For example, a target due +z gives 90 - 90 = 0.
            float want = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90.0F;
            this.setYRot(Mth.approachDegrees(this.getYRot(), want, this.windup > 0 ? 3.0F : 8.0F));
            this.setYHeadRot(this.getYRot());
        }

        // The animation clock: growing pressure, then the blow.
        if (this.windup > 0) {
            this.windup--;
            if (this.action() == SLAM && this.windup % 3 == 0) {
                Elementals.ring(level, this.element(), this.impact(level),
                    SLAM_RADIUS * (1.0D - this.windup / (double) SLAM_TICKS) + 0.5D);
            }
            if (this.action() == THROW && this.windup % 2 == 0) {
                Elementals.burst(level, this.element(), this.hand(), 4, 0.3D);
            }
            // Both attack types then share THROW_TICKS as their cooldown, and the pose goes back
            // to idle.
            if (this.windup == 0) {
                if (this.action() == SLAM) {
                    this.slam(level);
                } else {
                    this.throwAt(level);
                }
                this.act(0);
                this.cooldown = THROW_TICKS;
            }
            // The cooldown does not tick down during a wind-up, only after the blow.
            return;
        }
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        if (held == null) {
            return;
        }

        // Slam when the target is near the impact point; otherwise throw, with the odd slam between.
        boolean near = held.distanceToSqr(this.impact(level)) < SLAM_REACH * SLAM_REACH;
        // && binds tighter than ||. When near, attacks 0, 2 and 3 slam and 1 throws, repeating
        // every three. When far, only counts where attacks % 4 == 3 slam.
        if (near && this.attacks % 3 != 1 || !near && this.attacks % 4 == 3) {
            this.act(SLAM);
            this.windup = SLAM_TICKS;
            level.playSound(null, this.getX(), this.getY() + 4.0D, this.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2F, 0.6F);
        } else {
            this.act(THROW);
            this.windup = THROW_TICKS;
        }
        this.attacks++;
    }

    /// Heaves the titan back under the earth.
    private void sink(ServerLevel level) {
        // Clearing windup and the action cancels any blow in progress, so a sinking titan never
        // lands a hit.
        this.entityData.set(SINKING, true);
        this.sinkStart = this.tickCount;
        this.windup = 0;
        this.act(0);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
            SoundEvents.WARDEN_DIG, SoundSource.PLAYERS, 2.0F, 0.5F);
        Elementals.burst(level, this.element(), this.local(0.0D, 30.0D, -4.0D), 30, 1.5D);
    }

    /// Block dust tumbling around the base.
    private void rubble(ServerLevel level, double spread, int count) {
        // The sample point sits just below the feet. An air block there falls back to dirt dust.
        BlockPos under = BlockPos.containing(this.position().add(0.0D, -0.2D, 0.0D));
        BlockState state = level.getBlockState(under);
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK,
            state.isAir() ? Blocks.DIRT.defaultBlockState() : state);
        for (int i = 0; i < count; i++) {
            double a = this.random.nextDouble() * Math.PI * 2.0D;
            // Taking the square root of a uniform draw spreads the points evenly over the disk
            // instead of bunching them at the center.
            double r = spread * Math.sqrt(this.random.nextDouble());
            EpicMagic.fx(level, dust, this.getX() + Math.cos(a) * r, this.getY() + 0.2D, this.getZ() + Math.sin(a) * r,
                3, 0.2D, 0.3D, 0.2D, 0.15D);
        }
        EpicMagic.fx(level, Elementals.trail(this.element()), this.getX(), this.getY() + 0.5D, this.getZ(),
            6, spread * 0.5D, 0.3D, spread * 0.5D, 0.04D);
    }

    /// Where the attack leaves from: the raised fist while slamming, the throwing hand otherwise.
    private Vec3 hand() {
        return this.action() == SLAM
            ? this.local(0.0D, 44.0D, -6.0D)
            : this.local(-15.0D, 40.0D, -6.0D);
    }

    /// Where the slam lands: the ground under a point ahead of the titan.
    private Vec3 impact(ServerLevel level) {
        // Ten model units is 1.5 blocks ahead. EpicMagic.drop is asked from 3 blocks above that
        // point with 8.0; if it returns null, the point is used as is.
        Vec3 front = this.local(0.0D, 0.0D, -10.0D);
        Vec3 ground = EpicMagic.drop(level, front.add(0.0D, 3.0D, 0.0D), 8.0D, this);
        return ground == null ? front : ground;
    }

    /// Foes near a point, the current target first, at most `max`.
    private List<LivingEntity> foes(Vec3 around, double radius, int max) {
        // The current target is added if alive, even when it lies outside the radius. The break
        // keeps the list at no more than max entries for max of 1 or more.
        List<LivingEntity> out = new ArrayList<>();
        LivingEntity t = this.target;
        if (t != null && t.isAlive()) {
            out.add(t);
        }
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
            new AABB(around, around).inflate(radius),
            x -> x != t && Elementals.foe(this.owner, x) && x.distanceToSqr(around) < radius * radius)) {
            if (out.size() >= max) {
                break;
            }
            out.add(e);
        }
        return out;
    }

    // ── Poses ───────────────────────────────────────────────────────────────────────────────────────────

    /// Throws the cast's effects at the target as bolts or beams, depending on the element.
    private void throwAt(ServerLevel level) {
        // The target may have died or been dropped during the wind-up; then nothing is thrown and
        // no sound plays.
        LivingEntity t = this.target;
        if (t == null || !t.isAlive()) {
            return;
        }
        Element element = this.element();
        Vec3 from = this.hand();
        List<JsonObject> graph = this.spell.effects();
        level.playSound(null, from.x, from.y, from.z, SoundEvents.RAVAGER_ATTACK, SoundSource.PLAYERS, 1.0F, 0.6F);
        switch (element) {
            case FIRE -> Elementals.bolt(this.owner, this.spell, element, from, t, 1.0D, 0.6D, 2.5D, graph);
            case WATER -> Elementals.bolt(this.owner, this.spell, element, from, t, 0.9D, 0.6D, 2.5D, graph);
            case EARTH -> Elementals.bolt(this.owner, this.spell, element, from, t, 0.8D, 0.8D, 2.2D, graph);
            case LIFE -> Elementals.bolt(this.owner, this.spell, element, from, t, 0.8D, 0.45D, 2.0D, graph);
            // Up to three foes within 8 blocks of the target, the target first, each get a bolt.
            case COLD -> {
                for (LivingEntity g : this.foes(t.position(), 8.0D, 3)) {
                    Elementals.bolt(this.owner, this.spell, element, from, g, 1.2D, 0.3D, 0.0D, graph);
                }
            }
            // Arcane measures from the titan itself, not the target, across the whole REACH.
            case ARCANE -> {
                for (LivingEntity a : this.foes(this.position(), REACH, 3)) {
                    Elementals.beam(this.owner, this.spell, element, from, a, graph);
                }
            }
            // Chain lightning: each beam after the first starts from the previous victim's aim
            // point.
            case LIGHTNING -> {
                Vec3 at = from;
                for (LivingEntity v : this.foes(t.position(), 6.0D, 3)) {
                    Elementals.beam(this.owner, this.spell, element, at, v, graph);
                    at = Elementals.aim(v);
                }
            }
            case DEATH -> {
                Elementals.beam(this.owner, this.spell, element, from, t, graph);
                // The owner's heal goes through MagicGear.heal with a base of 2.
                this.owner.heal(MagicGear.heal(this.owner, this.owner, 2.0F));
            }
        }
    }

    /// Slams the ground ahead: an element-specific effect, then the cast's slam graph as a blast.
    private void slam(ServerLevel level) {
        Element element = this.element();
        Vec3 at = this.impact(level);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2F, 0.7F);
        level.playSound(null, at.x, at.y, at.z, Elementals.hit(element), SoundSource.PLAYERS, 2.0F, 0.6F);
        this.rubble(level, SLAM_RADIUS, 16);

        // The titan's own flavor lands first.
        switch (element) {
            // Six fires scatter with a Gaussian spread of 2 blocks, half a block below the impact.
            case FIRE -> {
                for (int i = 0; i < 6; i++) {
                    EpicMagic.ignite(this.owner, BlockPos.containing(
                        at.add(this.random.nextGaussian() * 2.0D, -0.5D, this.random.nextGaussian() * 2.0D)));
                }
            }
            case WATER -> {
                SpellRuntime.wetZone(this.owner, at, 5.0D, 120);
                EpicMagic.fx(level, ParticleTypes.SPLASH, at.x, at.y + 1.0D, at.z, 80, 1.5D, 1.5D, 1.5D, 0.3D);
            }
            case EARTH -> WorldMagic.heave(this.owner, at, 10, 3.0D, 0.7D);
            case LIFE -> {
                // The owner always counts. Other entities count only if they are allies and not
                // players, so other players get no heal from this.
                for (LivingEntity a : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(7.0D),
                    x -> x == this.owner || EffectGraph.ally(this.owner, x) && !(x instanceof Player))) {
                    a.heal(MagicGear.heal(this.owner, a, 4.0F));
                    MagicStatuses.apply(a, MagicStatuses.Status.REGENERATING, 100, 1);
                }
                WorldMagic.grow(this.owner, at, 6);
            }
            case COLD -> SpellRuntime.freezeSurface(this.owner, at, 3.0D);
            case ARCANE -> Elementals.ring(level, element, at, SLAM_RADIUS * 0.75D);
            case LIGHTNING -> EpicMagic.strike(this.owner, this.spell, at, at.y + 9.0D, 1.5D);
            case DEATH -> EpicMagic.fx(level, ParticleTypes.SCULK_SOUL, at.x, at.y + 0.5D, at.z, 40, 2.0D, 0.4D, 2.0D, 0.08D);
        }
        // Then the cast's slam graph as a blast, and hostiles nearby are knocked upward.
        Elementals.blast(this.owner, this.spell, element, at, SLAM_RADIUS, this.slam, true);
        for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(SLAM_RADIUS),
            x -> Elementals.hostile(this.owner, x) && x.distanceToSqr(at) < SLAM_RADIUS * SLAM_RADIUS)) {
            v.push(0.0D, 0.45D, 0.0D);
            // syncVelocity sends the new motion to clients, which would otherwise not see the
            // push.
            v.syncVelocity = true;
        }
    }

    // ── Client visuals ──────────────────────────────────────────────────────────────────────────────────

    /// The element's drifting presence around the base; below ground, nothing.
    private void ambient() {
        // Below 0.05 emergence the body is still underground, so no particles are drawn.
        float up = this.emergence(0.0F);
        if (up <= 0.05F) {
            return;
        }
        Element element = this.element();
        // At full emergence the height is 6. At 0.5 it is 0, and lower values go negative, so
        // Math.max keeps the height range at least 0.5.
        double above = 6.0F * up - 6.0F * (1.0F - up);
        for (int i = 0; i < 3; i++) {
            double a = this.random.nextDouble() * Math.PI * 2.0D;
            double r = 1.0D + this.random.nextDouble() * 1.4D;
            this.level().addParticle(Elementals.trail(element),
                this.getX() + Math.cos(a) * r, this.getY() + this.random.nextDouble() * Math.max(0.5D, above),
                this.getZ() + Math.sin(a) * r, 0.0D, element == Element.FIRE || element == Element.DEATH ? 0.05D : 0.01D, 0.0D);
        }
        // Sparks appear every fourth tick, on top of the three trail particles drawn each tick.
        if (this.tickCount % 4 == 0) {
            this.level().addParticle(Elementals.spark(element),
                this.getX() + this.random.nextGaussian(), this.getY() + 0.3D,
                this.getZ() + this.random.nextGaussian(), 0.0D, 0.05D, 0.0D);
        }
    }
}

/*
 * A summoned companion mob tied to one player and one spell. setup fixes the owner, spell, element
 * and expiry. The synced ELEMENT and ACTION values let the client pick a model and blend attack
 * animations. Each server AI step checks the owner and expiry, teleports home when too far, picks
 * targets, then either holds a side slot beside the owner or fights with a windup-then-release
 * attack whose effect depends on the element. Flying elements steer by blending their velocity,
 * while walkers use navigation.
 */
package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Elemental extends PathfinderMob implements ElementalBody {
    /**
     * Holds the Element ordinal; element() wraps it with floorMod, so a raw value of -1 still maps
     * to the last element instead of throwing.
     */
    private static final EntityDataAccessor<Integer> ELEMENT = SynchedEntityData.defineId(Elemental.class, EntityDataSerializers.INT);
    /**
     * 0 means idle and ATTACK is set for the length of a windup; every change fires
     * onSyncedDataUpdated on the client, which drives the animation timing.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(Elemental.class, EntityDataSerializers.INT);

    public static final int ATTACK = 1;

    /**
     * While null, the next AI step makes the elemental vanish. Other elementals read it directly
     * to decide whether they share an owner.
     */
    ServerPlayer owner;
    private SpellDefinition spell;
    /**
     * Absolute game time in ticks; once the level clock passes it, the AI step calls vanish().
     */
    private long until;
    /**
     * Ticks until another attack may start; it counts down once per AI step, and release() resets
     * it whether or not the hit lands.
     */
    private int cooldown;
    /**
     * Ticks left before release(); while it is nonzero, retargeting is skipped and movement is
     * frozen.
     */
    private int windup;
    private int actionStart;
    private int shown;
    private int previous;
    /**
     * Only its parity is used: even slots stand on the owner's left and orbit one way in ranged
     * combat, odd slots take the right and the other way.
     */
    int slot;
    private LivingEntity target;

    public Elemental(EntityType<? extends Elemental> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 4)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.FLYING_SPEED, 0.4)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    /**
     * Must run before the first AI step, since a null owner or spell makes the elemental vanish at
     * once.
     */
    void setup(ServerPlayer owner, SpellDefinition spell, Element element, long until) {
        this.owner = owner;
        this.spell = spell;
        this.until = until;
        this.entityData.set(ELEMENT, element.ordinal());
        // Comes after ELEMENT is set, because flyer() reads the element back from the synced data.
        this.setNoGravity(flyer());
        this.setPersistenceRequired();
        this.addTag("magicka_object");
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ELEMENT, 0).define(ACTION, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (ACTION.equals(key)) {
            // Keeps the outgoing action so the renderer can blend from it, and stamps the tick
            // that actionTime counts from.
            this.previous = shown;
            this.shown = this.entityData.get(ACTION);
            this.actionStart = tickCount;
        }
    }

    @Override
    public Element element() {
        int raw = this.entityData.get(ELEMENT);
        return Element.values()[Math.floorMod(raw, Element.values().length)];
    }

    @Override
    public int action() {
        return this.entityData.get(ACTION);
    }

    @Override
    public int previousAction() {
        return previous;
    }

    @Override
    public float actionTime(float partial) {
        // Ticks since the last ACTION change plus the partial-tick fraction, so client animation
        // stays smooth between ticks.
        return (tickCount - actionStart) + partial;
    }

    public ServerPlayer owner() {
        return owner;
    }

    /**
     * Flyers hover with no gravity and steer via fly(); every other element walks with
     * pathfinding.
     */
    public boolean flyer() {
        return switch (element()) {
            case FIRE, LIGHTNING, ARCANE, DEATH -> true;
            default -> false;
        };
    }

    private void act(int action) {
        this.entityData.set(ACTION, action);
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable("entity.magicka." + modelId());
    }

    /**
     * Never written to disk, despawned or dropped for distance, so its lifetime ends only through
     * the owner and expiry checks or normal death.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void checkDespawn() {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) {
        return false;
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return element() == Element.FIRE || super.fireImmune();
    }

    @Override
    public boolean canFreeze() {
        return element() != Element.COLD && super.canFreeze();
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        if (element() != Element.LIGHTNING) {
            super.thunderHit(level, bolt);
        }
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        // Counts as allies the owner, other elementals with the same owner, and that owner's
        // undead minions; hurtServer relies on this through isAlliedTo.
        if (owner != null && (other == owner || other instanceof Elemental e && e.owner == owner || UndeadMinions.ownedBy(other, owner))) {
            return true;
        }
        return super.considersEntityAsAlly(other);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage caused by any ally is ignored entirely.
        if (owner != null && source.getEntity() != null && this.isAlliedTo(source.getEntity())) {
            return false;
        }
        // Fire elementals shrug off fire damage, and no elemental takes drowning damage.
        boolean burn = element() == Element.FIRE && source.is(DamageTypeTags.IS_FIRE);
        if (burn || source.is(DamageTypes.DROWN)) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only the server copy leaves the Elementals registry.
        if (!level().isClientSide()) {
            Elementals.forget(this);
        }
        super.remove(reason);
    }

    void vanish() {
        // The burst and sound play only for a living server copy, but discard() runs in every
        // case.
        if (level() instanceof ServerLevel l && this.isAlive()) {
            Elementals.burst(l, element(), this.position().add(0, this.getBbHeight() * 0.5, 0), 24, 0.4);
            l.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        this.discard();
    }

    @Override
    public void tick() {
        super.tick();
        // Trail particles every other client tick; flyers' particles drift down and walkers' drift
        // up.
        if (level().isClientSide() && tickCount % 2 == 0) {
            RandomSource r = this.random;
            level().addParticle(Elementals.trail(element()),
                    this.getX() + r.nextGaussian() * 0.2,
                    this.getY() + this.getBbHeight() * (0.3 + r.nextFloat() * 0.6),
                    this.getZ() + r.nextGaussian() * 0.2,
                    0, flyer() ? -0.02 : 0.02, 0);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Vanishes when the owner is gone, dead or in another level, the spell is missing, or the
        // expiry time has passed.
        if (owner == null || spell == null || !owner.isAlive() || owner.isRemoved() || owner.level() != level
                || level.getGameTime() > until) {
            vanish();
            return;
        }
        // Squared comparison: beyond 24 blocks it teleports back instead of pathing.
        if (this.distanceToSqr(owner) > 24 * 24) {
            home(level);
            return;
        }
        if (target != null && !valid(target)) {
            target = null;
        }
        // Retargets every 10 ticks, never mid-windup. A new pick replaces the current target only
        // when its squared distance plus 9 is still smaller: with the current target at 25, a pick
        // at 15 (24 < 25) wins, but one at 17 (26) does not.
        if (tickCount % 10 == 0 && windup == 0) {
            LivingEntity pick = Elementals.pick(owner, this.position(), 14, 6);
            if (pick != null && (target == null
                    || (pick != target && pick.distanceToSqr(this) + 9.0 < target.distanceToSqr(this)))) {
                target = pick;
            }
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (element() == Element.LIFE && tickCount % 40 == 0) {
            mend(level);
        }
        if (target == null) {
            // Losing the target mid-windup cancels the attack and resets the animation to idle.
            if (windup > 0) {
                windup = 0;
                act(0);
            }
            follow();
        } else {
            fight(level);
        }
        // Flyers face the target, else their own motion when it is noticeable, else the owner's
        // look. atan2 in degrees minus 90 gives Minecraft yaw, and each tick turns at most 12
        // degrees.
        if (flyer()) {
            Vec3 v = this.getDeltaMovement();
            Vec3 face = target != null ? target.position().subtract(this.position())
                    : (v.horizontalDistanceSqr() > 1.0E-3 ? v : owner.getLookAngle());
            float yaw = Mth.approachDegrees(this.getYRot(),
                    (float) (Mth.atan2(face.z, face.x) * 57.2957763671875) - 90.0F, 12.0F);
            this.setYRot(yaw);
            this.yBodyRot = yaw;
            this.yHeadRot = yaw;
        }
    }

    /**
     * A target stays valid only while alive, in the same level, within 18 blocks and still a foe
     * of the owner.
     */
    private boolean valid(LivingEntity e) {
        return e.isAlive() && e.level() == this.level() && e.distanceToSqr(this) < 18 * 18 && Elementals.foe(owner, e);
    }

    private void home(ServerLevel level) {
        // Aims 1.5 blocks behind the owner and searches downward from 1.5 blocks above that spot;
        // if no ground is found, it lands on the owner. Flyers arrive one block higher.
        Vec3 side = owner.position().add(owner.getLookAngle().multiply(-1.5, 0, -1.5));
        Vec3 ground = EpicMagic.drop(level, side.add(0, 1.5, 0), 4, this);
        Vec3 at = ground == null ? owner.position() : ground;
        this.getNavigation().stop();
        this.snapTo(at.x, at.y + (flyer() ? 1 : 0), at.z, owner.getYRot(), 0);
        this.setDeltaMovement(Vec3.ZERO);
        Elementals.burst(level, element(), at.add(0, 0.8, 0), 16, 0.4);
    }

    private void follow() {
        // right is look rotated a quarter turn in the horizontal plane, so the goal sits 1.8
        // blocks to one side and 1.2 blocks behind the owner.
        Vec3 look = Vec3.directionFromRotation(0, owner.getYRot());
        Vec3 right = new Vec3(-look.z, 0, look.x);
        Vec3 goal = owner.position().add(right.scale(slot % 2 == 0 ? -1.8 : 1.8)).add(look.scale(-1.2));
        // Squared distances: above 64 (8 blocks) it moves faster, walkers start moving above 6,
        // and they stop below 2, which leaves a dead band between.
        double far = this.distanceToSqr(goal);
        if (flyer()) {
            fly(goal.add(0, 1.6 + Mth.sin(tickCount * 0.08F) * 0.3, 0), far > 64 ? 0.55 : 0.30);
        } else if (far > 6) {
            this.getNavigation().moveTo(goal.x, goal.y, goal.z, far > 64 ? 1.6 : 1.1);
        } else if (far < 2) {
            this.getNavigation().stop();
        }
        if (!flyer()) {
            this.getLookControl().setLookAt(owner.getX(), owner.getEyeY(), owner.getZ());
        }
    }

    private void fly(Vec3 goal, double speed) {
        Vec3 d = goal.subtract(this.position());
        double length = d.length();
        // Speed is capped at 20% of the remaining distance, which slows the approach, and is zero
        // within 0.2 blocks. Example: 3 blocks away at speed 0.3 gives min(0.3, 0.6) = 0.3. The
        // lerp then eases the current velocity 20% of the way toward that target.
        Vec3 want = length < 0.2 ? Vec3.ZERO : d.scale(Math.min(speed, length * 0.2) / length);
        this.setDeltaMovement(this.getDeltaMovement().lerp(want, 0.2));
    }

    private void fight(ServerLevel level) {
        boolean melee = element() == Element.EARTH;
        double distance = Math.sqrt(this.distanceToSqr(target));
        // Earth fights in melee, with reach growing by half the target's width; all other elements
        // attack from up to 13 blocks.
        double reach = melee ? 2.4 + target.getBbWidth() * 0.5 : 13.0;
        if (!flyer()) {
            this.getLookControl().setLookAt(target, 40, 40);
        }
        if (windup > 0) {
            if (flyer()) {
                // With speed 0 the desired velocity is zero, so a flyer brakes to a hover while
                // winding up.
                fly(this.position().add(0, 0.02, 0), 0);
            } else {
                this.getNavigation().stop();
            }
            if (--windup == 0) {
                // Allows 1.2 extra blocks for melee and 3 for ranged, so a target that stepped
                // back slightly during the windup is still hit.
                release(level, distance <= reach + (melee ? 1.2 : 3));
                act(0);
            }
            return;
        }
        if (melee) {
            if (distance > reach - 0.4) {
                this.getNavigation().moveTo(target, 1.3);
            } else {
                this.getNavigation().stop();
            }
        } else {
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : away.normalize();
            // Beyond 9 blocks it closes to 7, inside 4 it backs off to 6, and otherwise it keeps
            // the current range. The 0.35 radian turn by slot parity spreads paired elementals
            // around the target.
            double want = distance > 9 ? 7 : (distance < 4 ? 6 : distance);
            Vec3 spot = target.position().add(away.yRot(slot % 2 == 0 ? 0.35F : -0.35F).scale(want));
            if (flyer()) {
                fly(spot.add(0, 2.2 + Mth.sin(tickCount * 0.1F) * 0.4, 0), 0.35);
            } else if (Math.abs(distance - want) > 1) {
                this.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.2);
            } else {
                this.getNavigation().stop();
            }
        }
        // Starting an attack needs a clear line of sight; the windup lasts 6 ticks for melee and 8
        // for ranged.
        if (cooldown == 0 && distance <= reach && hasLineOfSight(target)) {
            windup = melee ? 6 : 8;
            act(ATTACK);
            Elementals.burst(level, element(), hand(), 6, 0.15);
        }
    }

    private Vec3 hand() {
        // Roughly chest height, half a block ahead along the body's yaw; used as the projectile
        // and particle origin.
        return this.position().add(0, this.getBbHeight() * 0.62, 0)
                .add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.5));
    }

    private void release(ServerLevel level, boolean inReach) {
        Element e = element();
        // Cooldown is set before the reach check, so a missed release still waits 10 ticks for
        // earth and 18 for others.
        cooldown = e == Element.EARTH ? 10 : 18;
        if (!inReach || !target.isAlive()) {
            return;
        }
        List<JsonObject> graph = spell.effects();
        switch (e) {
            case FIRE -> Elementals.bolt(owner, spell, e, hand(), target, 0.9, 0.30, 0, graph);
            case LIGHTNING, ARCANE -> Elementals.beam(owner, spell, e, hand(), target, graph);
            case DEATH -> {
                Elementals.beam(owner, spell, e, hand(), target, graph);
                // Death beams also heal the elemental by 2 health per release.
                heal(2.0F);
            }
            case WATER -> Elementals.bolt(owner, spell, e, hand(), target, 0.75, 0.35, 0, graph);
            case COLD -> Elementals.bolt(owner, spell, e, hand(), target, 1.1, 0.20, 0, graph);
            case LIFE -> Elementals.bolt(owner, spell, e, hand(), target, 0.7, 0.25, 0, graph);
            case EARTH -> {
                this.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
                EffectGraph.entity(owner, target, spell, graph, this.position(), false);
                Vec3 push = target.position().subtract(this.position()).multiply(1, 0, 1);
                // Skipped when the two overlap horizontally, since there is no direction to push;
                // the negated vector drives the target away from the elemental.
                if (push.lengthSqr() > 1.0E-4) {
                    target.knockback(0.8, -push.x, -push.z,
                            this.damageSources().mobAttack(this), 0.0F);
                }
                Elementals.burst(level, e, target.position().add(0, 0.3, 0), 18, 0.4);
                level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        Elementals.shot(e), SoundSource.PLAYERS, 1.0F, 0.8F);
            }
            default -> {
            }
        }
    }

    private void mend(ServerLevel level) {
        // Scans 6 blocks around it for the owner and elementals sharing that owner, including
        // itself, and heals only the damaged ones by an amount MagicGear.heal derives from 2.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(6),
                candidate -> candidate == owner
                        || candidate instanceof Elemental m && m.owner == owner)) {
            if (ally.getHealth() < ally.getMaxHealth()) {
                ally.heal(MagicGear.heal(owner, ally, 2.0F));
                level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + ally.getBbHeight() + 0.2,
                        ally.getZ(), 2, 0.3, 0.1, 0.3, 0.0);
            }
        }
    }
}

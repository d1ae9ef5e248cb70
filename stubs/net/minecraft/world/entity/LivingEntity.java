// Stand-in for Minecraft's LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * An entity with health: attributes (base values and modifiers), health and absorption, hurtServer
 * (posts LivingIncomingDamageEvent, lowers health, dies at 0), die (posts LivingDeathEvent, then the
 * drops with LivingDropsEvent), heal, mob effects that count down, equipment and hands.
 */
public abstract class LivingEntity extends Entity {
    /**
     * Fixed at 6 ticks; vanilla lengthens or shortens the swing with Haste and Mining Fatigue.
     */
    private static final int SWING_DURATION = 6;

    /**
     * Internal hook: what the delta movement is multiplied by after each travel. 1 (the default)
     * keeps it, so a pushed entity keeps moving; a host wanting friction can lower it.
     */
    public static double drag = 1.0;

    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    protected boolean dead;

    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    public float attackAnim;
    public float oAttackAnim;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type), this::onAttributeUpdated);
        this.health = getMaxHealth();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
            lastEquipment.put(slot, ItemStack.EMPTY);
        }
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    // ----------------------------------------------------------------- attributes and health

    public AttributeMap getAttributes() {
        return attributes;
    }

    /** The instance, or null when this entity's type has no such attribute. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? 0.0 : instance.getBaseValue();
    }

    private void onAttributeUpdated(AttributeInstance instance) {
        if (attributes != null && instance.getAttribute().value() == Attributes.MAX_HEALTH.value()
                && health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        return max == null ? 20.0F : (float) max.getValue();
    }

    /**
     * No LivingHealEvent is posted here, unlike NeoForge, which lets listeners change or cancel
     * the heal.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    /** Held between 0 and the max absorption attribute. */
    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.clamp(amount, 0.0F, Math.max(0.0F, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
    }

    // ----------------------------------------------------------------- dimensions and flags

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    public boolean onClimbable() {
        // Always false here; vanilla checks for a climbable block such as a ladder at the entity's
        // feet.
        return false;
    }

    public boolean isInvertedHealAndHarm() {
        // Always false here, so no entity swaps healing and harming; vanilla answers from an
        // entity type tag.
        return false;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setOldRot() {
        super.setOldRot();
        this.yBodyRotO = yBodyRot;
        this.yHeadRotO = yHeadRot;
    }

    // ----------------------------------------------------------------- ticking

    /** Base tick, effects count down, equipment changes are posted, AI (for mobs), travel by delta movement. */
    @Override
    public void tick() {
        baseTick();
        if (!level().isClientSide()) {
            tickEffects();
            detectEquipmentUpdates();
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        aiStep();
        updateSwingTime();
        tickHeadTurn(yBodyRot);
    }

    /** Removes a dead entity after 20 ticks (players stay until they respawn). */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved() && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    /** Runs the server AI while alive, then travels. */
    public void aiStep() {
        if (!isDeadOrDying() && level() instanceof ServerLevel) {
            serverAiStep();
        }
        travel(Vec3.ZERO);
    }

    protected void serverAiStep() {
    }

    /** Moves by the delta movement (no gravity; no friction unless the drag hook is set). */
    public void travel(Vec3 input) {
        // Unlike vanilla, no gravity, block friction or fluid drag is applied; only the drag hook
        // slows the entity, and a velocity under 0.001 in length is zeroed.
        move(MoverType.SELF, getDeltaMovement());
        if (drag != 1.0) {
            Vec3 delta = getDeltaMovement().scale(drag);
            setDeltaMovement(delta.lengthSqr() < 1.0E-6 ? Vec3.ZERO : delta);
        }
    }

    /** Turns the body with the entity's yaw. */
    protected void tickHeadTurn(float yBodyRot) {
        // Snaps the body to the yaw; vanilla turns it gradually toward the movement direction and
        // head.
        this.yBodyRot = getYRot();
    }

    // ----------------------------------------------------------------- damage and death

    /** Whether this source cannot hurt the entity at all (removed, or invulnerable to non-bypassing damage). */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved() || isInvulnerable() && !bypassesInvulnerability(source);
    }

    protected static boolean bypassesInvulnerability(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) {
            return false;
        }
        // Only these three damage types count as fire here; vanilla checks the IS_FIRE damage type
        // tag, which also holds hot floor and fireball damage.
        if (isFireDamage(source) && (fireImmune() || hasEffect(MobEffects.FIRE_RESISTANCE))) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        if (amount <= 0.0F) {
            return false;
        }
        // Unlike vanilla, no armor or Resistance reduction, no invulnerability ticks, no knockback
        // and no LivingDamageEvent happen here; e.g. 6 damage with 2 absorption takes 2 from
        // absorption and 4 from health.
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float damage = amount - absorbed;
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            setLastHurtByMob(attacker);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
            }
            attacker.setLastHurtMob(this);
        }
        hurtDuration = 10;
        hurtTime = hurtDuration;
        if (damage > 0.0F) {
            setHealth(getHealth() - damage);
        }
        if (isDeadOrDying()) {
            playSound(getDeathSound(), getSoundVolume(), getVoicePitch());
            die(source);
        } else {
            playSound(getHurtSound(source), getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    private static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA);
    }

    /** Posts LivingDeathEvent (cancelled: nothing happens), then drops loot and experience. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        setPose(Pose.DYING);
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        // No loot table is rolled here, unlike vanilla; only dropEquipment fills the list, and in
        // this class it adds nothing.
        if (shouldDropLoot(level)) {
            dropEquipment(level, drops);
        }
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops, source));
        if (!event.isCanceled()) {
            for (ItemEntity drop : event.getDrops()) {
                level.addFreshEntity(drop);
            }
        }
        dropExperience(level, source.getEntity());
    }

    /** Adds item entities for the equipment that is dropped on death. */
    protected void dropEquipment(ServerLevel level, Collection<ItemEntity> drops) {
    }

    protected boolean shouldDropLoot(ServerLevel level) {
        return true;
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected void dropExperience(ServerLevel level, Entity killer) {
        int reward = getBaseExperienceReward(level);
        LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, lastHurtByPlayer, reward));
        if (!event.isCanceled() && event.getDroppedExperience() > 0) {
            // One orb carries the whole reward here, whoever the killer was; vanilla splits
            // experience into several orbs and drops it only after a recent player hit unless the
            // mob always drops experience.
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), event.getDroppedExperience()));
        }
    }

    /** Pushes the entity away along -x/-z; knockback resistance weakens it. */
    public void knockback(double strength, double x, double z, DamageSource source, float unused) {
        // No LivingKnockBackEvent is posted here, unlike NeoForge, whose listeners can change or
        // cancel it. Example: strength 0.4 with resistance 0.6 gives 0.16.
        strength *= 1.0 - getAttributeValueOr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0.0) {
            return;
        }
        syncVelocity = true;
        Vec3 delta = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z);
        // Vanilla picks a small random direction when x and z are near zero; this stub drops the
        // knockback instead.
        if (push.lengthSqr() < 1.0E-5) {
            return;
        }
        push = push.normalize().scale(strength);
        setDeltaMovement(delta.x / 2.0 - push.x, onGround() ? Math.min(0.4, delta.y / 2.0 + strength) : delta.y,
                delta.z / 2.0 - push.z);
    }

    public void knockback(double strength, double x, double z) {
        knockback(strength, x, z, null, 0.0F);
    }

    private double getAttributeValueOr(Holder<Attribute> attribute, double fallback) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? fallback : instance.getValue();
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public Player getLastHurtByPlayer() {
        return lastHurtByPlayer;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        }
        this.lastHurtMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    // ----------------------------------------------------------------- sounds

    protected SoundEvent getHurtSound(DamageSource source) {
        // Null here, where vanilla returns the generic hurt sound.
        return null;
    }

    protected SoundEvent getDeathSound() {
        // Null here, where vanilla returns the generic death sound.
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        // Fixed at 1 here; vanilla varies the pitch randomly and raises it for babies.
        return 1.0F;
    }

    // ----------------------------------------------------------------- effects

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds or merges the effect; posts MobEffectEvent.Added when it took. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        // No MobEffectEvent.Applicable is posted and no immunity is checked, unlike NeoForge,
        // where a denied effect is not added.
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(effect, added);
            effect.onEffectStarted(this, added.getAmplifier());
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, added));
            return true;
        }
        int amplifierBefore = old.getAmplifier();
        if (old.update(instance)) {
            if (old.getAmplifier() != amplifierBefore) {
                effect.onEffectStarted(this, old.getAmplifier());
            }
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old));
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    /** Removes the effect unless MobEffectEvent.Remove is cancelled. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.get(effect.value());
        if (instance == null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance)).isCanceled()) {
            return false;
        }
        activeEffects.remove(effect.value());
        effect.value().onEffectRemoved(this, instance.getAmplifier());
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            any |= removeEffect(instance.getEffect());
        }
        return any;
    }

    /** Counts each effect down one tick; expired ones post MobEffectEvent.Expired and go. */
    protected void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next().getValue();
            if (!instance.tickDown()) {
                it.remove();
                expired.add(instance);
            }
        }
        for (MobEffectInstance instance : expired) {
            instance.getEffect().value().onEffectRemoved(this, instance.getAmplifier());
            NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
        }
    }

    // ----------------------------------------------------------------- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.get(slot);
            ItemStack now = getItemBySlot(slot);
            if (!sameStack(before, now)) {
                lastEquipment.put(slot, now.copy());
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
            }
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    // ----------------------------------------------------------------- swinging and sight

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The updateSelf flag is ignored; vanilla on the server also sends the swing to watching
        // clients.
        if (!swinging || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swing(hand, updateSelf);
    }

    protected void updateSwingTime() {
        oAttackAnim = attackAnim;
        if (swinging) {
            swingTime++;
            if (swingTime >= SWING_DURATION) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / SWING_DURATION;
    }

    /** How far through its swing the entity is, 0 to 1, between the last tick and this one. */
    public float getSwingAnimation(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return oAttackAnim + delta * partialTick;
    }

    /** True when both are in the same level and no block lies between their eyes (128 blocks at most). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceToSqr(from) > 128.0 * 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }
}

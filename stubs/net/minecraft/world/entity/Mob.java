// Stand-in for Minecraft's Mob, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A living entity with AI: a target, goal selectors run by priority each tick, a navigation that only
 * records where it was sent, move and look controls, then customServerAiStep.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean noAi;
    private boolean baby;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            dropChances.put(slot, 0.085F);
        }
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    // ----------------------------------------------------------------- target

    public LivingEntity getTarget() {
        return target;
    }

    /** Posts LivingChangeTargetEvent; unless cancelled the mob takes the (possibly changed) new target. */
    public void setTarget(LivingEntity target) {
        if (target == this.target) {
            return;
        }
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    // ----------------------------------------------------------------- AI step

    /** Target goals, goals, navigation, customServerAiStep, then the move and look controls. */
    @Override
    protected void serverAiStep() {
        if (noAi) {
            return;
        }
        if (target != null && (!target.isAlive() || target.level() != level())) {
            setTarget(null);
        }
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep((ServerLevel) level());
        moveControl.tick();
        // Minecraft also ticks the sensing cache before the selectors and a jump control after the
        // look control; this stub has neither.
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public int getMaxHeadYRot() {
        return 40;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    /** Strikes the target with the mob's attack damage. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = attack == null ? 0.0F : (float) attack.getValue();
        // Only the attack damage attribute is dealt here, unlike Minecraft, whose version also
        // adds weapon enchantment bonuses, extra knockback and post-attack item effects.
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    /** Whether the target is within arm's reach (the mob's box grown by about 0.83 sideways). */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(0.828, 0.0, 0.828).intersects(target.getBoundingBox());
    }

    // ----------------------------------------------------------------- sounds

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        playSound(getAmbientSound(), getSoundVolume(), getVoicePitch());
    }

    // ----------------------------------------------------------------- spawning, persistence, misc

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData groupData) {
        // Hands the group data back unchanged, unlike Minecraft, whose version also adds a random
        // follow-range bonus and may make the mob left-handed.
        return groupData;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /**
     * Empty body, so nothing despawns through this call, unlike Minecraft, which removes mobs far
     * from any player or idle too long unless persistence is required.
     */
    public void checkDespawn() {
    }

    public boolean canBeLeashed() {
        return true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.get(slot);
    }

    /** Equipment whose drop chance beats a random roll falls as item entities. */
    @Override
    protected void dropEquipment(ServerLevel level, Collection<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.get(slot);
            // Only the chance roll decides here, unlike Minecraft, which also skips items
            // enchanted to vanish and, below a guaranteed chance, needs a recent player hit and
            // damages the dropped item.
            if (!stack.isEmpty() && chance > 0.0F && (chance >= 1.0F || random.nextFloat() < chance)) {
                drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack.copy()));
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return xpReward;
    }

    /**
     * Turns into a new mob of the given type at the same place (name, health share, AI flag, equipment
     * if asked), runs the callback, adds it to the level and discards this one. Null if it cannot be made.
     */
    public <T extends Mob> T convertTo(EntityType<T> type, ConversionParams params,
            ConversionParams.AfterConversion<T> afterConversion) {
        if (isRemoved()) {
            return null;
        }
        T converted = type.create(level(), EntitySpawnReason.CONVERSION);
        if (converted == null) {
            return null;
        }
        converted.snapTo(getX(), getY(), getZ(), getYRot(), getXRot());
        converted.yBodyRot = yBodyRot;
        converted.yHeadRot = yHeadRot;
        converted.setDeltaMovement(getDeltaMovement());
        converted.setCustomName(getCustomName());
        converted.setCustomNameVisible(isCustomNameVisible());
        converted.setNoAi(isNoAi());
        converted.setInvulnerable(isInvulnerable());
        converted.setBaby(isBaby());
        if (isPersistenceRequired()) {
            converted.setPersistenceRequired();
        }
        if (params.preserveCanPickUpLoot()) {
            converted.setCanPickUpLoot(canPickUpLoot());
        }
        if (params.keepEquipment()) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    converted.setItemSlot(slot, stack.copy());
                    converted.setDropChance(slot, getDropChance(slot));
                    setItemSlot(slot, ItemStack.EMPTY);
                }
            }
        }
        afterConversion.finalizeConversion(converted);
        if (level() instanceof ServerLevel server) {
            server.addFreshEntity(converted);
        }
        discard();
        return converted;
    }
}

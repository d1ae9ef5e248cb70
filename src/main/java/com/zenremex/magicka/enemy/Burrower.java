package com.zenremex.magicka.enemy;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellShape;

import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Burrower. Digs into diggable ground, where it is invisible and only hurt by seismic
 * spell shapes and explosions, which force it out stunned. Underground it tunnels toward
 * its target, leaving a trail of dirt, and bursts up beside it, hurting and launching
 * everything nearby. Being wet, chilled, frozen or rooted, or standing on puddles, ice
 * or roots, keeps it from staying under.
 */
public class Burrower extends SpecialEnemy {
	/**
	 * Values of state(); EMERGING still counts as burrowed, so only SURFACE is out in the open.
	 */
	public static final int SURFACE = 0, BURROWED = 1, EMERGING = 2;
	public static final int DIG = 1;
	private static final Set<SpellShape> SEISMIC =
			Set.of(SpellShape.NOVA, SpellShape.TARGETED_ZONE, SpellShape.TARGETED_EXPLOSION, SpellShape.SPIKE);
	private int timer;

	public Burrower(EntityType<? extends Monster> type, Level level) { super(type, level); }

	public static AttributeSupplier.Builder attributes() {
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 24)
				.add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.FOLLOW_RANGE, 28);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(1, new FloatGoal(this));
		goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, false) {
			@Override public boolean canUse() { return surfaced() && !casting() && super.canUse(); }
			@Override public boolean canContinueToUse() { return surfaced() && !casting() && super.canContinueToUse(); }
		});
		goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7) {
			@Override public boolean canUse() { return surfaced() && super.canUse(); }
		});
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
	}

	public boolean surfaced() { return state() == SURFACE; }
	public boolean burrowed() { return state() != SURFACE; }

	public BlockState ground() { return level().getBlockState(blockPosition().below()); }

	private boolean diggable() {
		var g = ground();
		return !isInWater() && (g.is(BlockTags.MINEABLE_WITH_SHOVEL) || g.is(BlockTags.BASE_STONE_OVERWORLD)) && !pinned();
	}

	/** Wet, chilled, frozen or rooted, or on puddle, ice or roots: it cannot stay underground. */
	public boolean pinned() {
		var feet = level().getBlockState(blockPosition());
		var g = ground();
		return MagicStatuses.has(this, MagicStatuses.Status.WET) || MagicStatuses.has(this, MagicStatuses.Status.CHILLED)
				|| MagicStatuses.has(this, MagicStatuses.Status.FROZEN) || MagicStatuses.has(this, MagicStatuses.Status.ROOTED)
				|| feet.is(MagicBlocks.PUDDLE.get()) || g.is(MagicBlocks.ICE.get()) || g.is(MagicBlocks.ROOT.get())
				|| g.is(BlockTags.ICE);
	}

	private void burrow() {
		setState(BURROWED);
		// Stays under for 60 to 99 ticks before emerging on its own, unless the target comes
		// within 2.2 blocks first.
		timer = 60 + random.nextInt(40);
		setInvisible(true);
		// Must follow setState, since getDefaultDimensions reads the state to pick the flattened
		// box.
		refreshDimensions();
		playSound(SoundEvents.ROOTED_DIRT_BREAK, 1.2F, 0.7F);
		debris(24);
	}

	private void surface(boolean forced) {
		setState(SURFACE);
		setInvisible(false);
		refreshDimensions();
		debris(30);
		if (forced) {
			MagicStatuses.apply(this, MagicStatuses.Status.STUNNED, 40, 1);
			// A forced exit waits 200 ticks before it can dig again, twice the 100 after a normal
			// emergence.
			cooldown = 200;
			playSound(SoundEvents.TURTLE_EGG_CRACK, 1.3F, 0.6F);
		} else {
			cooldown = 100;
			playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, 1.4F);
			// Emerging hurts and launches everything close by that is not an ally.
			for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.2, 0.5, 1.2),
					e -> e != this && !ally(e))) {
				e.hurt(damageSources().mobAttack(this), 6);
				e.push(0, 0.55, 0);
				// Marks the launch to be sent to clients, since a server-side push alone may not
				// show on players.
				e.syncVelocity = true;
			}
		}
	}

	/** Drives it out of the ground, stunned, if it is burrowed. */
	public void forceOut() {
		// Seismic hits and explosions call this every time, so the check keeps a surfaced burrower
		// from being stunned again.
		if (burrowed()) {
			surface(true);
		}
	}

	private void debris(int n) {
		if (level() instanceof ServerLevel sl) {
			sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground()),
					getX(), getY() + 0.1, getZ(), n, 0.4, 0.1, 0.4, 0.1);
		}
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// Burrowed it keeps its width but is a quarter of its height, e.g. a 2.0 tall box becomes
		// 0.5.
		return burrowed() ? super.getDefaultDimensions(pose).scale(1.0F, 0.25F) : super.getDefaultDimensions(pose);
	}

	/**
	 * Not pickable while burrowed, so aimed attacks and interaction pass over it until it
	 * surfaces.
	 */
	@Override public boolean isPickable() { return surfaced() && super.isPickable(); }
	@Override public boolean isPushable() { return surfaced(); }

	@Override
	protected float spellDamage(ServerPlayer caster, SpellDefinition spell, float damage, boolean brittle) {
		if (surfaced()) {
			return damage; // up in the open it takes full damage
		}
		// Underground only seismic shapes reach it, at half damage, and they force it out;
		// anything else does nothing.
		if (SEISMIC.contains(spell.shape())) {
			forceOut();
			return damage * 0.5F;
		}
		return 0;
	}

	@Override
	protected float physicalDamage(DamageSource src, float amount) {
		// Damage that bypasses invulnerability, such as falling into the void, still kills it
		// underground.
		if (surfaced() || src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return amount;
		}
		// Explosions count like seismic spells: half damage and a forced, stunned exit.
		if (src.is(DamageTypeTags.IS_EXPLOSION)) {
			forceOut();
			return amount * 0.5F;
		}
		return 0; // nothing else reaches it underground
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		var target = getTarget();
		switch (state()) {
			case EMERGING -> {
				// Checked every tick while under, so getting wet or stepping onto ice mid-tunnel
				// drives it straight out.
				if (pinned()) { forceOut(); return; }
				ring(position(), 1.2, 0x8A6A45);
				debris(4);
				if (--timer <= 0) {
					surface(false);
				}
			}
			case BURROWED -> {
				if (pinned()) { forceOut(); return; }
				if (tickCount % 3 == 0) {
					debris(3); // dirt trail shows where it is
				}
				if (tickCount % 12 == 0) {
					playSound(SoundEvents.ROOTED_DIRT_STEP, 0.8F, 0.6F);
				}
				if (target != null) {
					getNavigation().moveTo(target, 1.5);
				}
				// Starts emerging when the timer runs out or the target is close.
				if (--timer <= 0 || target != null && distanceTo(target) < 2.2) {
					setState(EMERGING);
					// Emerging lasts 14 ticks of rumble and rings, a tell before the damaging
					// burst.
					timer = 14;
					getNavigation().stop();
					playSound(SoundEvents.WARDEN_DIG, 0.6F, 1.6F);
				}
			}
			default -> {
				// It only digs when the target is more than 4 blocks away; closer it fights on the
				// surface with melee.
				if (target != null && cooldown == 0 && !casting() && !disabled()
						&& distanceTo(target) > 4 && diggable()) {
					// Ground is checked again when the cast ends, since it may have moved off
					// diggable ground or got wet during the 20 ticks.
					startCast(DIG, 20, () -> { if (diggable()) burrow(); });
				}
			}
		}
	}

	@Override
	protected void castTell(int remaining) {
		if (remaining % 2 == 0) {
			debris(4);
		}
	}

	@Override protected SoundEvent castSound() { return SoundEvents.ROOTED_DIRT_HIT; }
	/**
	 * Silent while burrowed so ambient sounds do not give its position away.
	 */
	@Override protected SoundEvent getAmbientSound() { return burrowed() ? null : SoundEvents.RAVAGER_AMBIENT; }
	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.HOGLIN_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.HOGLIN_DEATH; }
	@Override public float getVoicePitch() { return 1.5F; }
}

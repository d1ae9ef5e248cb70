/*
 * Locks the elements a player is holding for a spell. Once a second the AI step may switch target
 * to the player chosen by pickTarget. When the target is a visible player with a nonempty prepared
 * formula and the cooldown is clear, it stores that formula in extra() and starts a BIND cast
 * whose completion calls bind and sets a fresh cooldown. castTell unpacks the same stored formula
 * to draw the orbiting element dust, and when no bind starts it keeps its range and fires bolts.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.CastingServer;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.Formula;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Element binder. Reads the formula its target player is preparing and locks those
 * elements for a while, shown by a beam to the player. Every second it retargets the
 * nearby player with the most elements prepared; between binds it fires arcane bolts.
 */
public class ElementBinder extends SpecialEnemy {
	public static final int BIND = 1;
	public static final int LOCK_TICKS = 100;
	/**
	 * Counts down once per AI step and is separate from the inherited cooldown that gates binds.
	 */
	private int boltCooldown;

	public ElementBinder(EntityType<? extends Monster> type, Level level) { super(type, level); }

	public static AttributeSupplier.Builder attributes() {
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 22)
				.add(Attributes.MOVEMENT_SPEED, 0.24).add(Attributes.ARMOR, 2).add(Attributes.FOLLOW_RANGE, 28);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(1, new FloatGoal(this));
		goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12));
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
	}

	/** The nearby player with the most elements prepared; the closer one wins ties. */
	public ServerPlayer pickTarget() {
		// Searches a box grown by 20 blocks each way, keeping only entities accepted by
		// SpecialEnemy::player, and returns null if none remain.
		return level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(20), SpecialEnemy::player)
				.stream()
				.max(Comparator.comparingInt((ServerPlayer p) -> CastingServer.prepared(p).size())
						.thenComparingDouble(p -> -distanceToSqr(p)))
				.orElse(null);
	}

	public void bind(ServerPlayer player, Formula seen) {
		// Prefer what the player is preparing now; fall back to what was seen when the
		// cast began.
		Formula now = CastingServer.prepared(player);
		int mask = ElementLocks.mask(now.empty() ? seen : now);
		// A mask of zero means nothing to lock; sight and the 24-block limit are checked again
		// here because the player may have moved during the 22-tick cast.
		if (mask == 0 || !hasLineOfSight(player) || distanceTo(player) > 24) {
			return;
		}
		ElementLocks.lock(player, mask, LOCK_TICKS);
		beam(getEyePosition(), player.getEyePosition(), 0xC77DFF);
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (boltCooldown > 0) {
			boltCooldown--;
		}
		// Retargeting is skipped during a cast, and a null result keeps the current target.
		if (tickCount % 20 == 0 && !casting()) {
			var best = pickTarget();
			if (best != null) {
				setTarget(best);
			}
		}
		var target = getTarget();
		if (target == null || casting() || disabled()) {
			return;
		}
		keepDistance(target, 7, 12, 1);
		getLookControl().setLookAt(target, 30, 30);

		if (target instanceof ServerPlayer player && cooldown == 0 && hasLineOfSight(player)) {
			Formula seen = CastingServer.prepared(player);
			if (!seen.empty()) {
				// Stores the packed formula so castTell can show the elements being read.
				setExtra(seen.packed());
				startCast(BIND, 22, () -> {
					bind(player, seen);
					// Set whether or not bind actually locked anything, giving 160 to 220 ticks
					// before the next bind.
					cooldown = 160 + random.nextInt(61);
				});
				// Returning here keeps a bind start from also firing a bolt in the same tick.
				return;
			}
		}
		if (boltCooldown == 0 && hasLineOfSight(target) && distanceTo(target) < 18) {
			EnemyBolt.shoot(this, target, Element.ARCANE, 2, 0.8);
			playSound(SoundEvents.EVOKER_CAST_SPELL, 0.6F, 1.5F);
			boltCooldown = 45;
		}
	}

	@Override
	protected void castTell(int remaining) {
		List<Element> elements = Formula.unpack(extra()).elements();
		for (int i = 0; i < elements.size(); i++) {
			// Spreads the elements evenly around a 0.9-block circle, 2π/3 apart for three, turning
			// 0.25 radians per tick; with no elements the loop body never runs, so there is no
			// division by zero.
			double a = tickCount * 0.25 + i * Math.PI * 2 / elements.size();
			dust(position().add(Math.cos(a) * 0.9, getBbHeight() + 0.2, Math.sin(a) * 0.9),
					elements.get(i).color, 1, 0.03);
		}
		if (remaining % 6 == 0) {
			// Every 6 ticks, with the pitch rising as castProgress grows.
			playSound(SoundEvents.CHAIN_STEP, 1.0F, 0.6F + castProgress());
		}
	}

	@Override protected float interruptDamage() { return 3; }
	@Override protected SoundEvent castSound() { return SoundEvents.EVOKER_PREPARE_WOLOLO; }
	@Override protected SoundEvent getAmbientSound() { return SoundEvents.PIGLIN_AMBIENT; }
	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PIGLIN_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.PIGLIN_DEATH; }
	@Override public float getVoicePitch() { return 1.4F; }
}

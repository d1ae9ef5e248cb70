/*
 * Turns a running per-element tally of observed spells into a temporary elemental ward. Calls to
 * observe add each spell's element counts into weights, and each server AI step decays them,
 * counts down the bolt and ward timers, and picks the heaviest element at or above THRESHOLD to
 * start a ward cast. The pending or active element is kept in extra() as its ordinal plus one,
 * with zero meaning none, and shield reads it back through warded() when scaling spell damage.
 * Only the ward timer and that stored element are saved and reloaded.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.SpellDefinition;

import java.util.Arrays;

import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Countermage. Tracks the elements of the spells it observes, with the weights decaying
 * over time. Once one element passes the threshold it casts a ward against it, which
 * reduces that element's share of spell damage to itself and allies within the aura.
 * The ward expires after a while and breaks when the mage is disabled. Otherwise it
 * keeps its distance and fires arcane bolts.
 */
public class Countermage extends SpecialEnemy {
	public static final int WARD_CAST = 1;
	public static final double WATCH = 16, AURA = 8;
	public static final float THRESHOLD = 12;
	public static final float REDUCTION = 0.7F;
	public static final int WARD_TICKS = 200;

	/**
	 * One slot per Element, indexed by ordinal; changed only by observe, the periodic decay in the
	 * AI step and the reset in raiseWard.
	 */
	private final float[] weights = new float[Element.values().length];
	private int ward, boltCooldown;

	public Countermage(EntityType<? extends Monster> type, Level level) { super(type, level); }

	public static AttributeSupplier.Builder attributes() {
		return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 45)
				.add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ARMOR, 6)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.4).add(Attributes.FOLLOW_RANGE, 28);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(1, new FloatGoal(this));
		goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12));
		targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
	}

	/**
	 * Needs both a running timer and a stored element, since extra is already set while the ward
	 * is still being cast; extra() holds ordinal plus one, so a stored 3 maps to
	 * Element.values()[2].
	 */
	public Element warded() { return ward > 0 && extra() > 0 ? Element.values()[extra() - 1] : null; }

	public float weight(Element e) { return weights[e.ordinal()]; }

	public void observe(SpellDefinition spell) {
		for (Element e : Element.values()) {
			weights[e.ordinal()] += spell.formula().count(e);
		}
	}

	/** Damage multiplier for a spell hitting this mage or an ally in the aura, with a visible tell. */
	public float shield(LivingEntity target, SpellDefinition spell) {
		var e = warded();
		// An empty formula keeps full damage, which also keeps the share below from dividing by
		// zero.
		if (e == null || spell.formula().size() == 0) {
			return 1;
		}
		// The mage itself is always covered; any other target must be an ally no more than AURA
		// blocks away, compared in squared distance against 64.
		if (target != this && (!ally(target) || target.distanceToSqr(this) > AURA * AURA)) {
			return 1;
		}
		// part is the warded element's share of the formula: a four-element spell with two of it
		// gives 0.5, so the result is 1 - 0.7 * 0.5 = 0.65, and a spell made only of that element
		// drops to 0.3.
		float part = (float) spell.formula().count(e) / spell.formula().size();
		if (part > 0) {
			dust(target.position().add(0, target.getBbHeight() * 0.6, 0), e.color, 6, 0.4);
		}
		return 1 - REDUCTION * part;
	}

	public void raiseWard(Element e) {
		ward = WARD_TICKS;
		setExtra(e.ordinal() + 1);
		setState(WARD_CAST);
		// Clearing the tally means an element must build up past THRESHOLD again before the next
		// ward, which the 500-tick cooldown also delays.
		Arrays.fill(weights, 0);
		playSound(SoundEvents.BEACON_ACTIVATE, 1.2F, 1.2F);
		cooldown = 500;
	}

	private void breakWard() {
		ward = 0;
		setExtra(0);
		setState(0);
		playSound(SoundEvents.GLASS_BREAK, 1.2F, 0.8F);
		dust(position().add(0, getBbHeight() + 0.3, 0), 0xFFFFFF, 20, 0.5);
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		if (boltCooldown > 0) {
			boltCooldown--;
		}
		// Every 20 ticks each weight is multiplied by 0.88, so a weight of 12 falls to about 10.56
		// after one step unless more spells are observed.
		if (tickCount % 20 == 0) {
			for (int i = 0; i < weights.length; i++) {
				weights[i] *= 0.88F;
			}
		}
		if (ward > 0) {
			// Being disabled breaks an active ward at once; a natural expiry below clears the same
			// fields, but with a quieter sound and no burst of dust.
			if (disabled()) {
				breakWard();
			} else if (--ward == 0) {
				setExtra(0);
				setState(0);
				playSound(SoundEvents.BEACON_DEACTIVATE, 1.0F, 1.2F);
			} else if (ward % 10 == 0 && warded() != null) {
				ring(position(), AURA, warded().color);
			}
		}

		var target = getTarget();
		// Ward timing and decay above still run while casting or disabled; only the choice of a
		// new action stops here.
		if (casting() || disabled()) {
			return;
		}
		Element ready = null;
		// Strict greater-than keeps the earlier element in Element order when two weights tie.
		for (Element e : Element.values()) {
			if (weights[e.ordinal()] >= THRESHOLD
					&& (ready == null || weights[e.ordinal()] > weights[ready.ordinal()])) {
				ready = e;
			}
		}
		if (ready != null && ward == 0 && cooldown == 0) {
			// Copied into a local so the lambda captures a fixed element; extra is set now so
			// castTell can colour the wind-up before the ward exists.
			Element chosen = ready;
			setExtra(chosen.ordinal() + 1);
			startCast(WARD_CAST, 30, () -> raiseWard(chosen));
			return;
		}
		if (target == null) {
			return;
		}
		keepDistance(target, 6, 12, 1);
		// Bolts fire at most once per 35 ticks, and only with line of sight and under 18 blocks.
		if (boltCooldown == 0 && hasLineOfSight(target) && distanceTo(target) < 18) {
			EnemyBolt.shoot(this, target, Element.ARCANE, 4, 0.9);
			playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8F, 1.0F);
			boltCooldown = 35;
		}
	}

	@Override
	public void interrupt() {
		// Read before super.interrupt() so the check reflects the cast that was running when the
		// interrupt arrived.
		boolean warding = action() == WARD_CAST;
		super.interrupt();
		// An interrupted ward cast drops the pending element unless a ward is already up.
		if (warding && ward == 0) {
			setExtra(0);
		}
	}

	@Override
	protected void castTell(int remaining) {
		// Falls back to the ARCANE colour when no element is stored.
		Element e = extra() > 0 ? Element.values()[extra() - 1] : Element.ARCANE;
		dust(position().add(0, getBbHeight() + 0.3, 0), e.color, 3, 0.3);
		if (remaining % 5 == 0) {
			playSound(SoundEvents.BEACON_AMBIENT, 1.0F, 1.5F);
		}
		if (remaining % 3 == 0 && level() instanceof ServerLevel) {
			// The ring radius is AURA scaled by castProgress(), so it widens as the cast goes on.
			ring(position(), AURA * castProgress(), e.color);
		}
	}

	@Override protected float interruptDamage() { return 5; }
	@Override protected SoundEvent castSound() { return SoundEvents.ILLUSIONER_PREPARE_MIRROR; }
	@Override protected SoundEvent getAmbientSound() { return SoundEvents.PIGLIN_AMBIENT; }
	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PIGLIN_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.PIGLIN_DEATH; }
	@Override public float getVoicePitch() { return 1.25F; }

	@Override
	public void addAdditionalSaveData(ValueOutput tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("Ward", ward);
		tag.putInt("WardElement", extra());
	}

	@Override
	public void readAdditionalSaveData(ValueInput tag) {
		super.readAdditionalSaveData(tag);
		ward = tag.getIntOr("Ward", 0);
		setExtra(tag.getIntOr("WardElement", 0));
		// The state is rebuilt from the timer rather than saved, so a loaded mage with a live ward
		// shows WARD_CAST again.
		setState(ward > 0 ? WARD_CAST : 0);
	}
}

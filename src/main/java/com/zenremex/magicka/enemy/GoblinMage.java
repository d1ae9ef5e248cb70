/*
 * Defines a bolt caster whose element, damage, tell colour, release sound and extra effect are
 * hooks; the nested Frost and Storm variants override them. The server step calls keepDistance
 * with 6 and 12. With the cooldown at zero, line of sight and the target under 18 blocks, it
 * starts a 25-tick cast. Its callback fires an EnemyBolt at 0.7 blocks per tick, calls hit(),
 * plays release() and sets a 60 to 89 tick cooldown. The bolt carries element(), so EnemyBolt's
 * per-element effects apply as well as hit().
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The base goblin caster: spits fire. {@link Storm} and {@link Frost} are its lightning and cold variants. */
public class GoblinMage extends Goblin {
    public static final int CAST = 1;

    public GoblinMage(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    public Element element() {
        return Element.FIRE;
    }

    /**
     * Damage passed to EnemyBolt.shoot; Frost and Storm lower it to 3.
     */
    protected float boltDamage() {
        return 4;
    }

    /** Extra effect applied to its target, on top of the bolt. */
    protected void hit(LivingEntity target) {
    }

    /**
     * 0xRRGGBB colour of the dust above the head while casting.
     */
    protected int tellColor() {
        return 0xe0602a;
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        LivingEntity target = getTarget();
        if (target == null || casting() || disabled())
            return;
        keepDistance(target, 6, 12, 1);
        if (cooldown == 0 && hasLineOfSight(target) && distanceTo(target) < 18) {
            startCast(CAST, 25, () -> {
                // The bolt and hit() need the target alive at release, but the sound and cooldown
                // happen regardless.
                if (target.isAlive()) {
                    EnemyBolt.shoot(this, target, element(), boltDamage(), 0.7);
                    // hit() acts on the target at release, whether or not the bolt later connects.
                    hit(target);
                }
                playSound(release(), 0.8f, 1.3f);
                // 60 plus 0-29, so 60 to 89 ticks.
                cooldown = 60 + random.nextInt(30);
            });
        }
    }

    protected SoundEvent release() {
        return SoundEvents.BLAZE_SHOOT;
    }

    @Override
    protected void castTell(int remaining) {
        dust(position().add(0, getBbHeight() + 0.2, 0), tellColor(), 2, 0.15);
    }

    @Override
    protected float interruptDamage() {
        return 3;
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.FIRECHARGE_USE;
    }

    public static class Frost extends GoblinMage {
        public Frost(EntityType<? extends Monster> type, Level level) {
            super(type, level);
        }

        @Override
        public Element element() {
            return Element.COLD;
        }

        @Override
        protected float boltDamage() {
            return 3;
        }

        @Override
        protected int tellColor() {
            return 0xbfe4f2;
        }

        @Override
        protected void hit(LivingEntity target) {
            // Amplifier 1 means Slowness II, for 60 ticks (3 seconds), credited to this mage. It
            // comes on top of the COLD bolt's temperature drop of 25 when the bolt hits.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), this);
        }

        @Override
        protected SoundEvent release() {
            return SoundEvents.PLAYER_HURT_FREEZE;
        }

        @Override
        protected SoundEvent castSound() {
            return SoundEvents.POWDER_SNOW_STEP;
        }
    }

    public static class Storm extends GoblinMage {
        public Storm(EntityType<? extends Monster> type, Level level) {
            super(type, level);
        }

        @Override
        public Element element() {
            return Element.LIGHTNING;
        }

        @Override
        protected float boltDamage() {
            return 3;
        }

        @Override
        protected int tellColor() {
            return 0xb8c8ff;
        }

        @Override
        protected SoundEvent release() {
            return SoundEvents.TRIDENT_THUNDER.value();
        }

        @Override
        protected SoundEvent castSound() {
            return SoundEvents.BEACON_POWER_SELECT;
        }

        @Override
        protected void customServerAiStep(ServerLevel serverLevel) {
            // wet targets are better conductors: storm mages harry anyone who's been flooded
            LivingEntity target = getTarget();
            // While the target is WET, the cooldown loses one extra point each tick as long as it
            // is above 20. Wetting from a flood or water bolt therefore speeds this mage up, and
            // EnemyBolt also doubles lightning damage on WET targets.
            if (target != null && MagicStatuses.has(target, MagicStatuses.Status.WET)
                    && cooldown > 20)
                cooldown--;
            // Runs after the extra decrement, so the base step sees the reduced cooldown.
            super.customServerAiStep(serverLevel);
        }
    }
}

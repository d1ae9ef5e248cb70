/*
 * A goblin with 12 health that, with a target, keeps its distance through keepDistance each server
 * AI step. When its cooldown is zero and the target is visible and within 20 blocks, it starts a
 * 20-tick DRAW cast. At the end of the draw it shoots an earth bolt, plays the bow sound and sets
 * a new cooldown.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The goblin bowman: keeps its distance and looses a shot after drawing. */
public class GoblinArcher extends Goblin {
    /**
     * Cast id passed to startCast for the bow draw.
     */
    public static final int DRAW = 1;

    public GoblinArcher(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        LivingEntity target = getTarget();
        // Nothing happens without a target, during a cast, or while disabled, so a draw in
        // progress is never restarted.
        if (target == null || casting() || disabled())
            return;
        keepDistance(target, 8, 14, 1);
        if (cooldown == 0 && hasLineOfSight(target) && distanceTo(target) < 20) {
            startCast(DRAW, 20, () -> {
                // The target is checked again at release because it may have died during the
                // 20-tick draw. The sound and the 40 to 59 tick cooldown apply either way.
                if (target.isAlive())
                    EnemyBolt.shoot(this, target, Element.EARTH, 3, 1.2);
                playSound(SoundEvents.ARROW_SHOOT, 1, 1.2f);
                cooldown = 40 + random.nextInt(20);
            });
        }
    }
}

/*
 * Abstract goblin base that gives every goblin floating, idle strolling, looking at players within
 * 10 blocks, and the same targeting: first whoever hurt it, with the band alerted, then the
 * nearest visible player. It adds no attack goal; GoblinArcher attacks from its server AI step
 * instead. kin picks out living goblins.
 */
package com.zenremex.magicka.enemy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Shared base of the goblins: they hunt players and call the band in when one is hurt. */
public abstract class Goblin extends SpecialEnemy {
    protected Goblin(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** Living goblins, the ones a shaman rallies. */
    public static boolean kin(LivingEntity e) {
        // Dead goblins are excluded even though they are still Goblin instances.
        return e instanceof Goblin && e.isAlive();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        // The band responds because setAlertOthers lets one goblin's attacker draw the others in.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}

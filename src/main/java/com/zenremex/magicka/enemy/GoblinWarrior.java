/*
 * Defines a goblin melee fighter: a stat block for its entity type, and a close-combat goal added
 * on top of the goals the parent class registers.
 */
package com.zenremex.magicka.enemy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** The goblin fighter: runs in and strikes with its blade. */
public class GoblinWarrior extends Goblin {
    public GoblinWarrior(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the standard monster attributes and overrides four of them: 16 health, 0.29
     * speed, 4 damage and a 24-block follow range.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // At priority 3 it charges at 1.1 times base speed; false means it stops pursuing a target
        // it can no longer see.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, false));
    }
}

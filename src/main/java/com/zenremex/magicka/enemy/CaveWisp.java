/*
 * A hovering enemy that sets HoverEnemy's radius to 3 and altitude to 1.5. Each attack fires an
 * arcane bolt, applies the OBSCURED status at once and restarts the cooldown.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A flitting cave moth: circles close and dazzles its target with an arcane spark that obscures sight. */
public class CaveWisp extends HoverEnemy {
    public CaveWisp(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 6)
                .add(Attributes.FLYING_SPEED, 0.6).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    protected double radius() { return 3.0; }

    @Override
    protected double altitude() { return 1.5; }

    @Override
    protected void attack(LivingEntity target) {
        EnemyBolt.shoot(this, target, Element.ARCANE, 1.5f, 0.9);
        // Applied right away with the values 60 and 1, whether or not the bolt lands.
        MagicStatuses.apply(target, MagicStatuses.Status.OBSCURED, 60, 1);
        // The next attack waits 50 to 79 ticks.
        cooldown = 50 + random.nextInt(30);
    }
}

package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicSummon;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

/** Summoned stands with their field, and bubbles. */
class SummonTest {
    static final Arena A = new Arena();

    static MagicSummon totem() {
        A.reset();
        A.player.setXRot(45);
        A.cast("healing_totem", false);
        A.host.tick(40);
        return A.level.getEntitiesOfClass(MagicSummon.class, A.player.getBoundingBox().inflate(8)).getFirst();
    }

    @Test
    void healingTotemStandsAndMendsTheCasterBesideIt() {
        totem();
        A.host.tick(40);
        assertTrue(A.player.getHealth() > 10, "caster health " + A.player.getHealth());
    }

    @Test
    void theFieldEndsWithItsStand() {
        MagicSummon stand = totem();
        stand.hurtServer(A.level, stand.damageSources().magic(), 20);
        float health = A.player.getHealth();
        A.host.tick(60);
        assertTrue(stand.isRemoved() && A.player.getHealth() == health);
    }

    static MagicSummon sentry() {
        A.cast("arcane_sentry", false);
        A.host.tick(20);
        return A.level.getEntitiesOfClass(MagicSummon.class, A.player.getBoundingBox().inflate(8)).getFirst();
    }

    @Test
    void aSentryWithNoFoeNearLastsItsTimeAtFullHealth() {
        A.reset();
        MagicSummon stand = sentry();
        A.host.tick(200);
        assertTrue(stand.isAlive() && stand.getHealth() == 12, "stand health " + stand.getHealth());
        A.host.tick(100);
        assertTrue(stand.isRemoved());
    }

    @Test
    void aSentrysFieldStillHurtsAZombieInItsRadius() {
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 6.5);
        sentry();
        A.host.tick(40);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());
    }

    @Test
    void levitationBubbleLiftsTheMobInSight() {
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 4.5);
        A.cast("levitation_bubble", false);
        A.host.tick(45);
        assertTrue(zombie.hasEffect(MobEffects.LEVITATION));
    }
}

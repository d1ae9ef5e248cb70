/*
 * Casts summoning spells in a shared Arena and checks the MagicSummon stands they place, the field
 * those stands project, and the levitation bubble. Arena.reset runs at the start of every test,
 * directly or through totem(), so each cast begins from a fresh arena.
 */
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

    /** Casts the spell, waits and returns the stand it placed. */
    static MagicSummon stand(String id, int wait) {
        A.cast(id, false);
        A.host.tick(wait);
        // getFirst throws NoSuchElementException when no stand lies within 8 blocks of the caster,
        // so a cast that fails to place one fails the test here.
        return A.level.getEntitiesOfClass(MagicSummon.class, A.player.getBoundingBox().inflate(8)).getFirst();
    }

    static MagicSummon totem() {
        A.reset();
        // Pitch 45 tilts the caster's aim downward before the totem is cast.
        A.player.setXRot(45);
        return stand("healing_totem", 40);
    }

    @Test
    void healingTotemStandsAndMendsTheCasterBesideIt() {
        totem();
        A.host.tick(40);
        // Counting the 40 ticks inside totem(), the caster has spent 80 ticks beside the totem by
        // this point.
        assertTrue(A.player.getHealth() > 10, "caster health " + A.player.getHealth());
    }

    @Test
    void theFieldEndsWithItsStand() {
        MagicSummon stand = totem();
        // 20 magic damage is dealt to the stand. Over the next 60 ticks it must be removed and the
        // caster must gain no health, so the healing stops with the stand.
        stand.hurtServer(A.level, stand.damageSources().magic(), 20);
        float health = A.player.getHealth();
        A.host.tick(60);
        assertTrue(stand.isRemoved() && A.player.getHealth() == health);
    }

    @Test
    void aSentryWithNoFoeNearLastsItsTimeAtFullHealth() {
        A.reset();
        MagicSummon stand = stand("arcane_sentry", 20);
        A.host.tick(200);
        // After 20 + 200 ticks with no foe in range the sentry is still at 12 health; by 320 ticks
        // it must be removed.
        assertTrue(stand.isAlive() && stand.getHealth() == 12, "stand health " + stand.getHealth());
        A.host.tick(100);
        assertTrue(stand.isRemoved());
    }

    @Test
    void aSentrysFieldStillHurtsAZombieInItsRadius() {
        A.reset();
        // The zombie is spawned before the sentry is cast, so it is already inside the field when
        // the stand appears.
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 6.5);
        stand("arcane_sentry", 20);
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

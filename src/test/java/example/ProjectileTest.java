/*
 * Each test places the caster with SpellBench.at, sets zombies and sometimes a wall around them,
 * and casts a directed spell. Zombie health, from a start of 20, then shows where the projectile
 * or its burst went. Tests use separate areas of the shared world.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class ProjectileTest {
    private static final Host HOST = Host.boot();

    @Test
    void homingMissilesTurnOntoAMobBesideTheLine() {
        at(HOST, -19.5, -20);
        Zombie aside = zombie(HOST, -16.5, -12);
        cast(HOST, "directed", 40, "fire", "arcane", "arcane");
        // 16 means 4 damage reached a zombie standing off the straight line of the cast.
        assertEquals(16, aside.getHealth());
    }

    @Test
    void aBoulderBouncesOffAWallOntoAMobBehindTheCaster() {
        at(HOST, -9.5, 0);
        wall(HOST, -12, -7, 6);
        Zombie behind = zombie(HOST, -9.5, -4);
        cast(HOST, "directed", 30, "earth", "earth");
        // The zombie is behind the caster, so the damage can only come from the boulder bouncing
        // off the wall.
        assertEquals(15, behind.getHealth());
    }

    @Test
    void aVolatileOrbBurstsOnItsOwnAfterEightyTicks() {
        at(HOST, 0.5, -20);
        Zombie aside = zombie(HOST, 2, 12.7);
        cast(HOST, "directed", 80, "water", "lightning", "arcane");
        // Still 20 right after the cast: the orb has not burst yet.
        assertEquals(20, aside.getHealth());
        HOST.tick(20);
        assertEquals(14, aside.getHealth());
    }

    @Test
    void aBurstHurtsTheMobBesideAndItsHotZoneBurnsOn() {
        at(HOST, 10.5, -20);
        Zombie struck = zombie(HOST, 10.5, -14), beside = zombie(HOST, 11.7, -14);
        cast(HOST, "directed", 30, "fire", "fire", "earth");
        float burnt = beside.getHealth();
        // The zombie beside takes exactly the burst damage the struck one took.
        assertEquals(struck.getHealth(), burnt);
        HOST.tick(20);
        assertTrue(beside.getHealth() <= burnt - 4, "the hot zone strikes again: " + beside.getHealth());
    }

    @Test
    void shardsFlyOutOfTheImpactPastTheBurst() {
        at(HOST, 10.5, 0);
        Zombie struck = zombie(HOST, 10.5, 6), beside = zombie(HOST, 12.5, 6);
        cast(HOST, "directed", 30, "cold", "cold", "earth", "arcane");
        assertEquals(16, struck.getHealth());
        assertEquals(16, beside.getHealth());
    }

    @Test
    void aMeteorFallsOnTheAimedMobAfterItsDelay() {
        at(HOST, 20.5, -20);
        Zombie aimed = zombie(HOST, 20.5, -14);
        cast(HOST, "directed", 40, "fire", "fire", "earth", "earth");
        assertEquals(20, aimed.getHealth());
        HOST.tick(16);
        // The tolerance of 1 accepts health from 10 to 12.
        assertEquals(11, aimed.getHealth(), 1);
    }
}

/*
 * Drives area spells end to end through SpellBench helpers on one shared host: each test places
 * the caster, spawns zombies at chosen spots, casts an element sequence and checks health or
 * status. The expected health values follow from zombies starting at 20.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicStatuses;

import java.util.List;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class AreaTest {
    /**
     * One booted host serves every test in the class, so each test works in its own x column to
     * keep mobs and spell effects apart.
     */
    private static final Host HOST = Host.boot();

    @Test
    void aTargetedExplosionHurtsEveryMobAroundTheAimedOne() {
        at(HOST, -19.5, -20);
        Zombie aimed = zombie(HOST, -19.5, -14), near = zombie(HOST, -17.5, -13), far = zombie(HOST, -14.5, -14);
        cast(HOST, "directed", 30, "arcane", "arcane", "arcane", "arcane");
        // The aimed zombie and its neighbour, about 2.2 blocks away, both drop from 20 to 8; the
        // one 5 blocks off stays untouched.
        assertEquals(List.of(8F, 8F, 20F), List.of(aimed.getHealth(), near.getHealth(), far.getHealth()));
    }

    @Test
    void aTargetedZoneChillsItsAreaPulseByPulseUntilTheMobFreezes() {
        at(HOST, -9.5, -20);
        Zombie zombie = zombie(HOST, -9.5, -14);
        cast(HOST, "directed", 30, "water", "cold");
        // Right after the cast the zone has only chilled the mob; frozen must come later.
        assertTrue(MagicStatuses.has(zombie, MagicStatuses.Status.CHILLED));
        assertFalse(MagicStatuses.has(zombie, MagicStatuses.Status.FROZEN));
        // Eighty more ticks of pulses must build the chill into a freeze.
        HOST.tick(80);
        assertTrue(MagicStatuses.has(zombie, MagicStatuses.Status.FROZEN));
    }

    @Test
    void aNovaFreezesTheMobsAllAroundButSparesTheCaster() {
        at(HOST, 0.5, -20);
        Zombie behind = zombie(HOST, 0.5, -23);
        // Cold three times, aimed forward, still freezes a zombie standing 3 blocks behind the
        // caster, while the caster itself is not even chilled.
        cast(HOST, "directed", 20, "cold", "cold", "cold");
        assertTrue(MagicStatuses.has(behind, MagicStatuses.Status.FROZEN));
        assertFalse(MagicStatuses.has(HOST.player, MagicStatuses.Status.CHILLED));
    }

    @Test
    void aMineArmsBeforeItBlowsUpAMobStandingOnIt() {
        at(HOST, 10.5, -20);
        Zombie zombie = zombie(HOST, 10.5, -14);
        cast(HOST, "directed", 30, "fire", "fire", "earth", "arcane");
        // Thirty ticks after the cast the mob is still at full health, because the mine has not
        // armed yet.
        assertEquals(20, zombie.getHealth());
        HOST.tick(20);
        // Once armed, the blast must both hurt the zombie and lift it above floor height 64.
        assertTrue(zombie.getHealth() < 20 && zombie.getY() > 64, "blown up to " + zombie.position());
    }
}

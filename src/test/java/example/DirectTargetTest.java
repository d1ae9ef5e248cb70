/*
 * Uses the SpellBench helpers to place the Host player, spawn zombies and cast. The first test
 * checks that a fire-death cast reaches only a zombie in reach; the second checks that a
 * lightning-arcane cast carries the caster forward and hurts a zombie on its path.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class DirectTargetTest {
    private static final Host HOST = Host.boot();

    @Test
    void aDirectSpellStrikesAndDrainsTheAimedMobOnlyWithinReach() {
        at(HOST, -9.5, -20);
        Zombie far = zombie(HOST, -9.5, -13);
        cast(HOST, "directed", 20, "fire", "death");
        at(HOST, -19.5, -20);
        HOST.player.setHealth(10);
        Zombie near = zombie(HOST, -19.5, -15);
        cast(HOST, "directed", 20, "fire", "death");
        // The far zombie, 7 blocks ahead, keeps 20. The near one, 5 ahead, drops to 14, and the
        // caster, set to 10, ends at 11.5 from the drain.
        assertEquals(List.of(14F, 20F, 11.5F), List.of(near.getHealth(), far.getHealth(), HOST.player.getHealth()));
    }

    @Test
    void aDashCarriesTheCasterForwardAndHurtsWhatItPasses() {
        at(HOST, 10.5, -20);
        Zombie passed = zombie(HOST, 10.5, -16);
        cast(HOST, "directed", 20, "lightning", "arcane");
        assertTrue(passed.getHealth() < 20);
        // Starting at z -20, ending past -10 means the caster was carried more than 10 blocks.
        assertTrue(HOST.player.getZ() > -10, "dashed to " + HOST.player.position());
    }
}

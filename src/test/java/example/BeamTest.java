/*
 * Checks beam spell shapes on the shared host: a ricochet beam bounced by a wall, a widening spray
 * and a burst where a beam stops. Positions are picked so that a mob is hit only if the beam shape
 * reaches it.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicStatuses;

import java.util.List;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class BeamTest {
    private static final Host HOST = Host.boot();

    @Test
    void aRicochetBeamStrikesEachBodyOnceThenTheOneBehindTheCaster() {
        at(HOST, -19.5, -20);
        // The wall gives the ricochet something to bounce off.
        wall(HOST, -22, -17, -9);
        Zombie near = zombie(HOST, -19.5, -16), far = zombie(HOST, -19.5, -13), behind = zombie(HOST, -19.5, -24);
        cast(HOST, "directed", 20, "cold", "arcane", "arcane");
        // Each of the three zombies loses exactly 2, so none is struck twice, including the one
        // behind the caster.
        assertEquals(List.of(18F, 18F, 18F), List.of(near.getHealth(), far.getHealth(), behind.getHealth()));
    }

    @Test
    void aSprayWidensToWetAMobBesideItsLine() {
        at(HOST, 0.5, -20);
        Zombie aside = zombie(HOST, 2.5, -14);
        // The zombie stands 2 blocks to the side of the aim line, so only the spray's widening can
        // wet it.
        cast(HOST, "directed", 20, "water", "water");
        assertTrue(MagicStatuses.has(aside, MagicStatuses.Status.WET));
    }

    @Test
    void anEndBurstHitsAMobBesideWhereTheBeamStops() {
        at(HOST, 10.5, 0);
        // The wall stops the beam, and the zombie beside that point must take 4 damage from the
        // end burst alone.
        wall(HOST, 8, 13, 8);
        Zombie aside = zombie(HOST, 12, 7);
        cast(HOST, "directed", 30, "fire", "arcane", "arcane", "arcane");
        assertEquals(16, aside.getHealth());
    }
}

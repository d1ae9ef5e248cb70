/*
 * Checks lightning spells on the shared host: chain lightning choosing its jumps by wetness, and a
 * piercing bolt passing through bodies on its line.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenremex.magicka.MagicStatuses;

import java.util.List;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class ChainTest {
    private static final Host HOST = Host.boot();

    @Test
    void chainLightningArcsFartherAndHarderToAWetMob() {
        at(HOST, 0.5, -20);
        Zombie aimed = zombie(HOST, 0.5, -15), wet = zombie(HOST, 7.5, -15), dry = zombie(HOST, -6.5, -15);
        // Only one of the two side zombies, at the same 7-block distance, is made wet, for 400
        // ticks at level 1.
        MagicStatuses.apply(wet, MagicStatuses.Status.WET, 400, 1);
        cast(HOST, "directed", 30, "water", "lightning", "lightning", "lightning");
        // The aimed zombie takes 5, the wet one 8 through the extra-harm rule, and the dry one is
        // not reached at all.
        assertEquals(List.of(15F, 12F, 20F), List.of(aimed.getHealth(), wet.getHealth(), dry.getHealth()));
    }

    @Test
    void aPiercingBoltStrikesEveryBodyOnItsLine() {
        at(HOST, 10.5, -20);
        Zombie first = zombie(HOST, 10.5, -16), second = zombie(HOST, 10.5, -12);
        cast(HOST, "directed", 20, "lightning", "lightning", "arcane");
        // Both zombies on the bolt's line lose the same 4, so the first does not stop it.
        assertEquals(List.of(16F, 16F), List.of(first.getHealth(), second.getHealth()));
    }
}

/*
 * Tests the player stat sheet along three paths: through the spellbook's stats page, through
 * SetStat packets that the server clamps, and through MagicStats.apply rescaling a spell. All
 * tests share one booted Host and its player, so stat changes persist between tests. Each test
 * therefore leaves the stats at their defaults, either by the page's reset_all button or by
 * calling MagicStats.reset.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonArray;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellFormula;

import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class StatSheetTest {
    private static final Host HOST = Host.boot();
    /**
     * Index into the stat arrays returned by MagicStats.get and mirrored in
     * MagicNetwork.clientStats.
     */
    private static final int DAMAGE = MagicStats.Stat.DAMAGE.ordinal();

    @Test
    void statsPageRaisesTheDamageOfTheNextCastAndResetAllUndoesIt() {
        Zombie zombie = SpellBench.zombie(HOST, 0.5, 4.5);
        GearPlay.keys(HOST, "key.magicka.spellbook");
        GearPlay.click(HOST, "book.magicka.stats");
        GearPlay.click(HOST, "book.magicka.stat.damage");
        // A single keystroke goes into the field opened by the damage click, and the next line
        // expects damage to read 1000 after it.
        HOST.mc.typeText("0");
        assertEquals(1000, MagicStats.get(HOST.player)[DAMAGE]);
        HOST.line("key.keyboard.escape");
        GearPlay.cast(HOST, 30, "fire", "fire");
        assertFalse(zombie.isAlive(), "fire fire deals 5, at damage 1000 it kills a 20 health zombie");

        GearPlay.keys(HOST, "key.magicka.spellbook");
        GearPlay.click(HOST, "book.magicka.stats");
        GearPlay.click(HOST, "book.magicka.stats.reset_all");
        HOST.line("key.keyboard.escape");
        // reset_all must restore the client's mirrored stats and also remove the "magicka_stats"
        // key from the player's persistent data.
        assertArrayEquals(MagicStats.defaults(), MagicNetwork.clientStats);
        assertFalse(HOST.player.getPersistentData().contains("magicka_stats"));
    }

    @Test
    void setStatIsClampedToTheStatRangeAndUnknownIndicesAreIgnored() {
        // The three packets are damage far over range, cast speed at zero, and index 99, which is
        // no stat. The expected array shows damage capped at 5000, cast speed raised to 10, and
        // nothing else changed.
        for (int[] sent : new int[][] {{DAMAGE, 99999}, {MagicStats.Stat.CAST_SPEED.ordinal(), 0}, {99, 500}}) {
            ClientPacketDistributor.sendToServer(new MagicNetwork.SetStat(sent[0], sent[1]));
        }
        int[] expected = MagicStats.defaults();
        expected[DAMAGE] = 5000;
        expected[MagicStats.Stat.CAST_SPEED.ordinal()] = 10;
        assertArrayEquals(expected, MagicNetwork.clientStats);
        // Puts the clamped values back to defaults so later tests on the shared player start
        // neutral.
        MagicStats.reset(HOST.player);
    }

    @Test
    void statsRescaleCastTimeAmountsAreaAndDurations() {
        SpellDefinition napalm = RecipeRegistry.resolve(new SpellFormula(2, 0, 0, 0, 1, 0, 0, 0));
        // assertSame, not assertEquals: with neutral stats apply returns the very same definition
        // object.
        assertSame(napalm, MagicStats.apply(HOST.player, napalm), "neutral stats leave the spell as it is");
        for (MagicStats.Stat stat : new MagicStats.Stat[] {MagicStats.Stat.CAST_SPEED, MagicStats.Stat.DAMAGE, MagicStats.Stat.AREA, MagicStats.Stat.DURATION}) {
            MagicStats.set(HOST.player, stat.ordinal(), 200);
        }
        SpellDefinition scaled = MagicStats.apply(HOST.player, napalm);
        // The reset runs before any assertion, so a failing check cannot leave every stat at 200
        // for the next test.
        MagicStats.reset(HOST.player);
        JsonArray effects = scaled.source().getAsJsonArray("effects");
        assertEquals(7, scaled.castTicks());
        assertEquals(8.0, effects.get(0).getAsJsonObject().get("amount").getAsDouble());
        assertEquals(200, effects.get(1).getAsJsonObject().get("duration_ticks").getAsInt());
        assertEquals(4.0, scaled.delivery().get("burst_radius").getAsDouble());
        // After the reset, apply returns the original object again, so the scaled copy is not kept
        // for later casts.
        assertSame(napalm, MagicStats.apply(HOST.player, napalm), "a reset drops the scaled copy");
    }
}

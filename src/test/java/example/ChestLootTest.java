/*
 * Rolls loot tables through the booted server and counts the stacks that carry the scroll
 * component. roll asserts that every stack in a roll is a scroll. The test then expects at most
 * one scroll per dungeon chest and none at all from the zombie drop table.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.GearBonus;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

import org.junit.jupiter.api.Test;

class ChestLootTest {
    private static final Host HOST = Host.boot();

    /** Scrolls in a roll of the table through the server, over 200 rolls: the most in one roll and the total. */
    private static int[] roll(String table) {
        // One seeded random is shared across all 200 rolls of a call, so every call to roll draws
        // the same sequence and the counts repeat from run to run.
        RandomSource random = RandomSource.create(7);
        int most = 0;
        int total = 0;
        for (int i = 0; i < 200; i++) {
            ObjectArrayList<ItemStack> loot = HOST.server.rollLoot(new LootContext(HOST.server.overworld(), Identifier.parse(table), random));
            int scrolls = (int) loot.stream().filter(s -> s.get(GearBonus.SCROLL.get()) != null).count();
            // Every stack must be a scroll, so for the zombie table, where the total is zero, each
            // roll must come back empty.
            assertEquals(loot.size(), scrolls);
            most = Math.max(most, scrolls);
            total += scrolls;
        }
        return new int[] {most, total};
    }

    @Test
    void theShippedModifierAddsAtMostOneScrollToChestTablesAndLeavesOthersAlone() {
        int[] chest = roll("minecraft:chests/simple_dungeon");
        assertEquals(1, chest[0]);
        // At 0.1 per chest, 200 chests average 20 scrolls; the open bounds 5 and 40 allow for
        // spread around that.
        assertTrue(chest[1] > 5 && chest[1] < 40, chest[1] + " scrolls in 200 chests at a chance of 0.1");
        assertEquals(0, roll("minecraft:entities/zombie")[1]);
    }
}

/*
 * Tests the gear loadout both through its screen, with real key presses and clicks, and through a
 * GearMenu built directly. The first test shift-clicks a robe and a potion in. It checks the drawn
 * slots, the stat summary, max health and the client's gear stats, then takes the robe back out
 * and empties the loadout. The second test checks which of the first fourteen menu slots accept a
 * wand, a ring, a potion or a charm.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.GearMenu;
import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.client.GearScreen;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GearLoadoutTest {
    private static final Host HOST = Host.boot();

    @Test
    void loadoutKeyOpensTheScreenWhereShiftClicksEquipGearAndFillTheBelt() {
        // Hotbar slots 0 and 1 hold what the two clicks below shift-click in; GearPlay.equip
        // clicks the same spots, at 247 + 18 × slot.
        HOST.player.getInventory().setItem(0, new ItemStack(LIGHT_ROBE.get()));
        HOST.player.getInventory().setItem(1, GearPlay.potion("fire_ward"));
        // "+" presses shift and keeps it held until the "-" line further down releases it.
        GearPlay.keys(HOST, "key.magicka.loadout", "+key.keyboard.left.shift");
        assertInstanceOf(GearScreen.class, HOST.mc.gui.screen());
        HOST.mc.clickAt(247, 285, 0);
        HOST.mc.clickAt(265, 285, 0);
        List<String> drawn = HOST.mc.frame().lines();
        assertTrue(drawn.contains("item 275,86 magicka:light_robe"), "robe slot: " + drawn);
        assertTrue(drawn.contains("item 239,184 minecraft:potion"), "first belt slot: " + drawn);
        assertTrue(drawn.contains("text 345,101 \"+15% book.magicka.stat.cast_speed\""), "summary: " + drawn);
        // 20 base max health minus the robe's 2 gives 18.
        assertEquals(18.0F, HOST.player.getMaxHealth(), "the light robe takes 2 health");
        // The client's gear stats are indexed by stat ordinal and carry the same 15 that the
        // summary text shows.
        assertEquals(15, MagicNetwork.clientGear[MagicStats.Stat.CAST_SPEED.ordinal()]);

        // Shift-clicks the robe slot, which is drawn at 275,86, to move the robe back out.
        HOST.mc.clickAt(279, 90, 0);
        GearPlay.keys(HOST, "-key.keyboard.left.shift", "key.keyboard.escape");
        assertEquals(20.0F, HOST.player.getMaxHealth(), "shift-clicking the robe out drops its modifier");
        assertEquals(0, MagicNetwork.clientGear[MagicStats.Stat.CAST_SPEED.ordinal()]);
        // Empties the loadout so other tests in the shared host start with no gear.
        GearPlay.wear(HOST);
    }

    @Test
    void slotsTakeOnlyWhatFitsThem() {
        // Built with no screen, over a fresh container of MENU_SIZE, so only the slots' placement
        // rules are exercised.
        GearMenu menu = new GearMenu(0, HOST.player.getInventory(), new SimpleContainer(MagicGear.MENU_SIZE));
        ItemStack ring = new ItemStack(CONDUCTOR_RING.get());
        ItemStack wand = new ItemStack(WAND.get());
        ItemStack charm = new ItemStack(CHARM_POWER.get());
        // focus, robe, ring 1, ring 2, trinkets 1-3, tool, then the six belt slots
        String[] fits = {"wand", "", "ring", "ring", "ring", "ring", "ring", "", "potion", "potion", "potion", "potion", "potion", "potion"};
        for (int i = 0; i < fits.length; i++) {
            var slot = menu.slots.get(i);
            assertEquals(fits[i].equals("wand"), slot.mayPlace(wand), "wand in " + i);
            assertEquals(fits[i].equals("ring"), slot.mayPlace(ring), "ring in " + i);
            assertEquals(fits[i].equals("potion"), slot.mayPlace(GearPlay.potion("fire_ward")), "potion in " + i);
            // The charm is refused by all fourteen slots checked; slots past fits.length are not
            // checked.
            assertFalse(slot.mayPlace(charm), "charm in " + i);
        }
    }
}

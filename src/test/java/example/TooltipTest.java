/*
 * Puts a socketed ring, a charm, a scroll and a trinket into hotbar slots 0 to 3 and opens the
 * loadout screen. It then reads the tooltip lines from the recorded frame while the mouse rests on
 * each slot. After the scroll is used, the test checks that its hint changes to the known line.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenremex.magicka.CharmItem;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellFormula;
import com.zenremex.magicka.SpellScrollItem;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TooltipTest {
    private static final Host HOST = Host.boot();

    /** The tooltip drawn while the mouse rests on hotbar slot i of the open loadout screen. */
    private static List<String> tooltip(int slot) {
        // Slots are 18 pixels apart from x 247 at y 285; slot 2 is at x 283.
        HOST.mc.moveMouse(247 + 18 * slot, 285);
        // Keeps frame lines starting with "tooltip" and cuts out the text after the first quote,
        // minus the last character; a line ending "…\"abc\"" gives abc.
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("tooltip"))
                .map(l -> l.substring(l.indexOf('"') + 1, l.length() - 1)).toList();
    }

    @Test
    void hoveringGearCharmsAndScrollsShowsWhatTheyDo() {
        // The ring carries one power charm in its sockets, which the tooltip shows as sockets(1,
        // 3) with the charm's effect line.
        ItemStack ring = CharmItem.socket(new ItemStack(RING_OF_SUSPENSION.get()), new ItemStack(CHARM_POWER.get()));
        ItemStack scroll = SpellScrollItem.of(RecipeRegistry.resolve(new SpellFormula(2, 0, 0, 0, 1, 0, 0)));
        HOST.player.getInventory().setItem(0, ring);
        HOST.player.getInventory().setItem(1, new ItemStack(CHARM_LEECH.get()));
        HOST.player.getInventory().setItem(2, scroll);
        HOST.player.getInventory().setItem(3, new ItemStack(WORLD_ROOTS.get()));
        HOST.line("key.magicka.loadout");
        assertEquals(List.of("gear.magicka.ring_of_suspension", "gear.magicka.kind.ring · gear.magicka.grade.rare",
                "+20% book.magicka.stat.construction", "gear.magicka.replaces(Stone Wall)", "gear.magicka.ring_of_suspension.desc",
                "charm.magicka.sockets(1, 3)", " ◆ item.magicka.charm_power: charm.magicka.charm_power.effect"), tooltip(0));
        assertEquals(List.of("item.magicka.charm_leech", "charm.magicka.charm_leech.effect", "charm.magicka.hint"), tooltip(1));
        assertEquals(List.of("item.magicka.spell_scroll.named(Napalm)", "scroll.magicka.hint"), tooltip(2));
        assertEquals(List.of("gear.magicka.world_roots", "gear.magicka.kind.trinket · gear.magicka.grade.rare",
                "+10% book.magicka.stat.earth", "+15% book.magicka.stat.construction", "gear.magicka.world_roots.effect",
                "gear.magicka.world_roots.desc"), tooltip(3));
        // The screen is closed before the scroll is put in hand and used.
        HOST.line("key.keyboard.escape");

        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, scroll.copy());
        // Using the scroll from the main hand turns its tooltip line from the hint into
        // "scroll.magicka.known".
        HOST.line("key.use");
        HOST.line("key.magicka.loadout");
        assertEquals(List.of("item.magicka.spell_scroll.named(Napalm)", "scroll.magicka.known"), tooltip(2));
        HOST.line("key.keyboard.escape");
    }
}

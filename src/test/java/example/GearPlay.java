package example;

import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicPotions;
import com.zenremex.magicka.PotionBelt;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/** What the gear and potion tests do as the player. */
final class GearPlay {
    static void keys(Host host, String... lines) {
        for (String line : lines) {
            host.line(line);
        }
    }

    /** Arms magic if it is off, types the elements and casts directed; waits when told. */
    static void cast(Host host, int wait, String... elements) {
        if (!MagicNetwork.clientState.enabled()) {
            host.line("key.magicka.toggle");
        }
        for (String element : elements) {
            host.line("key.magicka." + element);
        }
        // "wait N" runs N ticks after the directed cast.
        keys(host, "key.magicka.directed", "wait " + wait);
    }

    /** Puts the stacks in the hotbar and shift-clicks each into the loadout on its screen. */
    static void equip(Host host, ItemStack... stacks) {
        for (int i = 0; i < stacks.length; i++) {
            host.player.getInventory().setItem(i, stacks[i]);
        }
        keys(host, "key.magicka.loadout", "+key.keyboard.left.shift");
        for (int i = 0; i < stacks.length; i++) {
            // Shift is held, so each click moves hotbar slot i, 18 pixels right of the one before,
            // into its loadout slot.
            host.mc.clickAt(247 + 18 * i, 285, 0);
        }
        keys(host, "-key.keyboard.left.shift", "key.keyboard.escape");
    }

    /** Setup: the loadout holds just these, each in the first free slot that takes it. */
    static void wear(Host host, ItemStack... stacks) {
        // Every slot is emptied first so gear from an earlier test cannot linger.
        MagicGear.Loadout loadout = new MagicGear.Loadout(host.player);
        for (int i = 0; i < MagicGear.MENU_SIZE; i++) {
            loadout.setItem(i, ItemStack.EMPTY);
        }
        for (ItemStack stack : stacks) {
            for (int i = 0; i < MagicGear.MENU_SIZE; i++) {
                // Indices below SLOTS use their gear slot's rule and the rest use the belt's.
                // Duplicates fill successive free slots, and a stack with no free slot is silently
                // left out.
                if (loadout.getItem(i).isEmpty() && (i < MagicGear.SLOTS ? MagicGear.Slot.values()[i].accepts(stack) : PotionBelt.accepts(stack))) {
                    loadout.setItem(i, stack);
                    break;
                }
            }
        }
    }

    static ItemStack potion(String name) {
        return PotionContents.createItemStack(Items.POTION, MagicPotions.ALL.get(name));
    }

    /** Clicks the open screen's widget whose message reads so. */
    static void click(Host host, String message) {
        // Matches the message exactly and takes the first such widget. The test fails if none
        // exists.
        AbstractWidget widget = (AbstractWidget) host.mc.gui.screen().children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals(message)).findFirst().orElseThrow();
        // Two pixels inside the widget's corner, so the click lands on it.
        host.mc.clickAt(widget.getX() + 2, widget.getY() + 2, 0);
    }
}

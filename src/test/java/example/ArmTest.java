/*
 * Checks arming and disarming the magic controls through key presses on the booted client. The
 * tests read the HUD frame to see whether the prepared panel shows, and check that while armed the
 * attack and use keys neither hit a mob nor read a scroll.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellScrollItem;
import com.zenremex.magicka.SpellScrolls;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ArmTest {
    private static final Host HOST = Host.boot();

    private static String hud() {
        // The whole frame joined line by line, used for contains checks and as the failure
        // message.
        return String.join("\n", HOST.mc.frame().lines());
    }

    /** The prepared panel's label, or null when the panel is hidden. */
    private static String panel() {
        // The 13 characters cut off are the "text 527,295 " prefix, leaving the quoted label.
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("text 527,295 ")).map(l -> l.substring(13))
                .findFirst().orElse(null);
    }

    @Test
    void toggleArmsAndInstantKeySwitchesTheMode() {
        HOST.line("key.magicka.fire");
        // A fire key pressed while disarmed must not open the panel.
        assertNull(panel(), "disarmed: the key adds nothing");
        HOST.line("key.magicka.toggle");
        // Toggling arms the panel, which shows the placeholder label while the formula is empty.
        assertEquals("\"hud.magicka.prepared\"", panel());
        HOST.line("key.magicka.fire");
        assertEquals("\"fire\"", panel());
        HOST.line("key.magicka.instant");
        // Instant mode is marked by the ⚡ glyph and announced in a chat message; pressing the key
        // again turns it off.
        assertTrue(hud().contains("⚡"), hud());
        assertEquals("hud.magicka.mode_instant", HOST.mc.player.messages.getLast().getString());
        HOST.line("key.magicka.instant");
        assertFalse(hud().contains("⚡"), hud());
        // Clearing and disarming leaves the next test with an empty, hidden panel.
        HOST.line("key.magicka.clear");
        HOST.line("key.magicka.toggle");
        assertNull(panel());
    }

    @Test
    void armedMagicHoldsBackAttackAndUse() {
        Zombie zombie = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        zombie.snapTo(0.5, 64, 2.5, 180, 0);
        zombie.setNoAi(true);
        HOST.player.level().addFreshEntity(zombie);
        Identifier scroll = Identifier.fromNamespaceAndPath("magicka", "arcane_elemental");
        // A scroll for the arcane_elemental recipe is held so that use would teach it.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, SpellScrollItem.of(RecipeRegistry.byId(scroll)));
        float health = zombie.getHealth();
        // While armed, attack and use must neither hurt the zombie two blocks ahead nor add the
        // scroll to the known spells.
        HOST.line("key.magicka.toggle");
        HOST.line("key.attack");
        HOST.line("key.use");
        assertEquals(health, zombie.getHealth());
        assertFalse(SpellScrolls.known(HOST.player).contains(scroll.toString()));
        // Once disarmed, the same two keys hit the zombie and read the scroll.
        HOST.line("key.magicka.toggle");
        HOST.line("key.attack");
        HOST.line("key.use");
        assertTrue(zombie.getHealth() < health);
        assertTrue(SpellScrolls.known(HOST.player).contains(scroll.toString()));
        // The hand is emptied and the zombie discarded because the host is shared with the other
        // tests.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        zombie.discard();
    }
}

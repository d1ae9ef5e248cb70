/*
 * Checks charms on gear: socketing them at the anvil and stripping them at the grindstone, driven
 * by posting the same events the game posts. It also checks how charm bonuses reach the client's
 * gear stats. GearPlay helpers equip the result and cast, to see a charm's effect in play.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.GearBonus;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStats;

import java.util.List;

import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.GrindstoneEvent;

import org.junit.jupiter.api.Test;

class CharmTest {
    private static final Host HOST = Host.boot();

    /** What the anvil offers for the two inputs, as the host posts it. */
    private static AnvilUpdateEvent anvil(ItemStack left, Item right) {
        // The right input is always a fresh one-item stack of the given item.
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, new ItemStack(right)));
    }

    /**
     * The stack the grindstone would give back for the two inputs, empty when it refuses.
     */
    private static ItemStack grindstone(ItemStack top, ItemStack bottom) {
        return NeoForge.EVENT_BUS.post(new GrindstoneEvent.OnPlaceItem(top, bottom)).getOutput();
    }

    @Test
    void homingCharmSocketedAtTheAnvilBendsFireBoltsUntilGroundOff() {
        AnvilUpdateEvent socketing = anvil(new ItemStack(WAND.get()), CHARM_HOMING.get());
        // Socketing the first charm costs 3 levels.
        assertEquals(3, socketing.getXpCost());
        ItemStack wand = socketing.getOutput();
        GearPlay.equip(HOST, wand.copy());
        // The zombie stands off the straight line of the cast, so only a homing bolt can hit it.
        Zombie aside = SpellBench.zombie(HOST, 3.5, 7.5);
        GearPlay.cast(HOST, 30, "fire", "fire");
        assertTrue(aside.getHealth() < 20, "the bolt homed in on the zombie off its line");
        aside.discard();

        // The grindstone with nothing in the other slot returns the wand without its charms.
        ItemStack stripped = grindstone(wand, ItemStack.EMPTY);
        assertEquals(List.of(), GearBonus.of(stripped).charms());
        // The wand is taken off again before the plain one goes on, so no charm bonus carries
        // over.
        GearPlay.wear(HOST);
        GearPlay.equip(HOST, stripped);
        Zombie again = SpellBench.zombie(HOST, 3.5, 7.5);
        GearPlay.cast(HOST, 30, "fire", "fire");
        // The same bolt, uncharmed, must miss the zombie off its line.
        assertEquals(20, again.getHealth(), "a plain bolt flies straight past");
        again.discard();
        GearPlay.wear(HOST);
    }

    @Test
    void socketsFollowTheGradeAndRefuseDoublesAndNonCharms() {
        ItemStack kit = anvil(new ItemStack(CAMP_KIT.get()), CHARM_POWER.get()).getOutput();
        // A second charm on the common camp kit is refused, since it has one socket.
        assertTrue(anvil(kit, CHARM_SWIFT.get()).getOutput().isEmpty(), "a common item has one socket");
        ItemStack orb = anvil(new ItemStack(ARCANE_ORB.get()), CHARM_POWER.get()).getOutput();
        // The orb refuses a charm it already holds, and also an item that is no charm.
        assertTrue(anvil(orb, CHARM_POWER.get()).getOutput().isEmpty(), "the same charm twice");
        assertTrue(anvil(orb, WAND.get()).getOutput().isEmpty(), "not a charm");
        AnvilUpdateEvent second = anvil(orb, CHARM_SWIFT.get());
        // The cost grows by 2 for each charm already socketed, so 3 plus 2 gives 5.
        assertEquals(5, second.getXpCost(), "3 plus 2 per charm already in");
        ItemStack full = anvil(second.getOutput(), CHARM_REACH.get()).getOutput();
        assertEquals(3, GearBonus.of(full).charms().size(), "a rare item has three");
        // With an item in the other grindstone slot there is no output, and a wand with no charms
        // gives nothing either.
        assertTrue(grindstone(full, new ItemStack(WAND.get())).isEmpty(), "the grindstone strips one item alone");
        assertTrue(grindstone(new ItemStack(WAND.get()), ItemStack.EMPTY).isEmpty(), "nothing to strip");

        GearPlay.wear(HOST, full);
        // The client's synced gear stats, indexed by stat ordinal.
        int[] gear = MagicNetwork.clientGear;
        // Damage is the orb's own -15 plus 8 from the power charm, giving -7.
        assertEquals(-15 + 8, gear[MagicStats.Stat.DAMAGE.ordinal()], "the orb's own -15 plus the power charm");
        assertEquals(8, gear[MagicStats.Stat.CAST_SPEED.ordinal()]);
        assertEquals(35 + 10, gear[MagicStats.Stat.AREA.ordinal()]);
        // Called with no item, so the test leaves nothing equipped.
        GearPlay.wear(HOST);
    }
}

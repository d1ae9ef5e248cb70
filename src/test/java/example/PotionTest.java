/*
 * Checks the potion features through the shared host: effect bonuses read back from the client
 * gear array, elemental wards that reduce damage, and the potion belt worn through GearPlay and
 * drunk with its keys. DAMAGE and CAST_SPEED are stat enum ordinals used as indexes into
 * MagicNetwork.clientGear. Tests remove their effects at the end, because PLAYER and its effects
 * carry into the next test.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.CastingServer;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicPotions;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.PotionBelt;
import com.zenremex.magicka.client.PotionWheelScreen;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PotionTest {
    private static final Host HOST = Host.boot();
    private static final ServerPlayer PLAYER = HOST.player;
    /**
     * Ordinals index the client gear array, so these follow any reordering of the stat enum.
     */
    private static final int DAMAGE = MagicStats.Stat.DAMAGE.ordinal();
    private static final int CAST_SPEED = MagicStats.Stat.CAST_SPEED.ordinal();

    private static boolean ward(Element element) {
        return PLAYER.hasEffect(MagicPotions.WARDS.get(element));
    }

    @Test
    void spellFocusAndSwiftCastingMakeCastsStrongerAndFaster() {
        GearPlay.cast(HOST, 0, "fire", "fire");
        // The wind-up total of a plain fire cast, taken before any potion, is the baseline for
        // comparing cast speed.
        int windup = MagicNetwork.clientState.total();
        HOST.tick(30);
        GearPlay.wear(HOST, GearPlay.potion("spell_focus"), GearPlay.potion("swift_casting"));
        GearPlay.keys(HOST, "key.magicka.potion_1", "wait 12", "key.magicka.potion_2", "wait 13");
        assertEquals(20, MagicNetwork.clientGear[DAMAGE]);
        assertEquals(25, MagicNetwork.clientGear[CAST_SPEED]);
        Zombie zombie = SpellBench.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, 0, "fire", "fire");
        // A wind-up total below the baseline shows swift casting at work.
        assertTrue(MagicNetwork.clientState.total() < windup, MagicNetwork.clientState.total() + " vs " + windup);
        HOST.tick(30);
        assertEquals(14, zombie.getHealth(), "5 damage with spell focus is 6");
        PLAYER.removeAllEffects();
        HOST.tick(1);
        assertEquals(0, MagicNetwork.clientGear[DAMAGE], "a removed potion takes its bonus along");
        // The zombie is discarded so it does not stand in the way of later tests at this spot.
        zombie.discard();
    }

    @Test
    void wardsCutOnlyTheirElementAndStrongerOrEndedPotionsCount() {
        PLAYER.addEffect(new MobEffectInstance(MagicPotions.WARDS.get(Element.COLD), 100));
        // The cold ward turns 10 cold damage into 6, a 40% cut, while 10 fire damage passes
        // through unchanged.
        assertEquals(6.0F, MagicPotions.ward(PLAYER, Element.COLD, 10));
        assertEquals(10.0F, MagicPotions.ward(PLAYER, Element.FIRE, 10));
        // Amplifier 1 is level II and lasts 3 ticks. It is present after 1 tick and gone after 5
        // more.
        PLAYER.addEffect(new MobEffectInstance(MagicPotions.SWIFT_CASTING, 3, 1));
        HOST.tick(1);
        assertEquals(50, MagicNetwork.clientGear[CAST_SPEED], "level II gives two steps");
        HOST.tick(5);
        assertEquals(0, MagicNetwork.clientGear[CAST_SPEED], "an expired potion is dropped");
        PLAYER.removeAllEffects();
    }

    @Test
    void beltTapDrinksTheSelectedSlotAndAHoldPicksAnotherOnTheWheel() {
        GearPlay.wear(HOST, GearPlay.potion("fire_ward"), GearPlay.potion("cold_ward"), GearPlay.potion("death_ward"));
        // The first belt key drinks the first worn potion, the fire ward.
        GearPlay.keys(HOST, "key.magicka.potion_1", "wait 12");
        assertTrue(ward(Element.FIRE));
        assertTrue(PotionBelt.client().get(0).isEmpty(), "the client's belt lost the potion");
        // Drinking leaves a glass bottle somewhere in the 36 main inventory slots.
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> PLAYER.getInventory().getItem(i).is(Items.GLASS_BOTTLE)));

        // The "+" line holds the key down, and after 6 ticks the hold has opened the wheel screen
        // instead of drinking.
        GearPlay.keys(HOST, "+key.magicka.potion_2", "wait 6");
        assertInstanceOf(PotionWheelScreen.class, HOST.mc.gui.screen());
        // Moves the mouse over a wheel entry. The frame must show the key label and a potion icon
        // at the expected screen positions.
        HOST.mc.moveMouse(360, 203);
        List<String> drawn = HOST.mc.frame().lines();
        assertTrue(drawn.contains("text 283,177 \"key.magicka.potion_2\"") && drawn.contains("item 352,195 minecraft:potion"), drawn.toString());
        HOST.line("-key.magicka.potion_2");
        assertEquals(2, PotionBelt.clientSelected(1), "letting go picks the slot under the mouse");
        GearPlay.keys(HOST, "key.magicka.potion_2", "wait 12");
        assertTrue(ward(Element.DEATH));
        PLAYER.removeAllEffects();
        // Puts belt key 2's selection back on slot 1 for later tests.
        PotionBelt.select(PLAYER, 1, 1);
    }

    @Test
    void beltDrinkingNeedsAPotionClearsTheBoardAndTakesOneAtATime() {
        // Wearing nothing leaves the belt empty, so the first key press gives the empty-belt
        // message.
        GearPlay.wear(HOST);
        GearPlay.keys(HOST, "key.magicka.potion_1");
        assertEquals("belt.magicka.empty", PLAYER.messages.getLast().getString());
        GearPlay.wear(HOST, GearPlay.potion("fire_ward"), GearPlay.potion("cold_ward"));
        // Casting is turned on only when it is off, because the toggle key flips it.
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        GearPlay.keys(HOST, "key.magicka.fire", "key.magicka.potion_1", "key.magicka.potion_2", "wait 12");
        assertTrue(CastingServer.prepared(PLAYER).elements().isEmpty(), "drinking clears the formula");
        assertTrue(ward(Element.FIRE));
        assertFalse(ward(Element.COLD), "the second tap came while drinking");
        PLAYER.removeAllEffects();
    }
}

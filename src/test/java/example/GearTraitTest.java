/*
 * Tests gear hooks that act on damage, ticks, kills, healing, statuses and blocked effects. Items
 * are worn through GearPlay, and the checks read health, statuses and MagicGear's hook methods.
 * lost sets the player to 20 health, deals 4 of a given damage and returns what was taken, so any
 * result other than 4 shows a worn modifier. Each test empties the loadout before it ends; the
 * last also restores absorption and health.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GearTraitTest {
    private static final Host HOST = Host.boot();
    private static final ServerPlayer PLAYER = HOST.player;

    private static float lost(DamageSource source) {
        PLAYER.setHealth(20);
        PLAYER.hurtServer(PLAYER.level(), source, 4);
        // Health lost from a start of 20. For example, 6 means the 4 damage was raised by half.
        return 20 - PLAYER.getHealth();
    }

    @Test
    void mirrorPrismEchoesACastAtHalfPower() {
        GearPlay.equip(HOST, new ItemStack(MIRROR_PRISM.get()));
        Zombie zombie = SpellBench.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, 30, "fire", "fire");
        // Two fire hit for 5, taking the zombie from 20 to 15. The echo at half power takes 2.5
        // more, leaving 12.5.
        assertEquals(15, zombie.getHealth());
        HOST.tick(30);
        assertEquals(12.5, zombie.getHealth(), "the echo 25 ticks later");
        GearPlay.wear(HOST);
    }

    @Test
    void hurtAndTickHooksFrailAdaptAndRegenerate() {
        GearPlay.wear(HOST, new ItemStack(LIVING_ROBE.get()));
        // With the living robe, 4 fire damage becomes 6.
        assertEquals(6, lost(PLAYER.damageSources().onFire()), "fire frail");
        HOST.tick(60);
        assertTrue(MagicStatuses.has(PLAYER, MagicStatuses.Status.REGENERATING), "living regeneration");

        GearPlay.wear(HOST, new ItemStack(CHAMELEON_HIDE.get()));
        // The first magic hit takes the full 4. The second takes 2.8, 30% less, once the hide has
        // adapted, and ADAPT_BONUS then shows in the client's arcane stat.
        assertEquals(4, lost(PLAYER.damageSources().magic()));
        assertEquals(2.8, lost(PLAYER.damageSources().magic()), 1e-4, "adapted to arcane");
        assertEquals(MagicGear.ADAPT_BONUS, MagicNetwork.clientGear[MagicStats.Stat.ARCANE.ordinal()]);
        // A fire hit after that takes the full 4 again.
        assertEquals(4, lost(PLAYER.damageSources().onFire()), "a new element moves the adaptation");
        GearPlay.wear(HOST);
    }

    @Test
    void aKillQuickensTheNextCastOnly() {
        GearPlay.wear(HOST, new ItemStack(HUNTERS_MARK.get()));
        // At 1 health, the zombie dies to the first cast, which should quicken the next cast.
        SpellBench.zombie(HOST, 0.5, 4.5).setHealth(1);
        GearPlay.cast(HOST, 30, "fire", "fire");
        GearPlay.cast(HOST, 0, "fire", "fire");
        // The total of the cast started right after the kill. A third cast, 30 ticks later, must
        // show a larger total, and by then the quickening is spent.
        int quick = MagicNetwork.clientState.total();
        HOST.tick(30);
        GearPlay.cast(HOST, 0, "fire", "fire");
        assertTrue(quick < MagicNetwork.clientState.total(), quick + " vs " + MagicNetwork.clientState.total());
        assertFalse(MagicGear.quickened(PLAYER));
        // Lets the last cast run out before the loadout is emptied.
        HOST.tick(30);
        GearPlay.wear(HOST);
    }

    @Test
    void healStatusAndBlockHooks() {
        Zombie ally = SpellBench.zombie(HOST, 5.5, 0.5);
        GearPlay.wear(HOST, new ItemStack(GLASS_HEART.get()), new ItemStack(BLOOD_FOCUS.get()), new ItemStack(STONEHEART.get()),
                new ItemStack(MENDERS_VOW.get()));
        PLAYER.setHealth(PLAYER.getMaxHealth());
        // At full health, a self heal of 10 comes out as 15.
        assertEquals(15, MagicGear.heal(PLAYER, PLAYER, 10), "glass heart on oneself");
        // Healing another gives 16 and takes 3 health from the caster.
        assertEquals(16, MagicGear.heal(PLAYER, ally, 10), "blood focus on another");
        assertEquals(PLAYER.getMaxHealth() - 3, PLAYER.getHealth(), 1e-4, "costs the caster 3");
        PLAYER.setHealth(2);
        // At 2 health, the heal of 10 is doubled to 20 first, then scaled by the same half as the
        // self heal to give 30.
        assertEquals(30, MagicGear.heal(PLAYER, PLAYER, 10), "desperate mending doubles first");
        MagicGear.status(PLAYER, PLAYER, "stone_shell");
        // Applying stone_shell to oneself gives 4 absorption with the stoneheart worn.
        assertEquals(4, PLAYER.getAbsorptionAmount(), "stoneheart");
        GearPlay.wear(HOST, new ItemStack(INSULATED_SUIT.get()), new ItemStack(FROZEN_HEEL.get()));
        // With the insulated suit and frozen heel worn, charging and cooling are blocked on the
        // wearer; a positive temperature change is not.
        assertTrue(MagicGear.blocked(PLAYER, PLAYER, "add_charge", 1));
        assertTrue(MagicGear.blocked(PLAYER, PLAYER, "modify_temperature", -10));
        assertFalse(MagicGear.blocked(PLAYER, PLAYER, "modify_temperature", 10), "warming still applies");
        assertFalse(MagicGear.blocked(PLAYER, ally, "add_charge", 1), "wards guard their wearer only");
        GearPlay.wear(HOST);
        // Reset so later tests start with 20 health and no absorption.
        PLAYER.setAbsorptionAmount(0);
        PLAYER.setHealth(20);
    }
}

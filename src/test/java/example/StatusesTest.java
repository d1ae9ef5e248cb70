/*
 * Tests MagicStatuses on spawned mobs and on the player. It checks that freezing blocks walking
 * input, that each Status keeps its vanilla effect and health trend, and that each active status
 * reaches MagicNetwork.clientStatuses as one bit per ordinal. It also checks how temperature and
 * charge combine with wetness. Mobs go onto a grid driven by a shared counter, so no two spawns in
 * this class land on the same spot.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.MagicStatuses.Status;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class StatusesTest {
    private static final Host HOST = Host.boot();
    /**
     * Number of mobs spawned so far by any test in the class; it only grows, so each spawn takes
     * the next grid cell.
     */
    private static int spot;

    private static Mob mob(EntityType<? extends Mob> type) {
        Mob mob = type.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        // x uses spot before the post-increment and z uses it while incrementing, giving 20 cells
        // per row 2 blocks apart: spot 21 gives x = -20 + 2·1 = -18 and z = 10 + 2·1 = 12.
        mob.snapTo(-20 + 2 * (spot % 20), 64, 10 + 2 * (spot++ / 20), 0, 0);
        // With AI off the mob neither wanders off its cell nor attacks anything during the ticks
        // that follow.
        mob.setNoAi(true);
        HOST.player.level().addFreshEntity(mob);
        return mob;
    }

    @Test
    void frostNovaOnSelfFreezesThePlayerWhoCannotWalkUntilItThaws() {
        // Toggles casting, queues cold three times, casts on self, waits 20 ticks, then starts
        // holding forward while still frozen.
        for (String key : new String[] {"key.magicka.toggle", "key.magicka.cold", "key.magicka.cold", "key.magicka.cold",
                "key.magicka.self", "wait 20", "+key.forward"}) {
            HOST.line(key);
        }
        assertTrue(MagicStatuses.has(HOST.player, Status.FROZEN));
        // Forward is held, yet the movement input stays 0 while frozen; after the thaw below, the
        // same held key gives 1.
        assertEquals(0, HOST.mc.player.input.moveVector.y);
        HOST.line("wait 100");
        assertFalse(MagicStatuses.has(HOST.player, Status.FROZEN));
        assertEquals(1, HOST.mc.player.input.moveVector.y);
        // Releases forward so later tests do not begin with the key still held.
        HOST.line("-key.forward");
    }

    @Test
    void eachStatusKeepsItsEffectAndReachesTheClientUntilItEnds() {
        // A status missing from this map must leave the mob with no active vanilla effect at all,
        // not merely without one listed here.
        Map<Status, Holder<MobEffect>> effects = Map.of(Status.CHILLED, MobEffects.SLOWNESS, Status.FROZEN, MobEffects.SLOWNESS,
                Status.STUNNED, MobEffects.SLOWNESS, Status.ROOTED, MobEffects.SLOWNESS, Status.SHOCKED, MobEffects.WEAKNESS,
                Status.STONE_SHELL, MobEffects.RESISTANCE, Status.LEVITATING, MobEffects.LEVITATION,
                Status.SLOW_FALLING, MobEffects.SLOW_FALLING, Status.HASTE, MobEffects.SPEED, Status.OBSCURED, MobEffects.BLINDNESS);
        // Expected sign of the health change from 5. Statuses not listed must leave health at
        // exactly 5.
        Map<Status, Integer> health = Map.of(Status.BURNING, -1, Status.REGENERATING, 1, Status.ARCANE_UNSTABLE, -1, Status.WITHERING, -1);
        for (Status status : Status.values()) {
            Mob sheep = mob(EntityTypes.SHEEP);
            // Starting below full health lets a rise from regeneration show, as well as a fall
            // from damage.
            sheep.setHealth(5);
            // Duration 60: the check after 41 ticks falls inside it, and the one after 41 + 30 =
            // 71 ticks falls past it.
            MagicStatuses.apply(sheep, status, 60, 2);
            HOST.tick(41);
            assertTrue(MagicStatuses.has(sheep, status), status.name());
            // The mask is one bit per ordinal; for ordinal 3 it is 8, and that bit must be set in
            // the sheep's client entry.
            assertEquals(1 << status.ordinal(), MagicNetwork.clientStatuses.get(sheep.getId()) & 1 << status.ordinal(), status.name());
            assertEquals(effects.containsKey(status) ? Set.of(effects.get(status)) : Set.of(),
                    sheep.getActiveEffects().stream().map(MobEffectInstance::getEffect).collect(Collectors.toSet()), status.name());
            assertEquals((int) health.getOrDefault(status, 0), (int) Math.signum(sheep.getHealth() - 5), status.name());
            HOST.tick(30);
            assertFalse(MagicStatuses.has(sheep, status), status.name());
            // Once the last status ends, the whole entry for the sheep's id is gone from the
            // client map, not left at zero.
            assertNull(MagicNetwork.clientStatuses.get(sheep.getId()), status.name());
        }
        Mob skeleton = mob(EntityTypes.SKELETON);
        MagicStatuses.apply(skeleton, Status.WITHERING, 60, 2);
        HOST.tick(41);
        // The withering check expects no health loss on a skeleton after 41 ticks.
        assertEquals(skeleton.getMaxHealth(), skeleton.getHealth(), "the undead do not wither");
    }

    @Test
    void wetTargetsFreezeAndChargeFasterAndHeatDriesBeforeItBurns() {
        Mob zombie = mob(EntityTypes.ZOMBIE);
        MagicStatuses.apply(zombie, Status.WET, 100, 1);
        // The zombie is wet first, so a -40 temperature change leaves it both frozen and brittle
        // at once.
        MagicStatuses.temperature(zombie, -40);
        assertTrue(MagicStatuses.has(zombie, Status.FROZEN) && MagicStatuses.has(zombie, Status.BRITTLE));
        // On a wet target one charge of 20 only shocks; the second charge of 20 is what stuns.
        MagicStatuses.charge(zombie, 20);
        assertTrue(MagicStatuses.has(zombie, Status.SHOCKED) && !MagicStatuses.has(zombie, Status.STUNNED));
        MagicStatuses.charge(zombie, 20);
        assertTrue(MagicStatuses.has(zombie, Status.STUNNED));
        // The first +10 of heat dries the wet and thaws the frozen without setting fire; only the
        // second +10 ignites and adds BURNING.
        MagicStatuses.temperature(zombie, 10);
        assertFalse(MagicStatuses.has(zombie, Status.WET) || MagicStatuses.has(zombie, Status.FROZEN) || zombie.isOnFire());
        MagicStatuses.temperature(zombie, 10);
        assertTrue(MagicStatuses.has(zombie, Status.BURNING) && zombie.isOnFire());
    }

    @Test
    void rootedPlayersAndMobsStayPut() {
        Mob zombie = mob(EntityTypes.ZOMBIE);
        double x = zombie.getX();
        MagicStatuses.apply(zombie, Status.ROOTED, 40, 1);
        MagicStatuses.apply(HOST.player, Status.ROOTED, 40, 1);
        // The player is placed after being rooted; the asserts below expect x to stay at 0.5 on
        // both the server and the client player.
        HOST.player.snapTo(0.5, 64, 0.5, 0, 0);
        // Both get a push of 0.5 along x; being rooted, neither may move over the next 3 ticks.
        zombie.setDeltaMovement(0.5, 0, 0);
        HOST.player.setDeltaMovement(0.5, 0, 0);
        HOST.tick(3);
        assertEquals(x, zombie.getX());
        assertEquals(0.5, HOST.player.getX());
        assertEquals(0.5, HOST.mc.player.getX());
    }
}

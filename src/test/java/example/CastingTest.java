/*
 * Exercises the cast flow on one shared host with a fresh no-AI zombie 3 blocks ahead for each
 * test. The tests cover the wind-up delay, self-casting, instant mode, and what happens when the
 * incantation order is wrong.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicNetwork;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CastingTest {
    private static final Host HOST = Host.boot();
    /**
     * A new zombie is spawned before each test and discarded after it, so health comparisons
     * always start from full.
     */
    private Zombie zombie;

    private static void keys(String... lines) {
        for (String line : lines) {
            HOST.line(line);
        }
    }

    /** The prepared panel's label. */
    private static String panel() {
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("text 527,295 ")).map(l -> l.substring(13))
                .findFirst().orElse(null);
    }

    @BeforeEach
    void armedWithAZombieInFront() {
        // Arms only when disarmed, since the toggle key would otherwise disarm.
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        HOST.line("key.magicka.clear");
        zombie = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        zombie.snapTo(0.5, 64, 3.5, 180, 0);
        zombie.setNoAi(true);
        HOST.player.level().addFreshEntity(zombie);
    }

    @AfterEach
    void dropTheZombie() {
        zombie.discard();
        // The wait lets a running cast end so it cannot leak into the next test.
        HOST.line("wait 30");
    }

    @Test
    void directedCastWindsUpThenFiresAndEmptiesTheBoard() {
        float health = zombie.getHealth();
        keys("key.magicka.death", "key.magicka.directed");
        // Just after the directed key the spell is still winding up: no damage yet, and the panel
        // still shows the typed element.
        assertEquals(health, zombie.getHealth(), "still winding up");
        assertEquals("\"death\"", panel());
        // Five more ticks let it fire; the damage lands and the board resets to the empty
        // placeholder.
        HOST.line("wait 5");
        assertTrue(zombie.getHealth() < health);
        assertEquals("\"hud.magicka.prepared\"", panel());
    }

    @Test
    void selfCastTakesEffectOnTheCaster() {
        HOST.player.setHealth(10);
        // Two life presses cast on oneself must lift the caster above the 10 health set just
        // before.
        keys("key.magicka.life", "key.magicka.life", "key.magicka.self", "wait 12");
        assertTrue(HOST.player.getHealth() > 10, "health " + HOST.player.getHealth());
        assertEquals("\"hud.magicka.prepared\"", panel());
    }

    @Test
    void instantModeCastsAtOnce() {
        float health = zombie.getHealth();
        // Instant is switched on, used for one cast and switched off again, so no wait is needed
        // for the damage.
        keys("key.magicka.instant", "key.magicka.death", "key.magicka.directed", "key.magicka.instant");
        assertTrue(zombie.getHealth() < health);
    }

    @Test
    void incantationInTheWrongOrderCastsTheWeakerSpell() {
        // Fire, fire, arcane, fire ends in the message for a weaker spell, not the one those four
        // elements would make in another order.
        keys("key.magicka.fire", "key.magicka.fire", "key.magicka.arcane", "key.magicka.fire", "key.magicka.directed", "wait 35");
        assertEquals("magicka.legend.igni", HOST.player.messages.getLast().getString());
        // Fire three times then arcane breaks the incantation, and the message names the spell it
        // was meant to be.
        keys("key.magicka.fire", "key.magicka.fire", "key.magicka.fire", "key.magicka.arcane", "key.magicka.directed");
        assertEquals("hud.magicka.incantation_broken(Fire Fan)", HOST.player.messages.getLast().getString());
    }
}

/*
 * Checks the runtime limits: one caster cannot hold more runtimes than MAX_RUNTIME, and no cast
 * starts at all while 2048 runtimes run across all players. The config and any extra players are
 * restored in finally blocks, so later tests see the default cap of 32.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.SpellRuntime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class SpellCapTest {
    private static final Host HOST = Host.boot();

    @Test
    void aCasterHoldsNoMoreRuntimesThanTheConfigAllows() {
        at(HOST, -9.5, -20);
        List<Zombie> fan = new ArrayList<>();
        // Five zombies lie on an arc of radius 8 at -24 to 24 degrees, 12 degrees apart; for
        // example i = 1 gives x ≈ -7.84, z ≈ -11.47.
        for (int i = -2; i <= 2; i++) {
            double angle = Math.toRadians(12 * i);
            fan.add(zombie(HOST, -9.5 + 8 * Math.sin(angle), -19.3 + 8 * Math.cos(angle)));
        }
        // With the cap at 4, a triple-fire spread can hit only four of the five zombies.
        MagicConfig.MAX_RUNTIME.set(4);
        try {
            cast(HOST, "directed", 30, "fire", "fire", "fire");
        } finally {
            MagicConfig.MAX_RUNTIME.set(32);
        }
        assertEquals(4, fan.stream().filter(z -> z.getHealth() < 20).count());
    }

    @Test
    void noCastStartsWhileTwoThousandAndFortyEightRuntimesRun() {
        at(HOST, 10.5, -20);
        Zombie zombie = zombie(HOST, 10.5, -16);
        MagicConfig.MAX_RUNTIME.set(128);
        List<ServerPlayer> others = new ArrayList<>();
        try {
            for (int i = 0; i < 16; i++) {
                ServerPlayer other = new ServerPlayer(HOST.server, HOST.player.level(), "Other" + i);
                HOST.server.getPlayerList().placeNewPlayer(other);
                others.add(other);
                // Sixteen players each hold 128 no-op delays lasting 1200 ticks, which makes 2048
                // runtimes in all, all still running during the cast.
                for (int j = 0; j < 128; j++) SpellRuntime.delay(other, 1200, () -> {});
            }
            cast(HOST, "directed", 20, "fire");
            // The cast started no runtime, so the zombie keeps its full 20 health.
            assertEquals(20, zombie.getHealth());
        } finally {
            others.forEach(HOST.server.getPlayerList()::remove);
            MagicConfig.MAX_RUNTIME.set(32);
        }
        cast(HOST, "directed", 20, "fire");
        // Once the extra players are removed, the same single-fire cast lands and takes 3 health.
        assertEquals(17, zombie.getHealth());
    }
}

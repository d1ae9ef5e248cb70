/*
 * Smoke test for the full casting path: arm, type fire twice, cast directed and wait 40 ticks,
 * then expect the no-AI zombie 4 blocks ahead to have lost health.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class CastTest {
    @Test
    void twoFireCastDirectedHurtsTheMobInFront() {
        Host host = Host.boot();
        Zombie zombie = EntityTypes.ZOMBIE.create(host.player.level(), EntitySpawnReason.COMMAND);
        zombie.snapTo(0.5, 64, 4.5, 180, 0);
        zombie.setNoAi(true);
        host.player.level().addFreshEntity(zombie);
        float before = zombie.getHealth();
        // Each string is fed to the host as one input line; "wait 40" gives the cast time to
        // resolve before the assertion.
        for (String key : new String[] {"key.magicka.toggle", "key.magicka.fire", "key.magicka.fire", "key.magicka.directed", "wait 40"}) {
            host.line(key);
        }
        assertTrue(zombie.getHealth() < before, "health " + zombie.getHealth() + " of " + before);
    }
}

/*
 * Casts support spells with Cast.at on the shared Host and checks the blocks, light, status
 * effects and fire they leave behind. Each test casts at its own x column (-20, -12, -4, 10, 20,
 * 4), so results from one test do not fall inside another's counts.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SupportMagicTest {
    private static final Host HOST = Host.boot();

    @Test
    void lightWispPlacesALightWhereTheCasterAims() {
        // Fire and life, directed at column -20, must leave the mod's light block at (-20, 64, 2).
        Cast.at(HOST, -20, 30, "directed", 40, "fire", "life");
        var light = HOST.player.level().getBlockState(new BlockPos(-20, 64, 2));
        assertTrue(light.is(MagicBlocks.LIGHT.get()), light.toString());
        assertEquals(15, light.getLightEmission());
        // The box is the light's cell shrunk by 0.1 on each side; it must collide with nothing, so
        // the light does not block movement.
        assertTrue(HOST.player.level().noCollision(HOST.player, new AABB(-19.9, 64.1, 2.1, -19.1, 64.9, 2.9)));
    }

    @Test
    void pathRingAndGlowstone() {
        Cast.at(HOST, -12, 10, "directed", 40, "fire", "life", "arcane"); // path: a light every 6 blocks
        // The path cast must leave exactly two light blocks in column -12.
        assertEquals(2, Cast.blocks(HOST, MagicBlocks.LIGHT.get(), -12).size());
        Cast.at(HOST, -4, 45, "directed", 40, "fire", "earth", "arcane");
        var glow = Cast.blocks(HOST, MagicBlocks.GLOW.get(), -4);
        assertEquals(1, glow.size());
        assertEquals(15, HOST.player.level().getBlockState(glow.getFirst()).getLightEmission());
        Cast.at(HOST, 10, 0, "directed", 40, "fire", "earth", "life"); // ring of 8 at radius 5
        // This scans every stored block of the level at y 64 within 5 blocks of x 10 and z 0. The
        // count of 8 means the ring is the only thing placed in that square.
        assertEquals(8, HOST.player.level().getBlocks().keySet().stream()
                .filter(p -> Math.abs(p.getX() - 10) <= 5 && Math.abs(p.getZ()) <= 5 && p.getY() == 64).count());
    }

    @Test
    void revealingPulseMakesFoesGlowAndSwiftnessSpeedsTheCaster() {
        Zombie zombie = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        // Facing yaw 180 at x 20.5, the zombie stands in column 20, where the following directed
        // cast is aimed.
        zombie.snapTo(20.5, 64, 8.5, 180, 0);
        zombie.setNoAi(true);
        HOST.player.level().addFreshEntity(zombie);
        Cast.at(HOST, 20, 0, "directed", 40, "water", "arcane");
        assertTrue(zombie.hasEffect(MobEffects.GLOWING));
        Cast.at(HOST, 20, 0, "self", 40, "lightning", "life");
        // Amplifier 1 is the second level of Speed.
        assertEquals(1, HOST.player.getEffect(MobEffects.SPEED).getAmplifier());
    }

    @Test
    void dousePutsOutFireAndBurning() {
        // Flag 3 is the usual setBlock flags: a block update plus a send to clients.
        HOST.player.level().setBlock(new BlockPos(4, 64, 3), Blocks.FIRE.defaultBlockState(), 3);
        HOST.player.igniteForSeconds(10);
        Cast.at(HOST, 4, 20, "directed", 40, "water", "water");
        assertTrue(HOST.player.level().getBlockState(new BlockPos(4, 64, 3)).isAir());
        // Both the vanilla fire ticks and the mod's BURNING status must be gone after the douse.
        assertFalse(HOST.player.isOnFire() || MagicStatuses.has(HOST.player, MagicStatuses.Status.BURNING));
    }
}

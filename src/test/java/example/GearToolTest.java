/*
 * Exercises the usable gear tools. use snaps the player to a fixed spot with the given pitch,
 * stops their motion, puts the tool in the main hand and presses use. blocks counts a block type
 * in a box around the origin. The tests check placed blocks, statuses on the player and on zombies
 * at set distances, cooldowns and upward motion.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GearToolTest {
    private static final Host HOST = Host.boot();
    private static final ServerPlayer PLAYER = HOST.player;

    private static void use(Item tool, float pitch) {
        PLAYER.snapTo(0.5, 64, 0.5, 0, pitch);
        // Clears leftover velocity, such as a launch from an earlier use, before the next use.
        PLAYER.setDeltaMovement(Vec3.ZERO);
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool));
        HOST.line("key.use");
    }

    private static int blocks(Block block) {
        int found = 0;
        // x and z run from -8 to 8 and y from 62 to 70, so 17 × 9 × 17 = 2601 positions are
        // scanned.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, 62, -8), new BlockPos(8, 70, 8))) {
            found += PLAYER.level().getBlockState(pos).is(block) ? 1 : 0;
        }
        return found;
    }

    @Test
    void campKitRingsTheCampWithLightsAndRegeneratesEveryoneNear() {
        Zombie near = SpellBench.zombie(HOST, 4.5, 0.5);
        Zombie far = SpellBench.zombie(HOST, 12.5, 0.5);
        use(CAMP_KIT.get(), 0);
        // The camp kit places exactly six lights within the scanned box.
        assertEquals(6, blocks(MagicBlocks.LIGHT.get()));
        assertTrue(MagicStatuses.has(PLAYER, MagicStatuses.Status.REGENERATING));
        // The zombie 4 blocks away must be regenerating, while the one 12 blocks away must not.
        assertTrue(MagicStatuses.has(near, MagicStatuses.Status.REGENERATING));
        assertFalse(MagicStatuses.has(far, MagicStatuses.Status.REGENERATING));
        // The cooldown is checked on the stack still held in the main hand.
        assertTrue(PLAYER.getCooldowns().isOnCooldown(PLAYER.getMainHandItem()));
        // Discarded so later tests in the same level don't meet these zombies.
        near.discard();
        far.discard();
    }

    @Test
    void beaconLauncherAndScannerEachDoTheirPart() {
        // Pitch 45 looks down, so the first use places one glow block on the ground ahead.
        use(EXPEDITION_BEACON.get(), 45);
        assertEquals(1, blocks(MagicBlocks.GLOW.get()), "glowstone where the player looks");
        // Used again at once, the beacon is on cooldown and the count stays 1. After 60 ticks, a
        // third use adds the second block.
        use(EXPEDITION_BEACON.get(), 30);
        assertEquals(1, blocks(MagicBlocks.GLOW.get()), "nothing while the beacon cools down");
        HOST.tick(60);
        use(EXPEDITION_BEACON.get(), 30);
        assertEquals(2, blocks(MagicBlocks.GLOW.get()), "a second glowstone once it has cooled down");

        use(ROPE_LAUNCHER.get(), 0);
        // Accepts either state: already above the start height of 64, or still moving upward.
        assertTrue(PLAYER.getY() > 64 || PLAYER.getDeltaMovement().y > 0, "launched");
        assertTrue(MagicStatuses.has(PLAYER, MagicStatuses.Status.SLOW_FALLING));

        Zombie near = SpellBench.zombie(HOST, 0.5, 20.5);
        use(SURVEY_SCANNER.get(), 0);
        // A zombie 20 blocks away must be glowing after the scan.
        assertTrue(near.hasEffect(MobEffects.GLOWING), "revealed within 28 blocks");
        near.discard();
    }
}

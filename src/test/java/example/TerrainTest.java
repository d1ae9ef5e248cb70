/*
 * Tests how spells change terrain by counting stone with Cast.blocks in a column before and after
 * a cast. It also checks the guards that keep ground intact: the TERRAIN_DAMAGE config, the
 * WorldMagic.PROTECTED set, and cancelled block events. A static flag, read by two listeners on
 * the NeoForge bus, cancels every block break and every entity block place while it is true.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.WorldMagic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.Test;

class TerrainTest {
    private static final Host HOST = Host.boot();
    /**
     * Read by the listeners from the static block; a test that sets it must clear it again, or
     * every later break and place is vetoed.
     */
    private static boolean cancel;

    static {
        // Registered once for the whole run; while cancel is false these listeners call
        // setCanceled(false) and let events through.
        NeoForge.EVENT_BUS.addListener(BreakBlockEvent.class, e -> e.setCanceled(cancel));
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, e -> e.setCanceled(cancel));
    }

    /**
     * Number of stone blocks that Cast.blocks reports for column x; the tests compare it before
     * and after a cast.
     */
    private static int floor(int x) {
        return Cast.blocks(HOST, Blocks.STONE, x).size();
    }

    private static void put(int x, int y, int z, Block block) {
        // Flag 3 is the usual setBlock flags: a block update plus a send to clients.
        HOST.player.level().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    @Test
    void stickyBombBlastsAHoleInTheFloor() {
        int before = floor(-20);
        Cast.at(HOST, -20, 40, "directed", 60, "fire", "lightning", "earth");
        // One sticky bomb must remove exactly three stone blocks from column -20.
        assertEquals(before - 3, floor(-20));
    }

    @Test
    void terrainDamageOffProtectedBlocksAndVetoesKeepTheGround() {
        // The same bomb is cast three times, once under each guard. Afterwards column -12 must
        // hold one stone fewer than at the start, the dirt must still be there, and no EARTH block
        // may exist.
        int before = floor(-12);
        MagicConfig.TERRAIN_DAMAGE.set(false);
        Cast.at(HOST, -12, 40, "directed", 60, "fire", "lightning", "earth");
        // The config goes back on right after the first cast, so the later casts in this test test
        // only one guard each.
        MagicConfig.TERRAIN_DAMAGE.set(true);
        WorldMagic.PROTECTED.add(Blocks.STONE);
        Cast.at(HOST, -12, 40, "directed", 60, "fire", "lightning", "earth");
        WorldMagic.PROTECTED.remove(Blocks.STONE);
        put(-12, 63, 3, Blocks.DIRT);
        cancel = true;
        Cast.at(HOST, -12, 40, "directed", 60, "fire", "lightning", "earth");
        // With cancel still true, the growth cast and the stair cast both run while every place
        // event is vetoed.
        Cast.at(HOST, -12, 30, "directed", 40, "earth", "life"); // grow: the place event is vetoed
        Cast.at(HOST, -12, 20, "directed", 60, "earth", "earth", "earth", "arcane"); // stair
        cancel = false;
        assertEquals(before - 1, floor(-12));
        assertTrue(HOST.player.level().getBlockState(new BlockPos(-12, 63, 3)).is(Blocks.DIRT));
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.EARTH.get(), -12).size());
    }

    @Test
    void earthquakeHeavesTheSurface() {
        // UNLOCK_ALL is on only for the five-earth cast and is switched off right after it.
        MagicConfig.UNLOCK_ALL.set(true);
        int before = floor(12);
        Cast.at(HOST, 12, 0, "directed", 60, "earth", "earth", "earth", "earth", "earth");
        MagicConfig.UNLOCK_ALL.set(false);
        // The box spans x and z from -20 to 40 and y from 0 to 300, so it counts every falling
        // block near the test area, expecting 24.
        var clods = HOST.player.level().getEntitiesOfClass(FallingBlockEntity.class, new AABB(-20, 0, -20, 40, 300, 40));
        assertEquals(24, clods.size());
        assertTrue(floor(12) < before, "floor " + floor(12));
    }

    @Test
    void brittleBlocksCostHalfToDestroy() {
        Vec3 center = new Vec3(4.5, 63.5, 10.5);
        int before = floor(4);
        WorldMagic.brittle(HOST.player, center, 2);
        // brittle and destroy use the same center; the assert expects 4 stone gone from column 4.
        WorldMagic.destroy(HOST.player, center, 2, 2);
        assertEquals(before - 4, floor(4));
    }

    @Test
    void verdantGrowthGrassesDirtAndRipensCrops() {
        put(-4, 63, 3, Blocks.DIRT);
        put(-3, 64, 3, Blocks.WHEAT);
        Cast.at(HOST, -4, 30, "directed", 40, "earth", "life");
        assertTrue(HOST.player.level().getBlockState(new BlockPos(-4, 63, 3)).is(Blocks.GRASS_BLOCK));
        // Wheat placed with its default state starts at age 0, so one growth cast must raise it to
        // 2.
        assertEquals(2, ((CropBlock) Blocks.WHEAT).getAge(HOST.player.level().getBlockState(new BlockPos(-3, 64, 3))));
    }

    @Test
    void fireMeltsIceAndBurnsRoots() {
        put(19, 64, 3, MagicBlocks.ICE.get());
        // Builds a column of six roots, from y 64 to 69, at x 21.
        for (int y = 64; y < 70; y++) put(21, y, 3, MagicBlocks.ROOT.get());
        Cast.at(HOST, 20, 30, "directed", 60, "fire", "fire", "earth");
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.ICE.get(), 20).size());
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.ROOT.get(), 20).size());
    }

    @Test
    void coldFreezesWater() {
        // The water at (4, 64, 3) must become the mod's ice block, not vanilla ice.
        put(4, 64, 3, Blocks.WATER);
        Cast.at(HOST, 4, 30, "directed", 60, "water", "cold");
        assertTrue(HOST.player.level().getBlockState(new BlockPos(4, 64, 3)).is(MagicBlocks.ICE.get()));
    }
}

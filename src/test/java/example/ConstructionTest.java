/*
 * Casts construction spells on the one booted Host and counts the magic blocks they leave.
 * Cast.blocks filters by an x coordinate, and each test works in a lane at its own x so its blocks
 * stay apart in the shared level. The tests check when and where a pillar is built, a pillar at
 * the world's bottom floor, the material and count for each element combination, a floating
 * platform, a coil that hurts a zombie, the configured block cap, and the outline render of a
 * prepared construction.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicNetwork;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.junit.jupiter.api.Test;

class ConstructionTest {
    private static final Host HOST = Host.boot();

    @Test
    void earthPillarRisesWhereTheCasterAimsPieceByPiece() {
        // The pillar is read right after the cast returns and again 40 ticks later. A first count
        // strictly between 0 and 8 shows that it grows piece by piece rather than all at once.
        Cast.at(HOST, -20, 20, "directed", 20, "earth", "earth", "earth");
        int early = Cast.blocks(HOST, MagicBlocks.EARTH.get(), -20).size();
        HOST.tick(40);
        var pillar = Cast.blocks(HOST, MagicBlocks.EARTH.get(), -20);
        assertTrue(early > 0 && early < 8, "placed early " + early);
        assertEquals(8, pillar.size());
        // All eight pieces stand in one column at x -20, z 4, from y 64 up to 71.
        assertTrue(pillar.stream().allMatch(p -> p.getX() == -20 && p.getZ() == 4 && p.getY() >= 64 && p.getY() < 72), pillar.toString());
        assertEquals(64, HOST.player.getY(), "with no one aimed at, the caster stays on the ground");
        // The client-side construction tracker must agree with the server on the eight pieces
        // placed.
        assertEquals(8, MagicNetwork.clientConstruction.placed());
    }

    @Test
    void aPillarAimedAtTheWorldsBottomFloorRisesThere() {
        // Stone from z -2 to 6 at y -64 gives the pillar a floor at the very bottom of the world.
        for (int z = -2; z <= 6; z++) {
            HOST.player.level().setBlock(new BlockPos(30, -64, z), Blocks.STONE.defaultBlockState(), 3);
        }
        Cast.type(HOST, 30, 60, "earth", "earth", "earth");
        // Puts the caster on that floor, pitched 60 down, before the directed key is pressed.
        HOST.player.snapTo(30.5, -63, 0.5, 0, 60);
        HOST.line("key.magicka.directed");
        HOST.line("wait 60");
        // All eight pieces must lie below y 0, next to the floor where the caster aimed.
        assertEquals(8, Cast.blocks(HOST, MagicBlocks.EARTH.get(), 30).stream().filter(p -> p.getY() < 0).count());
    }

    @Test
    void eachShapeAndStartBuildsItsMaterial() {
        // Each row holds the cast mode, the expected block, the expected count (-1 means any
        // non-empty result) and the space-separated elements.
        Object[][] casts = {
                {"directed", MagicBlocks.ICE, 16, "water cold cold"}, // bridge, budget 20 held to maxConstructionBlocks
                {"directed", MagicBlocks.EARTH, 12, "earth earth earth arcane"}, // stair
                {"directed", MagicBlocks.ROOT, 12, "earth life life"}, // ramp
                {"directed", MagicBlocks.ICE, -1, "cold cold earth earth"}, // spike, of random length
                {"directed", MagicBlocks.ROOT, 8, "earth earth life"}, // growth
                {"directed", MagicBlocks.EARTH, 8, "earth earth arcane"}, // wall template
                {"self", MagicBlocks.EARTH, 8, "earth earth arcane"}, // self-mode construct
                {"directed", MagicBlocks.ICE, 3, "cold cold arcane"}, // summoned anchor
                {"directed", MagicBlocks.EARTH, 16, "earth earth death"}}; // create_construction, redoubt template
        for (Object[] cast : casts) {
            // Every row casts in the same lane at x -6.
            Cast.at(HOST, -6, 20, (String) cast[0], 90, ((String) cast[3]).split(" "));
            var built = Cast.blocks(HOST, ((DeferredBlock<?>) cast[1]).get(), -6);
            int expected = (int) cast[2];
            assertTrue(expected < 0 ? !built.isEmpty() : built.size() == expected, cast[3] + " built " + built.size());
            // Clears the lane so the next row's count starts from zero.
            built.forEach(p -> HOST.player.level().removeBlock(p, false));
        }
    }

    @Test
    void floatingPlatformHangsInTheAir() {
        Cast.at(HOST, 20, -20, "directed", 60, "earth", "arcane", "arcane");
        // Every arcane block in the level is counted, not just the blocks in one lane.
        var platform = HOST.player.level().getBlocks().entrySet().stream()
                .filter(e -> e.getValue().is(MagicBlocks.ARCANE.get())).map(e -> e.getKey()).toList();
        assertEquals(9, platform.size());
        // Every piece sits above y 70, clear of the ground the caster stands on at 64.
        assertTrue(platform.stream().allMatch(p -> p.getY() > 70), platform.toString());
    }

    @Test
    void teslaCoilArcsAtANearbyFoe() {
        Zombie zombie = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        zombie.snapTo(8.5, 64, 6.5, 180, 0);
        // With no AI the zombie stays where it was placed, within reach of the coil.
        zombie.setNoAi(true);
        HOST.player.level().addFreshEntity(zombie);
        float before = zombie.getHealth();
        Cast.at(HOST, 8, 20, "directed", 120, "lightning", "lightning", "earth", "earth");
        // The coil is built as three copper blocks plus one coil block.
        assertEquals(3, Cast.blocks(HOST, MagicBlocks.COPPER.get(), 8).size());
        assertEquals(1, Cast.blocks(HOST, MagicBlocks.COIL.get(), 8).size());
        assertTrue(zombie.getHealth() < before, "health " + zombie.getHealth());
    }

    @Test
    void maxConstructionBlocksCapsTheBudget() {
        // The cap is lowered only around this cast, and finally sets it back to 16 even if the
        // cast throws, so later tests keep that budget.
        MagicConfig.MAX_BLOCKS.set(4);
        try {
            Cast.at(HOST, 14, 20, "directed", 60, "water", "cold", "cold");
        } finally {
            MagicConfig.MAX_BLOCKS.set(16);
        }
        // The water-cold-cold bridge, which builds 16 blocks in
        // eachShapeAndStartBuildsItsMaterial, stops at 4 here.
        assertEquals(4, Cast.blocks(HOST, MagicBlocks.ICE.get(), 14).size());
    }

    @Test
    void preparedConstructionShowsOutlinesOfTheNextPieces() {
        Cast.at(HOST, 2, 0, "directed", 60, "earth", "earth", "earth");
        // Types the same elements again without casting, so a construction is prepared when the
        // frame is drawn.
        Cast.type(HOST, 2, 0, "earth", "earth", "earth");
        // Draws one frame, so the level pass holds the outline submissions that are checked below.
        HOST.mc.frame();
        // Clears the prepared elements after the frame. Each edge is a line of two vertices, so
        // three boxes give 3 × 12 × 2 = 72.
        HOST.line("key.magicka.clear");
        // three boxes of twelve edges
        assertTrue(HOST.mc.lastLevelPass().submissions().contains("geometry " + RenderTypes.lines() + " vertices=72"),
                HOST.mc.lastLevelPass().submissions().toString());
    }
}

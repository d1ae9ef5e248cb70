/*
 * Exercises the magic construction blocks through one booted Host. Spells cast with Cast.at leave
 * blocks that Cast.blocks counts along one x column, and MagicConstructionManager tracks them as
 * structures. Tests change MagicConfig values around casts and set them back afterwards, because
 * the config and the world are static state shared by every test in the class. Different x columns
 * keep each test's blocks apart. HOST.tick moves time forward, which gives lifetimes, collapse and
 * repair a chance to run.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicConstructionManager;
import com.zenremex.magicka.WorldMagic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MagicBlockTest {
    /**
     * One booted host serves every test in the class, so blocks, structures and config changes
     * carry over from test to test.
     */
    private static final Host HOST = Host.boot();

    @Test
    void iceBridgeMeltsAwayWhenItsLifetimeEnds() {
        // The ice lifetime is 60 for this one cast only and goes back to 600 before any ticking.
        // The bridge still melts after 60 ticks, which shows the blocks keep the lifetime they
        // were cast with.
        MagicConfig.ICE_LIFE.set(60);
        Cast.at(HOST, -20, 20, "directed", 70, "water", "cold", "cold");
        MagicConfig.ICE_LIFE.set(600);
        assertEquals(16, Cast.blocks(HOST, MagicBlocks.ICE.get(), -20).size());
        var manager = MagicConstructionManager.get(HOST.player.level());
        // The count is taken after the cast, so the last assertion checks that only the bridge's
        // structure goes when it melts.
        int structures = manager.structures().size();
        HOST.tick(60);
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.ICE.get(), -20).size());
        assertEquals(structures - 1, manager.structures().size());
    }

    @Test
    void permanentMaterialsAndLightsOutliveTheirLifetime() {
        MagicConfig.EARTH_LIFE.set(20);
        // The finally block restores all three settings even if a cast throws, because later tests
        // depend on them.
        try {
            Cast.at(HOST, -12, 20, "directed", 60, "earth", "earth", "arcane"); // wall, permanent earth
            MagicConfig.PERMANENT_EARTH.set(false);
            Cast.at(HOST, 4, 20, "directed", 60, "earth", "earth", "arcane"); // goes after 20 ticks
            MagicConfig.LIFETIME.set(false);
            Cast.at(HOST, 12, 20, "directed", 60, "earth", "earth", "arcane"); // no lifetimes at all
            MagicConfig.LIFETIME.set(true);
            Cast.at(HOST, 20, 30, "directed", 60, "fire", "life"); // light
            Cast.at(HOST, 20, 45, "directed", 60, "fire", "earth", "arcane"); // glowstone
        } finally {
            MagicConfig.EARTH_LIFE.set(1200);
            MagicConfig.PERMANENT_EARTH.set(true);
            MagicConfig.LIFETIME.set(true);
        }
        // Permanent earth and lifetime-free earth each keep all 8 blocks, while the timed wall at
        // x=4 keeps none.
        assertEquals(8, Cast.blocks(HOST, MagicBlocks.EARTH.get(), -12).size());
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.EARTH.get(), 4).size());
        assertEquals(8, Cast.blocks(HOST, MagicBlocks.EARTH.get(), 12).size());
        assertEquals(1, Cast.blocks(HOST, MagicBlocks.LIGHT.get(), 20).size());
        assertEquals(1, Cast.blocks(HOST, MagicBlocks.GLOW.get(), 20).size());
    }

    @Test
    void walkingIntoRootsClimbsThem() {
        // Builds a root column four blocks tall, at y 64 to 67, at x=24, z=3. The player, placed
        // at z=1.5 and moving +z, walks straight into it.
        for (int y = 64; y < 68; y++) {
            HOST.player.level().setBlock(new BlockPos(24, y, 3), MagicBlocks.ROOT.get().defaultBlockState(), 3);
        }
        HOST.player.snapTo(24.5, 64, 1.5, 0, 0);
        HOST.player.setDeltaMovement(0, 0, 0.2);
        HOST.tick(20);
        // Being above 65 means the player rose more than one block. The message gives the actual
        // height if the check fails.
        assertTrue(HOST.player.getY() > 65, "y " + HOST.player.getY());
    }

    @Test
    void floatingPlatformCollapsesWithItsRoot() {
        var level = HOST.player.level();
        Cast.at(HOST, 30, -20, "directed", 60, "earth", "arcane", "arcane");
        // Collapse is switched off first, which shows that removing the roots alone leaves the
        // platform standing. Switching it back on then brings the same platform down.
        MagicConfig.COLLAPSE.set(false);
        for (var c : MagicConstructionManager.get(level).structures()) {
            // Only roots at x >= 27 are removed, so structures that earlier tests left elsewhere
            // keep theirs.
            if (c.root.getX() >= 27) level.removeBlock(c.root, false);
        }
        HOST.tick(2);
        assertEquals(8, Cast.blocks(HOST, MagicBlocks.ARCANE.get(), 30).size());
        MagicConfig.COLLAPSE.set(true);
        HOST.tick(2);
        assertEquals(0, Cast.blocks(HOST, MagicBlocks.ARCANE.get(), 30).size());
    }

    @Test
    void brittleRedoubtRegainsIntegrity() {
        Cast.at(HOST, -4, 0, "directed", 100, "earth", "earth", "arcane", "arcane", "arcane");
        BlockPos pos = Cast.blocks(HOST, MagicBlocks.ARCANE.get(), -4).getFirst();
        // The block entity is held as a reference, so its integrity field can be read before and
        // after the ticks.
        var block = (MagicBlocks.MagicBlockEntity) HOST.player.level().getBlockEntity(pos);
        WorldMagic.brittle(HOST.player, Vec3.atCenterOf(pos), 0);
        // 0.1 is the tolerance for comparing the float integrity.
        assertEquals(6, block.integrity, 0.1);
        HOST.tick(40);
        assertEquals(8, block.integrity, 0.1);
    }

    @Test
    @SuppressWarnings("unchecked")
    void constructionsAreKeptAcrossASaveAndLoad() throws ReflectiveOperationException {
        Cast.at(HOST, 16, 20, "directed", 60, "earth", "life", "life");
        var level = HOST.player.level();
        // TYPE is private, so reflection reads it to reach the codec that the data storage uses
        // for this manager.
        var field = MagicConstructionManager.class.getDeclaredField("TYPE");
        field.setAccessible(true);
        var type = (SavedDataType<MagicConstructionManager>) field.get(null);
        // Encodes the live manager to NBT. The decoded copy then replaces it in storage, which
        // stands for a save followed by a load.
        var saved = type.codec().encodeStart(NbtOps.INSTANCE, MagicConstructionManager.get(level)).getOrThrow();
        // Each structure becomes a sorted "id blocks" string, so the order inside the manager does
        // not affect the comparison.
        var before = MagicConstructionManager.get(level).structures().stream().map(c -> c.id + " " + c.blocks).sorted().toList();
        level.getDataStorage().set(type, type.codec().parse(NbtOps.INSTANCE, saved).getOrThrow());
        HOST.tick(20);
        assertEquals(before, MagicConstructionManager.get(level).structures().stream().map(c -> c.id + " " + c.blocks).sorted().toList());
        // Guards against a trivial pass: some structure must hold block 16, 64, 4 from this test's
        // cast.
        assertTrue(before.stream().anyMatch(s -> s.contains("16, 64, 4")), before.toString());
    }
}

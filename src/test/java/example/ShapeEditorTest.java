/*
 * Checks the shape editor: clicks paint a three-cell vertical column at cell (2, 2) across three
 * layers. Closing the editor saves the pattern to the player's persistent data and to the client
 * copy. A directed earth-and-arcane cast then builds exactly that column.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.ShapePattern;
import com.zenremex.magicka.client.ShapeEditorScreen;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ShapeEditorTest {
    private static final Host HOST = Host.boot();

    @Test
    void paintedColumnIsSavedAndBuiltByTheCustomTemplate() {
        HOST.line("key.magicka.shape");
        assertInstanceOf(ShapeEditorScreen.class, HOST.mc.gui.screen());
        // The click at (137, 274) clears any pattern left by earlier use before painting.
        HOST.mc.clickAt(137, 274, 0); // clear
        for (int layer = 0; layer < 3; layer++) {
            // Layer grids are 110 pixels apart, so the clicks land at x 100, 210 and 320.
            HOST.mc.clickAt(100 + layer * 110, 187, 0); // cell x 2, z 2 of the layer
        }
        // Pressing the shape key again closes the editor, and the saved pattern is read after
        // that.
        HOST.line("key.magicka.shape");
        assertNull(HOST.mc.gui.screen());
        long[] column = new long[2];
        // The expected pattern is built with ShapePattern.set into two longs, the same form stored
        // under "magicka_shape".
        for (int y = 0; y < 3; y++) ShapePattern.set(column, 2, y, 2, true);
        assertArrayEquals(column, HOST.player.getPersistentData().getLongArray("magicka_shape").orElseThrow());
        assertArrayEquals(column, MagicNetwork.clientPattern);
        Cast.at(HOST, 0, 0, "directed", 80, "earth", "earth", "earth", "earth", "arcane");
        // The column is built four blocks ahead at x 0, from y 64 to 66; the blocks are sorted so
        // the order of discovery does not matter.
        assertEquals(List.of(new BlockPos(0, 64, 4), new BlockPos(0, 65, 4), new BlockPos(0, 66, 4)),
                Cast.blocks(HOST, MagicBlocks.EARTH.get(), 0).stream().sorted().toList());
    }
}

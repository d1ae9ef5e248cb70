/*
 * Checks the spellbook screen: opening it, quick slots, search, tag, size and element filters, and
 * incantation icons. It also checks that the view and slots persist in the config folder. Drawn
 * text is found by exact screen coordinates, and quick slots sit 128 pixels apart at y 322 (x 66,
 * 194, 322, 450). Preferences are seeded under the older file name before the host boots and are
 * saved under spellweaver-grimoire.json. Each test starts with the screen closed and the shared
 * view reset.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenremex.magicka.GrimoireState;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicItems;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellScrolls;
import com.zenremex.magicka.client.BookPreferences;
import com.zenremex.magicka.client.SpellbookScreen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpellbookTest {
    private static final Path DIR;

    static {
        try {
            // The temp folder and preference file must exist before the HOST field below boots,
            // which static initialization order guarantees.
            DIR = Files.createTempDirectory("book");
            // Preferences under the older file name, with an undecodable slot 2 and Igni in slot 3.
            Files.createDirectories(DIR.resolve("config"));
            Files.writeString(DIR.resolve("config/magicka-grimoire.json"), "{\"slots\":[0,0,999999999," + packed("legend_igni") + "]}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("minecraft.gameDirectory", DIR.toString());
    }

    private static final Host HOST = Host.boot();

    private static int packed(String spell) {
        return RecipeRegistry.byId(Identifier.fromNamespaceAndPath("magicka", spell)).spokenPacked();
    }

    /** The text drawn at that place, or null. */
    private static String at(int x, int y) {
        // Returns the first drawn text at exactly that point, so nearby offsets do not match.
        return HOST.mc.frame().drawn().stream().filter(d -> d.x() == x && d.y() == y).map(Drawn::text).findFirst().orElse(null);
    }

    /** The names on the list's rows. */
    private static List<String> rows() {
        // List rows are drawn at x 66 with y from 127 up to but not including 270.
        return HOST.mc.frame().drawn().stream().filter(d -> d.x() == 66 && d.y() >= 127 && d.y() < 270).map(Drawn::text).toList();
    }

    private static void search(String text) {
        // Clicks the search field first so that the typed text goes into it.
        HOST.mc.clickAt(100, 115, 0);
        HOST.mc.typeText(text);
    }

    @BeforeEach
    void closedWithAFreshView() {
        HOST.mc.gui.setScreen(null);
        // BookPreferences.get returns the shared view, which is changed in place, so tag, query,
        // selection, size, elements and page all return to defaults.
        GrimoireState view = BookPreferences.get();
        view.tag = "all";
        view.query = "";
        view.selectedId = "";
        view.size = view.elements = view.page = 0;
    }

    @Test
    void bookKeyOpensTheBookWhoseSpellFillsAQuickSlotKeptInTheConfigFolder() throws IOException {
        HOST.line("key.magicka.spellbook");
        assertInstanceOf(SpellbookScreen.class, HOST.mc.gui.screen());
        // Igni from slot 3 of the older file shows at x 450, and the undecodable slot 2 shows the
        // empty-slot label.
        assertEquals("Igni", at(450, 322));
        assertEquals("book.magicka.assign", at(322, 322));
        search("frost nova");
        HOST.mc.clickAt(100, 135, 0);
        // Selects the first search result at y 135, then the click at (70, 310) puts it in slot 0,
        // drawn at (66, 322).
        HOST.mc.clickAt(70, 310, 0);
        assertEquals("Frost Nova", at(66, 322));
        HOST.line("key.keyboard.escape");
        assertNull(HOST.mc.gui.screen());
        // Closing writes the slots and the query to the new file name; slot 3 still holds Igni and
        // slot 0 now holds Frost Nova.
        GrimoireState saved = GrimoireState.read(DIR.resolve("config/spellweaver-grimoire.json"));
        assertEquals(List.of(packed("frost_nova"), packed("legend_igni")), List.of(saved.slot(0), saved.slot(3)));
        assertEquals("frost nova", saved.query);
    }

    @Test
    void aSelectionPastTheEndOfAListThatShrankFillsASlotWithTheLastSpell() {
        MagicConfig.UNLOCK_ALL.set(true);
        SpellScrolls.sync(HOST.player);
        // With everything unlocked, the selection is the last spell of the full list; relocking
        // shrinks the list, so the stored selection lies past its end.
        BookPreferences.get().selectedId = SpellbookScreen.uniqueSpells().getLast().id().toString();
        HOST.line("key.magicka.spellbook");
        MagicConfig.UNLOCK_ALL.set(false);
        SpellScrolls.sync(HOST.player);
        HOST.mc.clickAt(70, 310, 0);
        // The slot gets the last spell of the shrunken list.
        assertEquals(SpellbookScreen.uniqueSpells().getLast().spokenPacked(), BookPreferences.get().slot(0));
    }

    @Test
    void selfKeyWithTheBookInHandAndUsingTheBookOpenIt() {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MagicItems.SPELLBOOK.get()));
        HOST.line("key.magicka.self");
        assertInstanceOf(SpellbookScreen.class, HOST.mc.gui.screen());
        HOST.line("key.keyboard.escape");
        HOST.line("key.use");
        assertInstanceOf(SpellbookScreen.class, HOST.mc.gui.screen());
        // The hand is emptied so that later tests do not open the book by accident.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void tagSizeAndElementFiltersNarrowTheList() {
        HOST.line("key.magicka.spellbook");
        HOST.mc.clickAt(195, 55, 0);
        // Element buttons are 32 pixels apart from x 62, so index 3 is clicked at x 163; this tag
        // with that element leaves two rows.
        HOST.mc.clickAt(62 + 3 * 32 + 5, 95, 0);
        assertEquals(List.of("Healing Nova", "Mending Circle"), rows());
        HOST.mc.clickAt(70, 55, 0);
        HOST.mc.clickAt(62 + 2 * 32 + 5, 95, 0);
        // Size buttons are 24 pixels apart at y 75, so index 7 is at x 235; together with element
        // index 2 only one row is left.
        HOST.mc.clickAt(62 + 7 * 24 + 5, 75, 0);
        assertEquals(List.of("Instant Death Ray"), rows());
    }

    @Test
    void anUltimateShowsItsIncantationInSpokenOrder() {
        HOST.line("key.magicka.spellbook");
        search("igni");
        List<Drawn> drawn = HOST.mc.frame().drawn();
        // Igni's incantation icons at y 79 are listed in spoken order, with amethyst third among
        // blaze powder, and the incantation heading is drawn once.
        assertEquals(List.of("minecraft:blaze_powder", "minecraft:blaze_powder", "minecraft:amethyst_shard", "minecraft:blaze_powder"),
                drawn.stream().filter(d -> d.item() != null && d.y() == 79).map(Drawn::text).toList());
        assertEquals(1, drawn.stream().filter(d -> d.text().equals("book.magicka.incantation")).count());
    }

    @Test
    void closingRemembersTheViewForTheNextOpening() {
        HOST.line("key.magicka.spellbook");
        HOST.mc.clickAt(195, 55, 0);
        // Picks a tag and the row at y 158, then records the detail title at (280, 79) and the
        // rows so that reopening can be compared.
        HOST.mc.clickAt(100, 158, 0);
        String chosen = at(280, 79);
        List<String> heal = rows();
        HOST.line("key.keyboard.escape");
        HOST.line("key.magicka.spellbook");
        assertEquals(heal, rows());
        assertEquals(chosen, at(280, 79));
    }

    @Test
    void draggingARowFillsASlotAndARightClickClearsIt() {
        HOST.line("key.magicka.spellbook");
        String first = rows().get(0);
        HOST.mc.moveMouse(100, 135);
        // The "+" and "-" lines press and release the left button, making a drag from the first
        // row to slot 1 at x 194.
        HOST.line("+key.mouse.left");
        HOST.mc.moveMouse(200, 315);
        HOST.line("-key.mouse.left");
        assertEquals(first, at(194, 322));
        // Button 1, the right button, clears the slot back to the assign label.
        HOST.mc.clickAt(200, 315, 1);
        assertEquals("book.magicka.assign", at(194, 322));
    }
}

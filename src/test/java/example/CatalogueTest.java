/*
 * Checks how data reloads reshape the spell catalogue on server and client. Reloads are built from
 * in-memory JSON files; the client side is checked through the synced copy and through Catalog
 * packets sent in chunks, which only take effect when the last chunk arrives.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellFormula;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class CatalogueTest {
    private static final Host HOST = Host.boot();
    /**
     * A fire-only formula and a fire-plus-water one, used as lookup keys in the reload tests.
     */
    private static final SpellFormula FIRE = new SpellFormula(1, 0, 0, 0, 0, 0, 0, 0);
    private static final SpellFormula STEAM = new SpellFormula(1, 1, 0, 0, 0, 0, 0, 0);

    private static String spell(String name, String formula) {
        // A minimal valid spell: a name, the given formula JSON, and one deal_damage effect.
        return "{\"name\":\"" + name + "\",\"formula\":" + formula + ",\"effects\":[{\"type\":\"deal_damage\",\"amount\":1}]}";
    }

    private static void reload(Map<String, String> files) {
        Map<Identifier, String> data = new java.util.HashMap<>();
        files.forEach((id, json) -> data.put(Identifier.parse(id), json));
        // The map keys become resource identifiers, and the whole map stands in as the server's
        // resource manager for the reload.
        HOST.server.reloadResources(ResourceManager.of(data));
    }

    @Test
    void aDataReloadAndItsSyncGiveServerAndClientTheReplacedAndClaimedSpells() {
        // The magicka namespace replaces its own fire spell, while another pack claims the steam
        // formula under its own id.
        reload(Map.of("magicka:magicka_spell/fire.json", spell("Ember", "{\"fire\":1}"),
                "pack:magicka_spell/steam.json", spell("Steam Jet", "{\"fire\":1,\"water\":1}")));
        assertEquals("Ember", RecipeRegistry.resolve(FIRE).name());
        assertEquals(Identifier.parse("pack:steam"), RecipeRegistry.resolve(STEAM).id());
        // The client answers the same after the reload, and the synced catalogue keeps
        // CATALOG_SIZE entries.
        assertEquals("Ember", RecipeRegistry.clientResolve(FIRE).name());
        assertEquals("Steam Jet", RecipeRegistry.clientById(Identifier.parse("pack:steam")).name());
        assertEquals(RecipeRegistry.CATALOG_SIZE, RecipeRegistry.clientRecipes().size());
    }

    @Test
    void aSpellMovedToAnotherFormulaLeavesItsOldOne() {
        // Moving magicka:fire to the steam formula must leave exactly one entry with that id, now
        // on STEAM.
        reload(Map.of("magicka:magicka_spell/fire.json", spell("Ember", "{\"fire\":1,\"water\":1}")));
        Identifier fire = Identifier.parse("magicka:fire");
        assertEquals(List.of(STEAM), RecipeRegistry.recipes().stream().filter(d -> d.id().equals(fire)).map(d -> d.formula()).toList());
        assertEquals("Ember", RecipeRegistry.byId(fire).name());
    }

    @Test
    void anotherNamespaceClaimingAFormulaTwiceAbortsTheReload() {
        String before = RecipeRegistry.resolve(STEAM).name();
        // Two namespaces claim the same formula with keys in different order, so the clash is
        // found on the formula itself, not its text, and the reload throws.
        assertThrows(IllegalArgumentException.class, () -> reload(Map.of("a:magicka_spell/one.json", spell("One", "{\"fire\":1,\"water\":1}"),
                "b:magicka_spell/two.json", spell("Two", "{\"water\":1,\"fire\":1}"))));
        // A failed reload leaves the old steam spell in place.
        assertEquals(before, RecipeRegistry.resolve(STEAM).name());
    }

    @Test
    void theClientTakesTheCatalogueOnlyWhenItsLastChunkArrives() {
        // The revision number shows whether the client has swapped catalogues.
        int revision = RecipeRegistry.clientRevision();
        // The first chunk carries an explicit id and only begins a catalogue, so the revision must
        // stay unchanged.
        PacketDistributor.sendToPlayer(HOST.player, new MagicNetwork.Catalog(true, false, List.of(spell("Spark", "{\"fire\":1}").replace("{\"name", "{\"id\":\"x:spark\",\"name"))));
        assertEquals(revision, RecipeRegistry.clientRevision());
        PacketDistributor.sendToPlayer(HOST.player, new MagicNetwork.Catalog(false, true, List.of(spell("Splash", "{\"water\":1}").replace("{\"name", "{\"id\":\"x:splash\",\"name"))));
        // The closing chunk installs both chunks' spells, in the order they were sent.
        assertEquals(List.of("Spark", "Splash"), RecipeRegistry.clientRecipes().stream().map(d -> d.name()).toList());
    }
}

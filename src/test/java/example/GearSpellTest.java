/*
 * Checks how worn gear changes spells. Rings add effects to matching casts, and rules rewrite
 * resolved spell definitions, which are read back from their JSON source. worn resolves a formula
 * through RecipeRegistry and passes it through MagicGear.patch for the player's current loadout.
 * node picks one entry of the source's effects array. Each test sets its gear with GearPlay and
 * empties the loadout again before it ends.
 */
package example;

import static com.zenremex.magicka.MagicItems.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellFormula;

import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.Test;

class GearSpellTest {
    private static final Host HOST = Host.boot();
    /**
     * Two of the first formula element and nothing else. The swap test also uses it as the
     * expected result of a transmute.
     */
    private static final SpellFormula BOLT = new SpellFormula(2, 0, 0, 0, 0, 0, 0);

    private static SpellDefinition spell(SpellFormula formula) {
        return RecipeRegistry.resolve(formula);
    }

    /** The spell as the worn gear leaves it. */
    private static SpellDefinition worn(int fire, int lightning, int earth, int life, int arcane) {
        // Only five of the seven formula positions can be set here; the second and third stay 0.
        return MagicGear.patch(HOST.player, spell(new SpellFormula(fire, 0, 0, lightning, earth, life, arcane)));
    }

    private static JsonObject node(SpellDefinition spell, int index) {
        return spell.source().getAsJsonArray("effects").get(index).getAsJsonObject();
    }

    private static ItemStack[] stacks(DeferredItem<?>... items) {
        return java.util.Arrays.stream(items).map(i -> new ItemStack(i.get())).toArray(ItemStack[]::new);
    }

    @Test
    void wornRingAddsItsEffectToTheSpellsItMatchesOnly() {
        // Equipped through the screen. The fang must add withering to the death cast and not to
        // the fire cast that follows.
        GearPlay.equip(HOST, new ItemStack(VENOM_FANG.get()));
        Zombie target = SpellBench.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, 30, "death");
        assertTrue(MagicStatuses.has(target, MagicStatuses.Status.WITHERING), "venom fang withers with death spells");
        target.discard();
        target = SpellBench.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, 30, "fire", "fire");
        // Empties the loadout before the checks; the fire cast has already had its 30 ticks by
        // then.
        GearPlay.wear(HOST);
        assertTrue(target.getHealth() < 20);
        assertFalse(MagicStatuses.has(target, MagicStatuses.Status.WITHERING), "and leaves fire spells alone");
    }

    @Test
    void rulesRewriteTheSpellsTheirFiltersMatch() {
        GearPlay.wear(HOST, stacks(SMOLDERING_FOCUS, EMBER_MANTLE, GROUNDING_ROD, WORLD_ROOTS, WORLD_ROOTS, LEGION_BANNER));
        SpellDefinition bolt = worn(2, 0, 0, 0, 0);
        // A two-fire bolt gets a hot_zone flag in its delivery, while one fire plus one arcane
        // does not.
        assertTrue(bolt.delivery().get("hot_zone").getAsBoolean(), "patch");
        assertFalse(worn(1, 0, 0, 0, 1).delivery().has("hot_zone"), "a fire beam is no projectile");
        // Two fire gives an effect amount of 5.0, with no element-count rule applied. Adding one
        // earth makes three elements, and the amount becomes 4.8.
        assertEquals(5.0, node(bolt, 0).get("amount").getAsDouble(), "ember mantle wants 3 elements");
        assertEquals(4.8, node(worn(2, 0, 1, 0, 0), 0).get("amount").getAsDouble(), 1e-9, "damage");
        // One lightning gets a chain_targets entry at index 1 of its effects.
        assertEquals("chain_targets", node(worn(0, 1, 0, 0, 0), 1).get("type").getAsString(), "append");
        SpellDefinition pillar = worn(0, 0, 3, 0, 0);
        // 1.5 × 2 × 2 = 6.0 for the lifetime scale; the cast time of 14 × 1.5 × 1.5 = 31.5 is
        // checked as 32 ticks.
        assertEquals(6.0, pillar.construction().get("lifetime_scale").getAsDouble(), "1.5 doubled by each of two world roots");
        assertEquals(32, pillar.castTicks(), "14 ticks slowed by 1.5 twice");
        SpellDefinition elemental = worn(2, 0, 0, 1, 1);
        // The formula of two fire, one life and one arcane comes out of patching with summon_extra
        // 2.0 and summon_health 0.72.
        assertEquals(2.0, elemental.number("summon_extra", 0));
        assertEquals(0.72, elemental.number("summon_health", 1), 1e-9);
        // With only VERDANT_BLOOM worn, a one-life heal gets amount 1.2 in its first effect and a
        // grow_plants effect as its second.
        GearPlay.wear(HOST, stacks(VERDANT_BLOOM));
        SpellDefinition heal = worn(0, 0, 0, 1, 0);
        assertEquals(1.2, node(heal, 0).get("amount").getAsDouble(), 1e-9, "healing");
        assertEquals("grow_plants", node(heal, 1).get("type").getAsString());
        // A spell no rule matches comes back as the very same resolved object, which assertSame
        // checks, not merely an equal one.
        assertSame(spell(BOLT), worn(2, 0, 0, 0, 0), "no heal tag, no change");
        GearPlay.wear(HOST);
    }

    @Test
    void swapsInfusionsAndFormulaPatchesRetuneTheSpell() {
        GearPlay.wear(HOST, stacks(STEAM_RING, GLACIER_HEART));
        // With STEAM_RING and GLACIER_HEART, two of the second element transmute into BOLT's
        // formula. A formula of second, third and arcane is patched to a stair shape.
        assertEquals(BOLT, MagicGear.transmute(HOST.player, new SpellFormula(0, 2, 0, 0, 0, 0, 0)));
        assertEquals("stair", MagicGear.patch(HOST.player, spell(new SpellFormula(0, 1, 1, 0, 0, 0, 1))).source().get("shape").getAsString());
        GearPlay.wear(HOST, stacks(WHISPERING_SHARD));
        // WHISPERING_SHARD alone adds one arcane to BOLT's formula.
        assertEquals(new SpellFormula(2, 0, 0, 0, 0, 0, 1), MagicGear.transmute(HOST.player, BOLT));
        GearPlay.wear(HOST);
    }
}

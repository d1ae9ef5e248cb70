package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.zenremex.magicka.GearRule;
import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicItems;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellFormula;

import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GearSpellTest {
    private static final Host HOST = Host.boot();

    private static SpellDefinition spell(int fire, int water, int cold, int lightning, int earth, int life, int arcane) {
        return RecipeRegistry.resolve(new SpellFormula(fire, water, cold, lightning, earth, life, arcane, 0));
    }

    private static JsonObject node(SpellDefinition spell, int index) {
        return spell.source().getAsJsonArray("effects").get(index).getAsJsonObject();
    }

    private static GearRule rule(net.neoforged.neoforge.registries.DeferredItem<? extends Item> item) {
        return ((com.zenremex.magicka.GearItem) item.get()).rules().get(0);
    }

    @Test
    void wornRingAddsItsEffectToTheSpellsItMatchesOnly() {
        GearPlay.equip(HOST, new ItemStack(MagicItems.VENOM_FANG.get()));
        Zombie deathTarget = GearPlay.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, "death");
        assertTrue(MagicStatuses.has(deathTarget, MagicStatuses.Status.WITHERING), "venom fang withers with death spells");
        deathTarget.discard();
        Zombie fireTarget = GearPlay.zombie(HOST, 0.5, 4.5);
        GearPlay.cast(HOST, "fire", "fire");
        GearPlay.wear(HOST);
        assertTrue(fireTarget.getHealth() < 20);
        assertFalse(MagicStatuses.has(fireTarget, MagicStatuses.Status.WITHERING), "and leaves fire spells alone");
    }

    @Test
    void ruleFiltersTestElementsShapesTagsAndSize() {
        SpellDefinition fireBolt = spell(2, 0, 0, 0, 0, 0, 0), napalm = spell(2, 0, 0, 0, 1, 0, 0), life = spell(0, 0, 0, 0, 0, 1, 0);
        GearRule emberMantle = rule(MagicItems.EMBER_MANTLE), splittingLens = rule(MagicItems.SPLITTING_LENS);
        GearRule verdantBloom = rule(MagicItems.VERDANT_BLOOM);
        assertTrue(emberMantle.matches(napalm));
        assertFalse(emberMantle.matches(fireBolt), "min_size 3");
        assertFalse(emberMantle.matches(spell(0, 0, 0, 0, 3, 0, 0)), "needs fire");
        assertTrue(splittingLens.matches(fireBolt));
        assertFalse(splittingLens.matches(napalm), "a burst projectile is no projectile");
        assertTrue(verdantBloom.matches(life));
        assertFalse(verdantBloom.matches(fireBolt), "no heal tag");
    }

    @Test
    void ruleChangesRewriteTheSpellSource() {
        GearPlay.wear(HOST, new ItemStack(MagicItems.SMOLDERING_FOCUS.get()), new ItemStack(MagicItems.EMBER_MANTLE.get()),
                new ItemStack(MagicItems.GROUNDING_ROD.get()), new ItemStack(MagicItems.WORLD_ROOTS.get()), new ItemStack(MagicItems.WORLD_ROOTS.get()),
                new ItemStack(MagicItems.LEGION_BANNER.get()));
        SpellDefinition bolt = MagicGear.patch(HOST.player, spell(2, 0, 0, 0, 0, 0, 0));
        assertTrue(bolt.delivery().get("hot_zone").getAsBoolean(), "patch");
        assertEquals(5.0, node(bolt, 0).get("amount").getAsDouble(), "ember mantle wants 3 elements");
        assertEquals(4.8, node(MagicGear.patch(HOST.player, spell(2, 0, 0, 0, 1, 0, 0)), 0).get("amount").getAsDouble(), 1e-9, "damage");
        assertEquals("chain_targets", node(MagicGear.patch(HOST.player, spell(0, 0, 0, 1, 0, 0, 0)), 1).get("type").getAsString(), "append");
        SpellDefinition pillar = MagicGear.patch(HOST.player, spell(0, 0, 0, 0, 3, 0, 0));
        assertEquals(6.0, pillar.construction().get("lifetime_scale").getAsDouble(), "1.5 doubled by each of two world roots");
        assertEquals(32, pillar.castTicks(), "14 ticks slowed by 1.5 twice");
        SpellDefinition elemental = MagicGear.patch(HOST.player, spell(2, 0, 0, 0, 0, 1, 1));
        assertEquals(2.0, elemental.number("summon_extra", 0));
        assertEquals(0.72, elemental.number("summon_health", 1), 1e-9);
        GearPlay.wear(HOST, new ItemStack(MagicItems.VERDANT_BLOOM.get()));
        SpellDefinition heal = MagicGear.patch(HOST.player, spell(0, 0, 0, 0, 0, 1, 0));
        assertEquals(1.2, node(heal, 0).get("amount").getAsDouble(), 1e-9, "healing");
        assertEquals("grow_plants", node(heal, 1).get("type").getAsString());
        SpellDefinition cold = spell(0, 0, 1, 0, 0, 0, 0);
        assertSame(cold, MagicGear.patch(HOST.player, cold), "no rule, no change");
        GearPlay.wear(HOST);
    }

    @Test
    void swapsInfusionsAndFormulaPatchesRetuneTheSpell() {
        GearPlay.wear(HOST, new ItemStack(MagicItems.STEAM_RING.get()), new ItemStack(MagicItems.GLACIER_HEART.get()));
        assertEquals(new SpellFormula(2, 0, 0, 0, 0, 0, 0), MagicGear.transmute(HOST.player, new SpellFormula(0, 2, 0, 0, 0, 0, 0)));
        assertEquals("stair", MagicGear.patch(HOST.player, spell(0, 1, 1, 0, 0, 0, 1)).source().get("shape").getAsString());
        GearPlay.wear(HOST, new ItemStack(MagicItems.WHISPERING_SHARD.get()));
        assertEquals(new SpellFormula(2, 0, 0, 0, 0, 0, 1), MagicGear.transmute(HOST.player, new SpellFormula(2, 0, 0, 0, 0, 0, 0)));
        GearPlay.wear(HOST);
    }
}

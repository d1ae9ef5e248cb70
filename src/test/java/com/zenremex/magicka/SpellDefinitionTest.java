/*
 * Feeds SpellDefinition.parse hand-written JSON to check two rules: a given incantation must spell
 * out exactly the formula's elements, and malformed recipes fail with IllegalArgumentException
 * instead of loading.
 */
package com.zenremex.magicka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class SpellDefinitionTest {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("magicka", "test");

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void incantationMustSpellTheFormula() {
        // The formula is fire 2, arcane 1, and the incantation is filled in per case through
        // formatted.
        String spell = "{\"formula\":{\"fire\":2,\"arcane\":1},\"effects\":[{\"type\":\"deal_damage\",\"amount\":4}],\"incantation\":\"%s\"}";
        // "711" is accepted, and its first spoken element comes back as ARCANE, so the spoken
        // order follows the digits rather than the formula's order.
        assertEquals(Element.ARCANE, SpellDefinition.parse(ID, json(spell.formatted("711"))).spoken().get(0));
        // "771" asks for a second arcane that the formula lacks, so it must be rejected.
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json(spell.formatted("771"))));
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json(spell.formatted("119"))));
    }

    @Test
    void rejectsEmptyRecipesGraphsAndUnknownModes() {
        // An empty formula is refused even with a valid effect.
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json("{\"formula\":{},\"effects\":[{\"type\":\"heal\"}]}")));
        // An empty effects list is refused.
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json("{\"formula\":{\"life\":1},\"effects\":[]}")));
        // An unrecognised cast_mode string is refused.
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json("{\"formula\":{\"life\":1},\"effects\":[{\"type\":\"heal\"}],\"cast_mode\":\"slow\"}")));
        // A fractional cast_ticks is refused, so tick counts must be whole numbers.
        assertThrows(IllegalArgumentException.class, () -> SpellDefinition.parse(ID, json("{\"formula\":{\"life\":1},\"effects\":[{\"type\":\"heal\"}],\"cast_ticks\":3.5}")));
    }
}

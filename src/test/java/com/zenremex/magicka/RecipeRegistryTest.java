/*
 * Checks the built-in catalogue: its size equals CATALOG_SIZE, resolving a formula returns the
 * definition holding that same formula, and at least one entry is flagged ultimate.
 */
package com.zenremex.magicka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RecipeRegistryTest {
    @Test
    void baseCatalogueHoldsOneSpellForEveryFormula() {
        assertEquals(RecipeRegistry.CATALOG_SIZE, RecipeRegistry.baseRecipes().size());
        SpellDefinition fireball = RecipeRegistry.resolve(new SpellFormula(2, 0, 0, 0, 0, 0, 1));
        assertEquals(new SpellFormula(2, 0, 0, 0, 0, 0, 1), fireball.formula());
        assertTrue(RecipeRegistry.baseRecipes().stream().anyMatch(SpellDefinition::ultimate));
    }
}

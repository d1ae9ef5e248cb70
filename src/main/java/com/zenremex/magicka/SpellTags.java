/*
 * Derives a spell's category tags from three inputs: substrings of its uppercased raw tag string,
 * its shape, selfMode and delivery settings, and the "type" and "status" text of its effect nodes.
 * Each check adds at most one tag, and the LinkedHashSet drops repeats while keeping the order in
 * which tags were first added. The returned set is unmodifiable.
 */
package com.zenremex.magicka;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Normalizes a spell's raw tags, shape and effects into a fixed set of tags. */
public final class SpellTags {
    public static Set<String> of(SpellDefinition spell) {
        Set<String> tags = new LinkedHashSet<>();
        // Matching is by substring, so "DMG" anywhere in the raw string, as in "AOE_DMG", counts.
        var raw = spell.tags().toUpperCase(java.util.Locale.ROOT);
        if (raw.contains("DMG") || raw.contains("DOT") || has(spell, "deal_damage")) tags.add("damage");
        if (raw.contains("HEAL") || has(spell, "heal") || has(spell, "revive")) tags.add("heal");
        if (raw.contains("CC") || raw.contains("CTRL") || has(spell, "modify_temperature") || has(spell, "add_charge") ||
            spell.effects().stream().anyMatch(n -> EffectGraph.text(n, "status", "").matches("rooted|stunned|chilled|frozen|obscured")))
            tags.add("control");
        if (spell.shape().construction() || has(spell, "create_construction") || spell.delivery().has("ice_surface") || spell.selfMode().equals("construct")) tags.add("construction");
        if (raw.contains("UTIL") || has(spell, "apply_effect") || has(spell, "place_light") || has(spell, "light_path") || has(spell, "reveal") || has(spell, "extinguish")) tags.add("utility");
        // Can add "construction" a second time; the set ignores the repeat.
        if (has(spell, "place_glowstone")) tags.add("construction");
        if (raw.contains("BREAK") || has(spell, "destroy_blocks") || has(spell, "heave_blocks") || has(spell, "brittle_terrain")) tags.add("destruction");
        if (spell.shape() == SpellShape.SUMMON_OBJECT || spell.selfMode().equals("summon") || has(spell, "summon_undead") || has(spell, "raise_dead")) tags.add("summon");
        if (spell.shape() == SpellShape.DASH || raw.contains("MOVE") || raw.contains("TRAV") || spell.selfMode().equals("dash")) tags.add("movement");
        if (spell.shape() == SpellShape.TARGETED_ZONE || spell.shape() == SpellShape.MINE || has(spell, "spawn_zone") || spell.selfMode().equals("zone")) tags.add("zone");
        if (spell.shape() == SpellShape.PROJECTILE || spell.shape() == SpellShape.BURST_PROJECTILE) tags.add("projectile");
        // Fallback so the result is never empty.
        if (tags.isEmpty()) tags.add("utility");
        return Collections.unmodifiableSet(tags);
    }

    private static boolean has(SpellDefinition s, String type) {
        // A node without a "type" reads as "" and matches no effect name.
        return s.effects().stream().anyMatch(n -> EffectGraph.text(n, "type", "").equals(type));
    }

    private SpellTags() {}
}

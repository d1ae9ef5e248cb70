/*
 * Turns one spell's JSON object into an immutable record and serves its derived values to callers.
 * parse checks the formula keys and counts, the effect graphs, the self mode, the cast mode, the
 * incantation and the construction material, and throws IllegalArgumentException on the first bad
 * value. It also fills in defaults. It keeps a deep copy of the whole JSON as source, and
 * incantation, channeled and epic read that copy later. The static helpers (object, string,
 * integer, graph) are public so other loaders can parse the same way.
 */
package com.zenremex.magicka;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/** A spell loaded from JSON data. */
public record SpellDefinition(Identifier id, SpellFormula formula, String name, String tier, String tags, SpellShape shape,
                              OriginMode origin, int castTicks, List<JsonObject> effects, List<JsonObject> selfEffects,
                              String selfMode, JsonObject delivery, JsonObject construction,
                              String primaryText, String selfText, JsonObject source) {
    public static SpellDefinition parse(Identifier id, JsonObject json) {
        JsonObject recipe = json.getAsJsonObject("formula");
        // Gson's getAsJsonObject yields null for an absent key, so a spell without a formula
        // object fails here rather than with a null pointer below.
        if (recipe == null) throw new IllegalArgumentException(id + ": missing formula");
        // valueOf throws on any key that is not an element name, and a key not in lower case is
        // refused, so misspelled formula keys fail rather than count as zero.
        for (String key : recipe.keySet()) if (!Element.valueOf(key.toUpperCase(java.util.Locale.ROOT)).name().toLowerCase(java.util.Locale.ROOT).equals(key)) throw new IllegalArgumentException(id + ": formula key " + key);
        // Each count must be a whole number from 0 to 5, and an absent element counts as 0. The
        // record constructor then rejects a total above the formula limit.
        SpellFormula f = new SpellFormula(count(recipe, "fire"), count(recipe, "water"), count(recipe, "cold"),
                count(recipe, "lightning"), count(recipe, "earth"), count(recipe, "life"), count(recipe, "arcane"), count(recipe, "death"));
        // Rejecting a size of 0 here also keeps the cast_ticks and budget tables in range, since
        // they are indexed by size.
        if (f.size() == 0) throw new IllegalArgumentException(id + ": empty recipe");
        JsonObject self = object(json, "self");
        List<JsonObject> graph = graph(json, "effects");
        if (graph.isEmpty()) throw new IllegalArgumentException(id + ": empty effect graph");
        // An absent self object comes back as an empty object, so the self effects fall back to
        // ones built from the formula.
        List<JsonObject> selfGraph = self.has("effects") ? graph(self, "effects") : genericSelf(f);
        String selfMode = string(self, "mode", "generic");
        if (!Set.of("generic", "effects", "nova", "dash", "zone", "summon", "construct", "meteor", "legend").contains(selfMode)) throw new IllegalArgumentException("Unknown self mode " + selfMode);
        // The error can only come from a present key, because an absent cast_mode defaults to
        // "default", which is accepted.
        if (!Set.of("default", "instant", "channel", "epic").contains(string(json, "cast_mode", "default"))) throw new IllegalArgumentException("Unknown cast mode " + string(json, "cast_mode", ""));
        String ritual = string(json, "incantation", "");
        if (!ritual.isEmpty()) {
            // The digits must name the same elements with the same counts as the formula object.
            // For example, a formula of two of one element needs two of that element's digit, in
            // any order.
            SpellFormula spoken = ritual(id, ritual);
            if (!spoken.equals(f)) throw new IllegalArgumentException(id + ": incantation does not spell the formula");
        }
        JsonObject construction = object(json, "construction");
        String material = string(construction, "material", "earth");
        if (!Set.of("earth", "ice", "root", "arcane", "copper").contains(material)) throw new IllegalArgumentException("Unknown material " + material);
        // The name defaults to the id path. The shape and origin strings go through valueOf in
        // upper case, so an unknown value throws, and cast_ticks defaults by size (3 elements give
        // 14 ticks).
        return new SpellDefinition(id, f, string(json, "name", id.getPath()), string(json, "tier", "Generic Fusion"), string(json, "tags", ""),
                SpellShape.valueOf(string(json, "shape", "projectile").toUpperCase(java.util.Locale.ROOT)),
                OriginMode.valueOf(string(json, "origin", "caster_front").toUpperCase(java.util.Locale.ROOT)),
                integer(json, "cast_ticks", (new int[]{0, 5, 9, 14, 20, 27})[f.size()], 1, 200), graph, selfGraph, selfMode,
                object(json, "delivery"), construction, string(json, "primary", ""), string(json, "self_description", ""), json.deepCopy());
    }

    /** Self effects derived from the formula when the data defines no self.effects. */
    private static List<JsonObject> genericSelf(SpellFormula f) {
        // Each element present in the formula adds nodes scaled by its count. For example, water 2
        // gives set_wet for 220 ticks, and fire 2 gives 4 fire damage and a temperature change of
        // +80.
        ArrayList<JsonObject> out = new ArrayList<>();
        if (f.water() > 0) out.add(node("set_wet", "duration_ticks", 100 + 60 * f.water()));
        if (f.fire() > 0) {
            JsonObject damage = node("deal_damage", "amount", 2 * f.fire()); damage.addProperty("element", "fire"); out.add(damage);
            out.add(node("modify_temperature", "amount", 40 * f.fire()));
        }
        if (f.cold() > 0) out.add(node("modify_temperature", "amount", -40 * f.cold()));
        if (f.lightning() > 0) out.add(node("add_charge", "amount", 35 * f.lightning()));
        // Earth adds two statuses, and both take the earth count as their strength.
        if (f.earth() > 0) { out.add(status("stone_shell", 140, f.earth())); out.add(status("chilled", 110, f.earth())); }
        if (f.life() > 0) { out.add(node("heal", "amount", 2 * f.life())); out.add(status("regenerating", 140, f.life())); }
        if (f.arcane() > 0) out.add(status("arcane_unstable", 100, f.arcane()));
        if (f.death() > 0) out.add(status("withering", 80, f.death()));
        return List.copyOf(out);
    }
    /**
     * Builds a node with a type and one integer property. status and genericSelf add further
     * properties to it.
     */
    private static JsonObject node(String type, String key, int value) { JsonObject n = new JsonObject(); n.addProperty("type", type); n.addProperty(key, value); return n; }
    private static JsonObject status(String id, int ticks, int strength) { JsonObject n = node("apply_status", "duration_ticks", ticks); n.addProperty("status", id); n.addProperty("strength", strength); return n; }

    private static int count(JsonObject object, String key) { return integer(object, key, 0, 0, 5); }
    /**
     * Returns a deep copy, so changes to the result never reach the parsed JSON. An absent key
     * gives a fresh empty object.
     */
    public static JsonObject object(JsonObject object, String key) { return object.has(key) ? object.getAsJsonObject(key).deepCopy() : new JsonObject(); }
    public static String string(JsonObject object, String key, String fallback) { return object.has(key) ? object.get(key).getAsString() : fallback; }
    public String incantation() { return string(source, "incantation", ""); }
    /** A spell with an incantation is an ultimate. */
    public boolean ultimate() { return !incantation().isEmpty(); }
    /**
     * Each incantation character is a 1-based digit into Element.values(), so "31" gives the third
     * element and then the first. This is the spoken order, unlike formula.elements().
     */
    public List<Element> spoken() {
        String order = incantation(); if (order.isEmpty()) return formula.elements();
        ArrayList<Element> out = new ArrayList<>();
        // There is no range check here because parse already rejected any incantation with a digit
        // out of range.
        for (int i = 0; i < order.length(); i++) out.add(Element.values()[order.charAt(i) - '1']);
        return out;
    }
    public Formula spokenFormula() { Formula f = new Formula(); for (Element e : spoken()) f.add(e); return f; }
    public int spokenPacked() { return spokenFormula().packed(); }
    private static SpellFormula ritual(Identifier id, String order) {
        Formula f = new Formula(); for (int i = 0; i < order.length(); i++) {
            // A character below '1' gives a negative index and is refused, like any digit past the
            // last element. The incantation is also refused when Formula.add returns false for an
            // element.
            int n = order.charAt(i) - '1'; if (n < 0 || n >= Element.values().length || !f.add(Element.values()[n])) throw new IllegalArgumentException(id + ": bad incantation " + order);
        } return f.key();
    }

    /** Fail-fast numeric parser. Exact integers outside range are invalid data, not silent truncation/clamps. */
    public static int integer(JsonObject object, String key, int fallback, int min, int max) {
        if (!object.has(key)) return fallback;
        double value = object.get(key).getAsDouble();
        if (!Double.isFinite(value) || value != Math.floor(value) || value < min || value > max) throw new IllegalArgumentException("Invalid " + key + ": " + value);
        return (int) value;
    }
    /**
     * Reads from delivery, not from the top level. A non-finite value returns the fallback
     * unclamped, and anything else is clamped to 0..72000, so -3 becomes 0.
     */
    public double number(String key, double fallback) { double value = delivery.has(key) ? delivery.get(key).getAsDouble() : fallback; return !Double.isFinite(value) ? fallback : Math.clamp(value, 0, 72_000); }

    /** Visible text comes from the translation key; the JSON strings are only the fallback. */
    public String langKey() { return "spell." + id.getNamespace() + "." + id.getPath(); }
    public MutableComponent displayName() { return text("", name); }
    public MutableComponent primaryDescription() { return text(".desc", primaryText); }
    public MutableComponent selfDescription() { return text(".self", selfText); }
    private MutableComponent text(String suffix, String fallback) {
        // The fallback is used as a format string, so a literal % is doubled to stop it from being
        // read as a placeholder.
        return Component.translatableWithFallback(langKey() + suffix, fallback.replace("%", "%%"));
    }
    /** An explicit cast_mode decides; otherwise the shape does. */
    public boolean channeled() {
        String mode = string(source, "cast_mode", "default");
        // Any explicit mode other than "default" decides on its own. "instant" and "epic" are
        // therefore not channeled, whatever the shape.
        if (!mode.equals("default")) return mode.equals("channel");
        return switch (shape) {
            case BEAM, SPRAY, BRIDGE, STAIR, RAMP, GROWTH -> true;
            // A chain is channeled only with 4 or 5 elements.
            case CHAIN -> formula.size() >= 4;
            default -> false;
        };
    }
    public boolean epic() { return string(source, "cast_mode", "default").equals("epic"); }

    /**
     * The budget defaults by size (3 elements give 8). Any "uncapped" key, whatever its value,
     * skips the MagicConfig.MAX_BLOCKS cap.
     */
    public int budget() { int fallback = (new int[]{0, 1, 3, 8, 16, 28})[formula.size()]; int requested = integer(construction, "budget", fallback, 1, 4096); return construction.has("uncapped") ? requested : Math.min(MagicConfig.MAX_BLOCKS.get(), requested); }
    /**
     * The interval defaults to 2 ticks for ice and to 4 ticks for every other material.
     */
    public int interval() { return integer(construction, "interval_ticks", material().equals("ice") ? 2 : 4, 1, 40); }
    public String material() { return string(construction, "material", "earth"); }
    public boolean floating() { return construction.has("floating") && construction.get("floating").getAsBoolean(); }

    public static List<JsonObject> graph(JsonObject object, String key) {
        if (!object.has(key)) return List.of();
        ArrayList<JsonObject> out = new ArrayList<>();
        // Each node is copied and passed to EffectGraph.validate with depth 0. The size limit is
        // only checked after all nodes pass, so a bad node is reported before an oversize graph.
        for (JsonElement e : object.getAsJsonArray(key)) { JsonObject node = e.getAsJsonObject().deepCopy(); EffectGraph.validate(node, 0); out.add(node); }
        if (out.size() > 64) throw new IllegalArgumentException("Effect graph too large");
        return List.copyOf(out);
    }
}

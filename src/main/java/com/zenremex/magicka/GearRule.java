package com.zenremex.magicka;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A rule with which gear or a charm bends the spells it matches. The filter keys (elements,
 * shapes, tags, min_size) test the unpatched base spell; a missing key does not restrict. The
 * change keys rewrite the spell's source JSON, which is parsed again afterwards. Immutable, so
 * item singletons can share it.
 */
public final class GearRule {
    /**
     * Never modified after parsing. Appended nodes are deep-copied, so a spell source never shares
     * nodes with the rule.
     */
    private final JsonObject rule;

    private GearRule(JsonObject rule) {
        this.rule = rule;
    }

    /** Parses one rule object; throws a RuntimeException on bad input. */
    public static GearRule parse(String json) {
        return new GearRule(JsonParser.parseString(json).getAsJsonObject());
    }

    public boolean matches(SpellDefinition base) {
        if (rule.has("elements") && names("elements").stream()
                .noneMatch(e -> base.formula().count(Element.valueOf(e.toUpperCase(Locale.ROOT))) > 0)) {
            return false;
        }
        // Shape names are compared in lower case on both sides.
        if (rule.has("shapes") && !names("shapes").contains(base.shape().name().toLowerCase(Locale.ROOT))) {
            return false;
        }
        if (rule.has("tags")) {
            Set<String> tags = SpellTags.of(base);
            if (names("tags").stream().noneMatch(tags::contains)) {
                return false;
            }
        }
        return base.formula().size() >= SpellDefinition.integer(rule, "min_size", 0, 0, Formula.MAX);
    }

    /** Rewrites the spell source in place. */
    public void apply(JsonObject json, SpellDefinition base) {
        // Steps run in this order. The patch lands first, and appended nodes are added before
        // damage and healing scaling, so those multipliers reach them too.
        if (rule.has("patch")) {
            MagicGear.merge(json, rule.getAsJsonObject("patch"));
        }
        if (rule.has("append")) {
            if (!json.has("effects")) {
                json.add("effects", new JsonArray());
            }
            for (JsonElement node : rule.getAsJsonArray("append")) {
                json.getAsJsonArray("effects").add(node.deepCopy());
            }
        }
        if (rule.has("damage")) {
            scale(json, Set.of("deal_damage", "drain_life"), rule.get("damage").getAsDouble());
        }
        if (rule.has("healing")) {
            scale(json, Set.of("heal"), rule.get("healing").getAsDouble());
        }
        if (rule.has("cast")) {
            // Scales the source's cast_ticks, or the base spell's when absent. For example, 30
            // ticks with cast 1.5 gives 45. The result is kept within 1..200.
            double ticks = json.has("cast_ticks") ? json.get("cast_ticks").getAsDouble() : base.castTicks();
            json.addProperty("cast_ticks", Math.clamp(Math.round(ticks * rule.get("cast").getAsDouble()), 1, 200));
        }
        if (rule.has("lifetime")) {
            JsonObject c = section(json, "construction");
            // A missing lifetime_scale counts as 1, and the product is capped at 72000.
            c.addProperty("lifetime_scale", Math.min(72000, EffectGraph.number(c, "lifetime_scale", 1) * rule.get("lifetime").getAsDouble()));
        }
        if (rule.has("summons")) {
            JsonObject d = section(json, "delivery");
            // Summon counts add up across rules.
            d.addProperty("summon_extra", EffectGraph.number(d, "summon_extra", 0) + rule.get("summons").getAsInt());
        }
        if (rule.has("summon_health")) {
            JsonObject d = section(json, "delivery");
            // Summon health multiplies, starting from 1.
            d.addProperty("summon_health", EffectGraph.number(d, "summon_health", 1) * rule.get("summon_health").getAsDouble());
        }
    }

    private List<String> names(String key) {
        // A key that isn't an array of strings throws. Names are lower-cased for comparison.
        return rule.getAsJsonArray(key).asList().stream().map(e -> e.getAsString().toLowerCase(Locale.ROOT)).toList();
    }

    private static JsonObject section(JsonObject json, String key) {
        if (!json.has(key)) {
            json.add(key, new JsonObject());
        }
        return json.getAsJsonObject(key);
    }

    /** Multiplies the amount of every node of the given types, nested effects and the self graph included. */
    private static void scale(JsonElement element, Set<String> types, double factor) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> scale(child, types, factor));
        } else if (element.isJsonObject()) {
            JsonObject node = element.getAsJsonObject();
            if (types.contains(EffectGraph.text(node, "type", "")) && node.has("amount")) {
                // Capped at 72000 however many rules stack.
                node.addProperty("amount", Math.min(72000, node.get("amount").getAsDouble() * factor));
            }
            // Recurses into every field, so nested effects and the self graph scale too. "amount"
            // is a primitive, so it is not scaled twice.
            node.entrySet().forEach(field -> scale(field.getValue(), types, factor));
        }
    }
}

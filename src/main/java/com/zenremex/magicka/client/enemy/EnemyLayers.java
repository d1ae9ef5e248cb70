/*
 * Builds an unmodifiable map, in insertion order, from model id to a factory for that model's
 * layer definition. Part-name lists are made from shared base lists plus per-model extras. Each
 * element adds two entries, an elemental and a titan, with extras picked by a switch. Every
 * factory call builds a fresh mesh with one box per part name.
 */
package com.zenremex.magicka.client.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.Elementals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for every custom model, keyed by the model id that EnemyRenderer.layer turns into a layer
 * location: the 18 enemies and the elemental and titan of each element. Each layer holds every part its model
 * looks up by name (EnemyModel, ElementalModel), each a plain placeholder box under the root.
 */
public final class EnemyLayers {
    /**
     * Base part lists that several models extend through with.
     */
    private static final List<String> BIPED = List.of("head", "body", "arm_left", "arm_right", "leg_left", "leg_right");
    private static final List<String> SIX_LEGS = List.of("leg_left_front", "leg_left_mid", "leg_left_back",
            "leg_right_front", "leg_right_mid", "leg_right_back");
    private static final List<String> ELEMENTAL = List.of("head", "body", "arm_left", "arm_right", "forearm_left",
            "forearm_right", "leg_left", "leg_right");

    /**
     * Built once when the class initializes.
     */
    public static final Map<String, Supplier<LayerDefinition>> ALL = build();

    private EnemyLayers() {
    }

    private static Map<String, Supplier<LayerDefinition>> build() {
        Map<String, List<String>> parts = new LinkedHashMap<>();
        // Six models share the plain biped part list with nothing added.
        for (String id : List.of("goblin_warrior", "goblin_mage", "goblin_frost_mage", "goblin_storm_mage",
                "goblin_shaman", "countermage")) {
            parts.put(id, BIPED);
        }
        parts.put("goblin_archer", with(BIPED, "bow"));
        parts.put("goblin_bomber", with(BIPED, "bomb"));
        parts.put("element_binder", with(BIPED, "chain"));
        parts.put("stone_crawler", with(BIPED, "armor"));
        parts.put("flood_caster", with(BIPED, "sac"));
        // The six-legged bugs start from SIX_LEGS and add their own head, body and jaw parts.
        parts.put("shield_beetle", with(SIX_LEGS, "head", "body", "shield", "mandible_left", "mandible_right"));
        parts.put("cave_skitter", with(SIX_LEGS, "head", "body", "mandible_left", "mandible_right",
                "antenna_left", "antenna_right"));
        parts.put("cave_wisp", List.of("body", "wing_left", "wing_right", "antenna_left", "antenna_right",
                "leg_left", "leg_right"));
        parts.put("burrower", List.of("head", "seg_0", "seg_1", "seg_2", "tail", "claw_left_front",
                "claw_right_front", "claw_left_back", "claw_right_back"));
        parts.put("stone_eater", List.of("head", "body", "jaw", "leg_left_front", "leg_right_front",
                "leg_left_back", "leg_right_back"));
        parts.put("spark_imp", List.of("head", "body", "tail", "wing_left", "wing_right", "leg_left", "leg_right",
                "ear_left", "ear_right"));
        parts.put("mushroom_nurse", List.of("cap", "sac_0", "sac_1", "sac_2", "arm_left", "arm_right",
                "foot_left", "foot_right"));
        // Two entries per element. Elements the switches do not name get only the eight ELEMENTAL
        // parts; a fire elemental, for example, gets those eight plus "crest", nine in all.
        for (Element element : Element.values()) {
            parts.put(Elementals.id(element, "elemental"), with(ELEMENTAL, switch (element) {
                case FIRE -> new String[] {"crest"};
                case WATER -> new String[] {"base"};
                case LIGHTNING -> new String[] {"ring", "tail"};
                case ARCANE -> new String[] {"ring", "shard_left", "shard_right"};
                default -> new String[0];
            }));
            // The titan extras come from their own switch, so an element can have different extras
            // as elemental and as titan.
            parts.put(Elementals.id(element, "titan"), with(ELEMENTAL, switch (element) {
                case FIRE, COLD, LIFE -> new String[] {"crown"};
                case WATER -> new String[] {"crest"};
                case LIGHTNING, ARCANE -> new String[] {"halo"};
                default -> new String[0];
            }));
        }
        Map<String, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        // Each supplier captures its name list and builds a new LayerDefinition each time it is
        // called.
        parts.forEach((id, names) -> layers.put(id, () -> layer(names)));
        return Collections.unmodifiableMap(layers);
    }

    private static List<String> with(List<String> base, String... extra) {
        // Extras follow the base parts in order; the list is unmodifiable and is not
        // de-duplicated.
        return Stream.concat(base.stream(), Stream.of(extra)).toList();
    }

    /** One 4x4x4 box per part, all at the root's origin. */
    private static LayerDefinition layer(List<String> names) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (String name : names) {
            // addOrReplaceChild keeps only one part per name. Every box uses texture offset 0,0,
            // so all parts sample the same corner of the 64 by 64 texture.
            root.addOrReplaceChild(name, CubeListBuilder.create().texOffs(0, 0).addBox(-2, -2, -2, 4, 4, 4),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 64, 64);
    }
}

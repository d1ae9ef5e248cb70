/*
 * Registers model layers and entity renderers for the mod's enemies on the client. Layer
 * definitions come from EnemyLayers.ALL, keyed by enemy id. A few fixed types get dedicated
 * renderers. Then every registered enemy type whose id has a layer gets an EnemyRenderer with a
 * shadow radius looked up by id. Because that loop filters on the same map the layers came from,
 * each generic renderer has a registered layer to bake.
 */
package com.zenremex.magicka.client.enemy;

import com.zenremex.magicka.Elementals;
import com.zenremex.magicka.enemy.MagicEnemies;
import com.zenremex.magicka.enemy.SpecialEnemy;

import java.util.Map;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Limited to the client distribution, so none of this loads on a dedicated server.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "magicka")
public final class EnemyClient {
    // Shadow radius per enemy id; unlisted ids use 0.5
    private static final Map<String, Float> SHADOWS = Map.ofEntries(
        Map.entry("cave_skitter", 0.45F),
        Map.entry("shield_beetle", 0.8F),
        Map.entry("stone_crawler", 0.9F),
        Map.entry("mushroom_nurse", 0.45F),
        Map.entry("element_binder", 0.4F),
        Map.entry("burrower", 0.55F),
        Map.entry("cave_wisp", 0.35F),
        Map.entry("stone_eater", 0.75F),
        Map.entry("flood_caster", 0.5F),
        Map.entry("countermage", 0.4F),
        Map.entry("spark_imp", 0.25F),
        Map.entry("goblin_warrior", 0.4F),
        Map.entry("goblin_archer", 0.4F),
        Map.entry("goblin_mage", 0.4F),
        Map.entry("goblin_frost_mage", 0.4F),
        Map.entry("goblin_storm_mage", 0.4F),
        Map.entry("goblin_bomber", 0.4F),
        Map.entry("goblin_shaman", 0.4F)
    );

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Uses the same EnemyRenderer.layer(id) location that renderers bake from, so ids line up.
        EnemyLayers.ALL.forEach((id, layer) ->
            event.registerLayerDefinition(EnemyRenderer.layer(id), layer));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // NoopRenderer draws nothing, so the bolt has no visible model.
        event.registerEntityRenderer(MagicEnemies.BOLT.get(), NoopRenderer::new);
        event.registerEntityRenderer(Elementals.COMPANION.get(), ElementalRenderer::new);
        event.registerEntityRenderer(Elementals.TITAN.get(), TitanRenderer::new);
        event.registerEntityRenderer(MagicEnemies.GOBLIN_BOMB.get(), ThrownItemRenderer::new);
        // Types without an EnemyLayers entry are skipped and get no renderer from this loop.
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : MagicEnemies.TYPES.getEntries()) {
            String id = holder.getId().getPath();
            if (!EnemyLayers.ALL.containsKey(id)) {
                continue;
            }
            // The cast is unchecked; every type reaching this line is treated as producing
            // SpecialEnemy.
            EntityType<SpecialEnemy> type = (EntityType<SpecialEnemy>) holder.get();
            // For example, "stone_crawler" casts a 0.9 shadow, and an id missing from SHADOWS gets
            // 0.5.
            event.registerEntityRenderer(type, context ->
                new EnemyRenderer<>(context, id, SHADOWS.getOrDefault(id, 0.5F)));
        }
    }

    private EnemyClient() {}
}

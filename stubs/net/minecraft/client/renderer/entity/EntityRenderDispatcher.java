// Stand-in for Minecraft's EntityRenderDispatcher, written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Finds the renderer of each entity. Renderers come from the factories registered through
 * EntityRenderersEvent.RegisterRenderers, built once the model layers are known. Players get the host's plain
 * player renderer; a type without a registered factory (the stand-in has no vanilla renderers) gets a plain one that
 * notes the entity's type and draws no model.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private EntityRenderer<Entity, ?> fallback;
    private EntityRenderer<Player, AvatarRenderState> playerRenderer;

    /** Internal: keeps the factory of an entity type (registering a type again replaces it). */
    public void register(EntityType<?> type, EntityRendererProvider<?> provider) {
        providers.put(type, provider);
    }

    /** Internal: builds every registered renderer (this is where their model layers are baked). */
    public void bake(EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        fallback = new PlainRenderer(context);
        playerRenderer = new PlayerRenderer(context);
    }

    /** Internal: whether an entity type has a registered renderer. */
    public boolean hasRenderer(EntityType<?> type) {
        return renderers.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        if (fallback == null) {
            throw new IllegalStateException("Entity renderers are not built yet");
        }
        if (entity instanceof Player) {
            return (EntityRenderer<? super E, ?>) (EntityRenderer<?, ?>) playerRenderer;
        }
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        return (EntityRenderer<? super E, ?>) (renderer != null ? renderer : fallback);
    }

    /** The host's renderer for types without one: no model, the entity is noted by type. */
    private static final class PlainRenderer extends EntityRenderer<Entity, EntityRenderState> {
        PlainRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }

        @Override
        public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                CameraRenderState camera) {
            if (collector instanceof SubmitNodeStorage storage && !state.isInvisible) {
                storage.note("entity " + BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType));
            }
            super.submit(state, poseStack, collector, camera);
        }
    }

    /** The host's player renderer: no model, the player is noted by name. */
    private static final class PlayerRenderer extends EntityRenderer<Player, AvatarRenderState> {
        PlayerRenderer(EntityRendererProvider.Context context) {
            super(context);
            shadowRadius = 0.5F;
        }

        @Override
        public AvatarRenderState createRenderState() {
            return new AvatarRenderState();
        }

        @Override
        public void extractRenderState(Player player, AvatarRenderState state, float partialTick) {
            super.extractRenderState(player, state, partialTick);
            state.id = player.getId();
            state.name = player.getName().getString();
            state.bodyRot = player.yBodyRot;
            state.xRot = player.getXRot();
        }

        @Override
        public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                CameraRenderState camera) {
            if (collector instanceof SubmitNodeStorage storage && !state.isInvisible) {
                storage.note("player " + state.name);
            }
            super.submit(state, poseStack, collector, camera);
        }
    }
}

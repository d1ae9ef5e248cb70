/*
 * Replaces the model of each player listed in MagicNetwork.clientShapes, keyed by entity id and
 * holding an entity type id, with a cached dummy living entity of that type. Each frame the
 * player's position, rotation, movement, flags and walk animation are copied onto the dummy before
 * it is rendered in the player's place. The player's own first-person hand is hidden while shaped.
 * The SHAPES cache is pruned against clientShapes as it grows, and clear() empties it.
 */
package com.zenremex.magicka.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenremex.magicka.MagicNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/** Renders polymorphed players as their target entity and hides their first-person hand. */
@EventBusSubscriber(modid = "magicka", value = Dist.CLIENT)
public final class PolymorphVisuals {
    /**
     * Keyed by player entity id; each entry holds the shape id it was built for, so a change of
     * form rebuilds it.
     */
    private static final Map<Integer, Shape> SHAPES = new HashMap<>();

    public static void clear() { SHAPES.clear(); }

    private record Shape(String id, LivingEntity dummy) {}

    @SubscribeEvent
    public static void render(RenderPlayerEvent.Pre<?> event) {
        var mc = Minecraft.getInstance();
        // The player is resolved from the render state's entity id; anything else renders
        // normally.
        if (mc.level == null || !(mc.level.getEntity(event.getRenderState().id) instanceof Player player))
            return;
        var id = MagicNetwork.clientShapes.get(player.getId());
        if (id == null) return;
        var dummy = dummy(player, id);
        // If the id does not parse or names a non-living type, nothing is cancelled and the normal
        // player model draws.
        if (dummy == null) return;
        event.setCanceled(true);
        copy(player, dummy);
        var renderer = renderer(dummy);
        // The state is built from the dummy with this frame's partial tick, and the pose is pushed
        // and popped around submit so the dummy's transforms do not leak.
        var state = renderer.createRenderState(dummy, event.getPartialTick());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        renderer.submit(state, pose, event.getSubmitNodeCollector(),
                mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        pose.popPose();
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        var player = Minecraft.getInstance().player;
        // Only the local player's hand is checked, since first-person rendering shows only that
        // player.
        if (player != null && MagicNetwork.clientShapes.containsKey(player.getId())) event.setCanceled(true);
    }

    private static LivingEntity dummy(Player player, String id) {
        // Prunes only when the cache holds more entries than clientShapes, dropping players no
        // longer shaped.
        if (SHAPES.size() > MagicNetwork.clientShapes.size())
            SHAPES.keySet().removeIf(key -> !MagicNetwork.clientShapes.containsKey(key));
        var shape = SHAPES.get(player.getId());
        // A dummy is tied to the level it was created in, so a level change or a different shape
        // id creates a new one.
        if (shape != null && shape.id.equals(id) && shape.dummy.level() == player.level())
            return shape.dummy;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(id)).orElse(null);
        if (type != null && type.create(player.level(), EntitySpawnReason.LOAD) instanceof LivingEntity created) {
            SHAPES.put(player.getId(), new Shape(id, created));
            return created;
        }
        return null;
    }

    private static void copy(Player player, LivingEntity dummy) {
        // Both current and previous-tick positions and rotations are copied, so the renderer's
        // interpolation with the partial tick tracks the player smoothly.
        dummy.setPos(player.getX(), player.getY(), player.getZ());
        dummy.xo = player.xo;
        dummy.yo = player.yo;
        dummy.zo = player.zo;
        dummy.xOld = player.xOld;
        dummy.yOld = player.yOld;
        dummy.zOld = player.zOld;
        dummy.setYRot(player.getYRot());
        dummy.yRotO = player.yRotO;
        dummy.setXRot(player.getXRot());
        dummy.xRotO = player.xRotO;
        dummy.yBodyRot = player.yBodyRot;
        dummy.yBodyRotO = player.yBodyRotO;
        dummy.yHeadRot = player.yHeadRot;
        dummy.yHeadRotO = player.yHeadRotO;
        dummy.setDeltaMovement(player.getDeltaMovement());
        dummy.setOnGround(player.onGround());
        dummy.setInvisible(player.isInvisible());
        dummy.setSprinting(player.isSprinting());
        dummy.setShiftKeyDown(player.isShiftKeyDown());
        // Other players' dummies carry their name tag; the camera entity's own dummy shows none.
        var self = Minecraft.getInstance().getCameraEntity() == player;
        dummy.setCustomName(self ? null : player.getDisplayName());
        dummy.setCustomNameVisible(!self);
        // Rendering can run several times per tick, so the walk animation advances only once per
        // player tick.
        if (dummy.tickCount != player.tickCount) {
            dummy.tickCount = player.tickCount;
            dummy.walkAnimation.update(player.walkAnimation.speed(), 1, 1);
        }
    }

    /**
     * The dispatcher returns a wildcard-typed renderer; the cast lets the dummy and its state be
     * passed straight in.
     */
    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity, EntityRenderState> renderer(Entity entity) {
        return (EntityRenderer<Entity, EntityRenderState>) Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(entity);
    }
}

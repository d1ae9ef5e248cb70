// Stand-in for Minecraft's ThrownItemRenderer, written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws a thrown item projectile as its item. */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, ThrownItemRenderer.State> {
    private final ItemModelResolver itemModelResolver;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (entity instanceof ThrowableItemProjectile projectile) {
            itemModelResolver.updateForTopItem(state.item, projectile.getItem(), ItemDisplayContext.FIXED, entity.level(),
                    entity, entity.getId());
        } else {
            state.item.clear();
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The item is submitted at the entity's pose as it stands; Minecraft's renderer scales it
        // and turns it to face the camera first, and this stub does neither.
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        super.submit(state, poseStack, collector, camera);
    }

    /** The projectile's frame state: its item. */
    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
    }
}

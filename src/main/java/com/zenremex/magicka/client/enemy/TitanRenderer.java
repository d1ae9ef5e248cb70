/*
 * Draws an ElementalTitan using one ElementalModel per Element, baked up front and chosen each
 * frame by the titan's element. extractRenderState first fills the shared elemental fields, then
 * sets the titan flag, emergence, body yaw, texture and light. submit lowers the model underground
 * in proportion to unfinished emergence, faces it along the interpolated body yaw, and draws it at
 * 2.4 times scale.
 */
package com.zenremex.magicka.client.enemy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementalTitan;
import com.zenremex.magicka.Elementals;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

public class TitanRenderer extends EntityRenderer<ElementalTitan, ElementalState> {

    /**
     * The distance in blocks the model sits below its final position at emergence 0.
     */
    private static final float DEPTH = 7.0f;

    /**
     * One model per element, all baked when the renderer is built, so submit only does a lookup.
     */
    private final Map<Element, ElementalModel> models = new EnumMap<>(Element.class);

    public TitanRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The shadow radius is zeroed, so no ground shadow is drawn under the titan.
        this.shadowRadius = 0f;
        for (Element e : Element.values()) {
            String id = Elementals.id(e, "titan");
            models.put(e, new ElementalModel(context.bakeLayer(EnemyRenderer.layer(id)), id));
        }
    }

    @Override
    public ElementalState createRenderState() {
        return new ElementalState();
    }

    @Override
    public boolean shouldRender(ElementalTitan titan, Frustum frustum, double x, double y, double z, float partial) {
        // Tests an enlarged box, 4 blocks wider on each side and 2 higher and lower, because the
        // scaled model reaches past the entity's bounding box.
        return frustum.isVisible(titan.getBoundingBox().inflate(4.0, 2.0, 4.0));
    }

    @Override
    public void extractRenderState(ElementalTitan titan, ElementalState state, float partial) {
        super.extractRenderState(titan, state, partial);
        // Runs before the titan-specific fields below, which overwrite whatever it set.
        ElementalRenderer.extract(titan, state, partial);
        state.titan = true;
        state.element = titan.element();
        state.emergence = titan.emergence(partial);
        state.bodyRot = Mth.rotLerp(partial, titan.yRotO, titan.getYRot());
        state.texture = Identifier.fromNamespaceAndPath("magicka", "textures/entity/" + titan.modelId() + ".png");
        if (ElementalRenderer.glows(titan.element())) {
            // full brightness
            state.lightCoords = 15728880;
        } else {
            // Outside the glow case, the block light is raised to at least 10 and the sky light is
            // kept, so the titan stays visible in dark caves.
            state.lightCoords = LightCoordsUtil.pack(
                    Math.max(10, LightCoordsUtil.block(state.lightCoords)),
                    LightCoordsUtil.sky(state.lightCoords));
        }
    }

    @Override
    public void submit(ElementalState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // A titan that has not begun to emerge is not drawn, and the base submit is skipped too.
        if (state.emergence <= 0f) return;
        pose.pushPose();
        // The model sinks by (1 − emergence) × DEPTH, e.g. emergence 0.5 lowers it by 3.5 blocks.
        pose.translate(0f, -(1f - state.emergence) * DEPTH, 0f);
        pose.rotate(Axis.YP.rotationDegrees(180f - state.bodyRot));
        // The negative x and y scales flip into model space, where y points down, while also
        // enlarging the model 2.4 times.
        pose.scale(-2.4f, -2.4f, 2.4f);
        // The translate moves the model's origin down to the entity's feet in model space.
        pose.translate(0, -1.501, 0);
        collector.submitModel(models.get(state.element), state, pose,
                RenderTypes.entityCutout(state.texture),
                state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null, 0);
        pose.popPose();
        // Called after popPose, so the base rendering uses the entity's unscaled pose.
        super.submit(state, pose, collector, camera);
    }
}

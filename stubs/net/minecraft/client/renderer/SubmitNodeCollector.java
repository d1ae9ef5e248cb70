// Stand-in for Minecraft's SubmitNodeCollector, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Takes the frame's draw submissions: models, items and custom geometry, each at the current pose. */
public interface SubmitNodeCollector {
    /** Custom geometry: the renderer is handed the pose and a vertex consumer of the render type. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    /**
     * A posed model. {@code crumblingOverlay} is the block-breaking overlay (null for none); {@code tintColor} is
     * ARGB, -1 for none.
     */
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
            int overlayCoords, int tintColor, Object crumblingOverlay, int outlineColor);

    /** An item model. */
    void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords,
            int overlayCoords, int outlineColor);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}

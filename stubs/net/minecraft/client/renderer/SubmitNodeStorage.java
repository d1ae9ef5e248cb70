// Stand-in for Minecraft's SubmitNodeStorage, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * The host's collector for one frame. Nothing is rasterised: each submission is kept as a line (what, with which
 * render type, where), custom geometry runs at once into a vertex counter, and models report how many boxes are
 * visible, so a run can show what the level pass drew.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<String> submissions = new ArrayList<>();
    private int vertices;

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Counter counter = new Counter();
        renderer.render(poseStack.last(), counter);
        vertices += counter.count;
        submissions.add("geometry " + renderType + " vertices=" + counter.count);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
            int lightCoords, int overlayCoords, int tintColor, Object crumblingOverlay, int outlineColor) {
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        submissions.add("model " + model.getClass().getSimpleName() + " " + renderType + " boxes="
                + model.root().visibleCubeCount() + " at " + format(at));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords,
            int overlayCoords, int outlineColor) {
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        submissions.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + displayContext + " at " + format(at));
    }

    /** Internal: adds a line for something the host drew itself (a player without a model, say). */
    public void note(String line) {
        submissions.add(line);
    }

    /** Internal: the submissions in order. */
    public List<String> submissions() {
        return Collections.unmodifiableList(submissions);
    }

    /** Internal: vertices written by custom geometry. */
    public int vertices() {
        return vertices;
    }

    private static String format(Vector3f at) {
        return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", at.x, at.y, at.z);
    }

    /** Counts vertices; the other attributes are accepted and dropped. */
    private static final class Counter implements VertexConsumer {
        int count;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            count++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}

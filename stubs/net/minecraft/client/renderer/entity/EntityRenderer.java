// Stand-in for Minecraft's EntityRenderer, written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Draws one kind of entity in two steps: extractRenderState copies what a frame needs into a state, submit sends
 * the state's geometry to the collector. The level has no lighting: block light is 0 unless overridden, sky light
 * is full.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A new state filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Fills the state: position between the last two ticks, age, visibility, light and name tag. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xOld, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yOld, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ());
        state.lightCoords = LightCoordsUtil.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
        state.nameTag = entity.hasCustomName() && entity.isCustomNameVisible() ? entity.getCustomName() : null;
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : 0;
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return 15;
    }

    /** Whether the entity is drawn this frame: when its box (a little enlarged) is visible. */
    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ,
            float partialTick) {
        // Only the frustum test here; the real renderer also asks the entity's own distance check
        // and skips culling for entities that opt out.
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    /** Submits what every entity has beyond its model: its name tag. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null && collector instanceof net.minecraft.client.renderer.SubmitNodeStorage storage) {
            storage.note("name tag \"" + state.nameTag.getString() + "\"");
        }
    }
}

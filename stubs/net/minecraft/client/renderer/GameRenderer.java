// Stand-in for Minecraft's GameRenderer, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the camera and the frame's state, and runs the level pass of a frame: every visible entity's renderer
 * (players after RenderPlayerEvent.Pre), then SubmitCustomGeometryEvent, then the first-person hand with
 * RenderHandEvent. Submissions go to a {@link SubmitNodeStorage}, which keeps them as lines.
 */
public class GameRenderer {
    /** How far entities are drawn, in blocks. */
    public static final double RENDER_DISTANCE = 128;

    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();

    public Camera mainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** Internal: the level pass of one frame; what was submitted, in order (empty without a level). */
    public SubmitNodeStorage renderLevel(Minecraft minecraft, float partialTick) {
        SubmitNodeStorage collector = new SubmitNodeStorage();
        if (minecraft.level == null) {
            return collector;
        }
        Entity cameraEntity = minecraft.getCameraEntity();
        mainCamera.setup(cameraEntity);
        Vec3 camera = mainCamera.position();
        CameraRenderState cameraState = gameRenderState.levelRenderState.cameraRenderState;
        cameraState.pos = camera;
        Frustum frustum = new Frustum(camera, RENDER_DISTANCE);
        PoseStack poseStack = new PoseStack();
        for (Entity entity : minecraft.level.getAllEntities()) {
            // First person: the camera's own body is not drawn.
            if (entity != cameraEntity) {
                // Unlike the game, which still draws the camera's entity when the camera is
                // detached (third person), this stub skips that entity in every view.
                submitEntity(minecraft, entity, frustum, camera, cameraState, poseStack, collector, partialTick);
            }
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(gameRenderState.levelRenderState, poseStack, collector));
        if (minecraft.player != null) {
            // NeoForge fires RenderHandEvent once for each hand and passes the hand, its item and
            // the swing and equip progress. This stub posts one event with no arguments and
            // records only the main-hand item.
            RenderHandEvent hand = NeoForge.EVENT_BUS.post(new RenderHandEvent());
            if (!hand.isCanceled()) {
                collector.note("hand " + (minecraft.player.getMainHandItem().isEmpty() ? "empty"
                        : minecraft.player.getMainHandItem().getHoverName().getString()));
            }
        }
        if (!poseStack.isEmpty()) {
            throw new IllegalStateException("Pose stack not empty after the level pass: a pushPose was not popped");
        }
        return collector;
    }

    @SuppressWarnings("unchecked")
    private static void submitEntity(Minecraft minecraft, Entity entity, Frustum frustum, Vec3 camera,
            CameraRenderState cameraState, PoseStack poseStack, SubmitNodeCollector collector, float partialTick) {
        EntityRenderer<Entity, EntityRenderState> renderer =
                (EntityRenderer<Entity, EntityRenderState>) minecraft.getEntityRenderDispatcher().getRenderer(entity);
        if (!renderer.shouldRender(entity, frustum, camera.x, camera.y, camera.z, partialTick)) {
            return;
        }
        EntityRenderState state = renderer.createRenderState(entity, partialTick);
        poseStack.pushPose();
        poseStack.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
        if (entity instanceof Player && state instanceof AvatarRenderState avatar) {
            RenderPlayerEvent.Pre<AvatarRenderState> pre = NeoForge.EVENT_BUS.post(
                    new RenderPlayerEvent.Pre<>(avatar, partialTick, poseStack, collector));
            if (!pre.isCanceled()) {
                renderer.submit(state, poseStack, collector, cameraState);
            }
        } else {
            renderer.submit(state, poseStack, collector, cameraState);
        }
        poseStack.popPose();
    }
}

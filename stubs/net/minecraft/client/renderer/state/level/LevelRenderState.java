// Stand-in for Minecraft's LevelRenderState, written from this mod's calls.
package net.minecraft.client.renderer.state.level;

/** What one frame of the level is drawn from. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}

// Stand-in for Minecraft's CameraRenderState, written from this mod's calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/** The camera as one frame sees it. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}

// Stand-in for Minecraft's LivingEntityRenderState, written from this mod's calls.
package net.minecraft.client.renderer.entity.state;

/** A living entity's frame state: body and head turn, walk cycle. Angles are in degrees. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head yaw relative to the body. */
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}

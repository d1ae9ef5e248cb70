// Stand-in for Minecraft's AvatarRenderState, written from this mod's calls.
package net.minecraft.client.renderer.entity.state;

/** A player's frame state; carries the entity id so listeners can find the player. */
public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
    public String name = "";
}

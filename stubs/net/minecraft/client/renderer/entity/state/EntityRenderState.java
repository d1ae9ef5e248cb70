// Stand-in for Minecraft's EntityRenderState, written from this mod's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

/** What a renderer reads of an entity for one frame, filled by extractRenderState. */
public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    /** Packed block (low) and sky (high) light. */
    public int lightCoords = 0xF000F0;
    public Component nameTag;
}

// Stand-in for Minecraft's EntityModel, written from this mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** A model of an entity, drawn with the entity cutout render type of its texture. */
public abstract class EntityModel<T extends EntityRenderState> extends Model<T> {
    protected EntityModel(ModelPart root) {
        // Minecraft uses entityCutoutNoCull, not entityCutout.
        super(root, RenderTypes::entityCutout);
    }
}

// Stand-in for Minecraft's CubeListBuilder, written from this mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** Collects the boxes of one part: each at a texture offset, with an origin and a size. */
public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;

    /** One box as defined: texture offset, corner and size in model pixels. */
    record Box(int u, int v, float x, float y, float z, float width, float height, float depth) {
        ModelPart.Cube bake() {
            // The texture offset is dropped; Minecraft turns it into face UVs.
            return new ModelPart.Cube(x, y, z, x + width, y + height, z + depth);
        }
    }

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(u, v, x, y, z, width, height, depth));
        return this;
    }

    List<Box> boxes() {
        return List.copyOf(boxes);
    }
}

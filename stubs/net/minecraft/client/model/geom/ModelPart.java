// Stand-in for Minecraft's ModelPart, written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One part of a baked model: its boxes, its named children, and a pose (offset, rotation, scale) that animation
 * changes each frame and {@link #resetPose()} puts back to the part's initial pose.
 */
public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
    }

    /**
     * Looks parts up by name anywhere below this one (this part itself excluded), nearest first; a name that is
     * not there gives null.
     */
    public Function<String, ModelPart> createPartLookup() {
        Map<String, ModelPart> byName = new HashMap<>();
        Deque<ModelPart> queue = new ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            ModelPart part = queue.poll();
            part.children.forEach((name, child) -> {
                byName.putIfAbsent(name, child);
                queue.add(child);
            });
        }
        return byName::get;
    }

    /** This part and every part below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        Deque<ModelPart> queue = new ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            ModelPart part = queue.poll();
            all.add(part);
            queue.addAll(part.children.values());
        }
        return all;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    /** How many boxes would be drawn: those of this part and its children, skipping hidden parts and what is below them. */
    public int visibleCubeCount() {
        if (!visible) {
            return 0;
        }
        int count = skipDraw ? 0 : cubes.size();
        for (ModelPart child : children.values()) {
            count += child.visibleCubeCount();
        }
        return count;
    }

    /** One box, by its corners in model pixels. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }
    }
}

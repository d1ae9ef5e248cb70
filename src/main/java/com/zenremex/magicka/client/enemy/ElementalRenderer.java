/*
 * Draws companion elementals, selecting one baked model per element at draw time. The constructor
 * hands the superclass a fire model, then bakes a model for every Element value into an enum map.
 * extractRenderState fills the state with action timing, element and texture. submit swaps the
 * model field to the element's model before delegating, so the chosen model's setupAnim reads that
 * state.
 */
package com.zenremex.magicka.client.enemy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.Elemental;
import com.zenremex.magicka.ElementalBody;
import com.zenremex.magicka.Elementals;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public class ElementalRenderer extends MobRenderer<Elemental, ElementalState, ElementalModel> {
    /**
     * Filled in the constructor with one entry per Element value.
     */
    private final Map<Element, ElementalModel> models = new EnumMap<>(Element.class);

    public ElementalRenderer(EntityRendererProvider.Context context) {
        super(
            context,
            new ElementalModel(context.bakeLayer(EnemyRenderer.layer("fire_elemental")), "fire_elemental"),
            0.4F
        );

        for (Element e : Element.values()) {
            String id = Elementals.id(e, "elemental");
            models.put(e, new ElementalModel(context.bakeLayer(EnemyRenderer.layer(id)), id));
        }
    }

    /**
     * These four elements render at full block light 15 regardless of their surroundings.
     */
    static boolean glows(Element e) {
        return e == Element.FIRE || e == Element.LIGHTNING
            || e == Element.ARCANE || e == Element.DEATH;
    }

    /**
     * Copies the action, the previous action and the partial-tick action time that ElementalModel
     * uses to drive attack ramps.
     */
    static void extract(ElementalBody mob, ElementalState state, float partial) {
        state.action = mob.action();
        state.previousAction = mob.previousAction();
        state.actionTime = mob.actionTime(partial);
    }

    @Override
    public Identifier getTextureLocation(ElementalState state) {
        return state.texture;
    }

    @Override
    public ElementalState createRenderState() {
        return new ElementalState();
    }

    @Override
    protected int getBlockLightLevel(Elemental mob, BlockPos pos) {
        return glows(mob.element()) ? 15 : super.getBlockLightLevel(mob, pos);
    }

    @Override
    public void extractRenderState(Elemental mob, ElementalState state, float partial) {
        super.extractRenderState(mob, state, partial);
        extract(mob, state, partial);
        state.element = mob.element();
        // A modelId of "water_elemental" yields magicka:textures/entity/water_elemental.png.
        state.texture = Identifier.fromNamespaceAndPath(
            "magicka",
            "textures/entity/" + mob.modelId() + ".png"
        );
    }

    @Override
    public void submit(ElementalState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Must be set before super.submit, which draws with the model field. The element defaults
        // to FIRE until extraction sets it.
        model = models.get(state.element);
        super.submit(state, pose, collector, camera);
    }
}

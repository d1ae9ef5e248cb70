/*
 * Per-frame snapshot filled from an elemental entity and read by ElementalModel to pose it.
 * element starts as FIRE, so the renderer's model lookup has a key before extraction runs.
 */
package com.zenremex.magicka.client.enemy;

import com.zenremex.magicka.Element;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class ElementalState extends LivingEntityRenderState {
    public int action;
    public int previousAction;
    public float actionTime;
    public float emergence;
    public boolean titan;
    public Element element = Element.FIRE;
    public Identifier texture;
}

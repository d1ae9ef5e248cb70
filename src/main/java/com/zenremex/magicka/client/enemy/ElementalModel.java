/*
 * Poses an elemental model each frame from an ElementalState. The state's titan flag picks a titan
 * routine or a companion routine. Each routine then layers idle motion, keyed by the id string
 * given at construction, and attack poses driven by the state's action fields. Parts are resolved
 * by name once and cached. Every change is added onto the rotations, offsets and scales left by
 * the superclass setup, so that call must run first.
 */
package com.zenremex.magicka.client.enemy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class ElementalModel extends EntityModel<ElementalState> {
    /**
     * Shared placeholder with no cubes and no children. Names the model lacks resolve here, so
     * changes aimed at them are accepted but draw nothing.
     */
    private static final ModelPart NONE = new ModelPart(List.of(), Map.of());
    private final Function<String, ModelPart> lookup;
    private final String id;
    /**
     * Caches each resolved name, including misses mapped to NONE, so the root lookup runs once per
     * name.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public ElementalModel(ModelPart root, String id) {
        super(root);
        this.lookup = root.createPartLookup();
        this.id = id;
    }

    private ModelPart part(String name) {
        return parts.computeIfAbsent(name, n -> Objects.requireNonNullElse(lookup.apply(n), NONE));
    }

    /**
     * Derives the right-hand name by replacing "left" with "right", so "arm_left" pairs with
     * "arm_right". Pitch is added with the same sign on both sides, while yaw and roll are negated
     * on the right, so the pair moves symmetrically.
     */
    private void mirror(String left, float x, float y, float z) {
        ModelPart l = part(left);
        ModelPart r = part(left.replace("left", "right"));
        l.xRot += x;
        l.yRot += y;
        l.zRot += z;
        r.xRot += x;
        r.yRot -= y;
        r.zRot -= z;
    }

    /**
     * Smoothstep over a clamped 0..1 input: 3t² − 2t³. For t = 0.25 it gives 0.0625 × 2.5 =
     * 0.15625, and for t = 0.5 it gives 0.5.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public void setupAnim(ElementalState mob) {
        // Runs before any additions below, since every change is relative to the pose it leaves.
        super.setupAnim(mob);
        float swing = mob.walkAnimationPos;
        float amount = mob.walkAnimationSpeed;
        float age = mob.ageInTicks;
        float yaw = mob.yRot;
        float pitch = mob.xRot;
        float t = mob.actionTime;

        if (mob.titan) {
            titan(mob, age, t);
        } else {
            companion(mob, swing, amount, age, yaw, pitch, t);
        }
    }

    private void companion(ElementalState mob, float swing, float amount, float age, float yaw, float pitch, float t) {
        // Zero when the walk speed is zero, so standing mobs keep still limbs.
        float walk = Mth.cos(swing * 0.7F) * amount;
        float bob = Mth.sin(age * 0.1F);
        // Rises from 0 to 1 over the first 6 ticks of an action, and falls back over 6 ticks once
        // action returns to 0 after a nonzero one. At t = 3, attack is ease(0.5) = 0.5.
        float attack = mob.action != 0
                ? ease(t / 6.0F)
                : (mob.previousAction != 0 ? 1.0F - ease(t / 6.0F) : 0.0F);

        ModelPart head = part("head");
        head.yRot += yaw * Mth.DEG_TO_RAD * 0.6F;
        head.xRot += pitch * Mth.DEG_TO_RAD * 0.5F;

        mirror("leg_left", walk * 0.8F, 0.0F, 0.0F);
        // mirror added walk × 0.8 to both legs, so subtracting twice that leaves the right leg
        // opposite. With walk = 0.5, left is +0.4 and right is 0.4 − 0.8 = −0.4.
        part("leg_right").xRot -= walk * 0.8F * 2.0F;

        switch (id) {
            case "fire_elemental" -> {
                part("body").y -= bob * 1.2F;
                ModelPart crest = part("crest");
                crest.yScale = 1.0F + Mth.sin(age * 0.6F) * 0.12F;
                // Both scales share one phase, so the crest stretches tall while narrowing, and
                // the reverse.
                crest.xScale = crest.zScale = 1.0F - Mth.sin(age * 0.6F) * 0.06F;
                crest.xRot += Mth.sin(age * 0.23F) * 0.1F;
                mirror("arm_left", Mth.sin(age * 0.15F) * 0.15F, 0.0F, 0.15F + Mth.sin(age * 0.2F) * 0.1F);
            }
            case "water_elemental" -> {
                ModelPart base = part("base");
                base.xScale = base.zScale = 1.0F + Mth.sin(age * 0.12F) * 0.06F;
                part("body").zRot += Mth.sin(age * 0.09F) * 0.06F;
                part("body").y += Mth.sin(age * 0.12F) * 0.4F;
                mirror("arm_left", -walk * 0.5F + Mth.sin(age * 0.1F) * 0.12F, 0.0F, 0.1F);
            }
            case "cold_elemental", "life_elemental" ->
                mirror("arm_left", -walk * 0.6F + Mth.sin(age * 0.08F) * 0.05F, 0.0F, 0.08F);
            case "earth_elemental" -> {
                // Keeps a forward lean of at least 0.1 rad, which grows with the size of the
                // stride.
                part("body").xRot += 0.1F + Math.abs(walk) * 0.05F;
                mirror("arm_left", -walk * 0.5F, 0.0F, 0.05F);
            }
            case "lightning_elemental" -> {
                part("body").y -= bob * 1.5F;
                // The angle grows without bound with age, giving a steady spin.
                part("ring").yRot += age * 0.35F;
                part("tail").zRot += Mth.sin(age * 0.5F) * 0.25F;
                part("tail").xRot += Mth.sin(age * 0.37F) * 0.15F;
                mirror("arm_left", 0.0F, 0.0F, 0.2F + Mth.sin(age * 0.7F) * 0.15F);
            }
            case "arcane_elemental" -> {
                part("body").y -= bob * 1.5F;
                part("body").yRot += age * 0.03F;
                part("ring").yRot += age * 0.12F;
                // Pitch is not negated by mirror, so both shards spin the same way.
                mirror("shard_left", age * 0.2F, 0.0F, 0.0F);
            }
            case "death_elemental" -> {
                part("body").y -= bob * 1.3F;
                part("body").zRot += Mth.sin(age * 0.07F) * 0.06F;
                mirror("arm_left", -0.3F + Mth.sin(age * 0.11F) * 0.12F, 0.0F, 0.1F);
            }
            default -> {}
        }

        if (attack > 0.0F) {
            if (id.equals("earth_elemental")) {
                // Action 0 with attack > 0 means the swing has landed and is fading out. The arms
                // then lift only 40% as far and the body tips forward instead of back.
                boolean struck = mob.action == 0;
                float lift = struck ? attack * 0.4F : attack;
                mirror("arm_left", -2.6F * lift, 0.0F, 0.15F * lift);
                part("body").xRot += (struck ? 0.35F : -0.15F) * attack;
            } else if (id.equals("lightning_elemental") || id.equals("arcane_elemental")) {
                part("body").xRot -= 0.2F * attack;
                mirror("arm_left", -1.4F * attack, 0.0F, -0.2F * attack);
                // Extra ring spin on top of the idle spin, scaled by the attack ramp.
                part("ring").yRot += age * 0.5F * attack;
            } else {
                part("arm_left").xRot -= 1.6F * attack;
                part("arm_right").xRot -= 0.5F * attack;
                part("body").yRot -= 0.15F * attack;
            }
        }
    }

    /**
     * Adds breathing and head sway, then one-arm or two-arm attack windups. Action 1 ramps over 14
     * ticks and action 2 over 18. A 10-tick release follows, chosen by the previous action.
     */
    private void titan(ElementalState mob, float age, float t) {
        ModelPart body = part("body");
        ModelPart head = part("head");
        float breath = Mth.sin(age * 0.06F);
        body.y += breath * 0.5F;
        body.xRot += 0.04F + breath * 0.015F;
        head.xRot += Mth.sin(age * 0.045F) * 0.04F;
        head.yRot += Mth.sin(age * 0.025F) * 0.12F;
        mirror("arm_left", Mth.sin(age * 0.05F) * 0.03F, 0.0F, Mth.sin(age * 0.06F) * 0.02F);

        switch (id) {
            case "fire_titan", "cold_titan", "life_titan" -> {
                ModelPart crown = part("crown");
                // The fire titan pulses by 10%; the cold and life titans by 2%.
                crown.yScale = 1.0F + Mth.sin(age * 0.4F) * (id.equals("fire_titan") ? 0.1F : 0.02F);
            }
            case "water_titan" -> part("crest").xRot += Mth.sin(age * 0.1F) * 0.08F;
            case "lightning_titan" -> part("halo").yRot += age * 0.15F;
            case "arcane_titan" -> part("halo").zRot += age * 0.05F;
            default -> {}
        }

        int action = mob.action;
        int previous = mob.previousAction;
        if (action == 1) {
            float wind = ease(t / 14.0F);
            part("arm_left").xRot -= 3.3F * wind;
            part("arm_left").zRot += 0.2F * wind;
            part("forearm_left").xRot -= 0.9F * wind;
            body.yRot += 0.25F * wind;
            body.xRot -= 0.12F * wind;
        } else if (action == 2) {
            float wind = ease(t / 18.0F);
            // Shake starts near 70% of the 18-tick windup, where wind is already about ease(0.7) =
            // 0.784.
            float shake = t > 12.599999F ? Mth.sin(age * 2.2F) * 0.03F : 0.0F;
            mirror("arm_left", -3.0F * wind + shake, 0.0F, -0.25F * wind);
            mirror("forearm_left", -0.7F * wind, 0.0F, 0.0F);
            body.xRot -= 0.22F * wind;
            head.xRot -= 0.2F * wind;
        } else if (action == 0 && t < 10.0F) {
            // Recovery after the previous attack
            float back = 1.0F - ease(t / 10.0F);
            // back eases from 1 to 0 over 10 ticks, unwinding part of the matching windup pose.
            if (previous == 1) {
                part("arm_left").xRot -= 1.5F * back;
                part("forearm_left").xRot -= 0.2F * back;
                body.yRot -= 0.2F * back;
                body.xRot += 0.12F * back;
            } else if (previous == 2) {
                body.xRot += 0.3F * back;
                head.xRot += 0.15F * back;
                mirror("arm_left", -0.35F * back, 0.0F, 0.1F * back);
                body.y += 2.0F * back;
            }
        }
    }
}

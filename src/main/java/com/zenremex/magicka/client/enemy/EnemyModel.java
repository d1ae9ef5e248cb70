/*
 * Poses the baked model parts of each named enemy type for one frame, driven by an EnemyState
 * snapshot. setupAnim lets the base class reset the pose, then branches on the id given at
 * construction and adds walk, idle and action offsets to parts fetched through part(). Parts are
 * looked up by name on first use and kept in a per-model cache, so the same ModelPart objects are
 * reused on every frame. Many goblin-like ids share the biped motion in goblin() and layer their
 * own action pose on top, while the creature ids drive their own legs, wings or segments.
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

public class EnemyModel extends EntityModel<EnemyState> {

    private static final ModelPart NONE = new ModelPart(List.of(), Map.of());

    /**
     * Turns a part name into the matching part under the root, or null when the name is absent.
     */
    private final Function<String, ModelPart> lookup;
    private final String id;
    /**
     * Per-model cache of looked-up parts, filled lazily by part(), so each name is resolved only
     * once.
     */
    private final Map<String, ModelPart> parts = new HashMap<>();

    public EnemyModel(ModelPart root, String id) {
        super(root);
        this.lookup = root.createPartLookup();
        this.id = id;
    }

    private ModelPart part(String name) {
        // A missing name caches NONE rather than null, so a branch can name a part an enemy lacks
        // without a null check or exception.
        return parts.computeIfAbsent(name, n -> Objects.requireNonNullElse(lookup.apply(n), NONE));
    }

    /**
     * Applies the same x rotation to both sides but negates y and z on the right, so twists and
     * spreads mirror across the body; the right part's name comes from replacing every "left" in
     * the name, e.g. "claw_left_front" becomes "claw_right_front".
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
     * Takes yaw and pitch in degrees and adds them in radians, e.g. a yaw of 30 scaled by 0.4 adds
     * 12 degrees, about 0.209 rad.
     */
    private void look(String name, float yaw, float pitch) {
        ModelPart p = part(name);
        p.yRot += yaw * Mth.DEG_TO_RAD;
        p.xRot += pitch * Mth.DEG_TO_RAD;
    }

    @Override
    public void setupAnim(EnemyState mob) {
        // Must run first: the base call restores each part's rest pose, and every += below builds
        // on that pose for this frame only.
        super.setupAnim(mob);
        float swing = mob.walkAnimationPos;
        float amount = mob.walkAnimationSpeed;
        float age = mob.ageInTicks;
        float yaw = mob.yRot;
        float pitch = mob.xRot;
        // Shared gait signals: walk and step are a quarter cycle apart and are scaled by amount
        // where used, so they fade out when the mob stands still.
        float walk = Mth.cos(swing * 0.9f);
        float step = Mth.sin(swing * 0.9f);
        // Progress through the current action, forced to 0 when no action is running.
        float cast = mob.action != 0 ? mob.actionTime : 0f;

        switch (id) {
            case "goblin_warrior" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                // Added after goblin(), so the raised arms stack on the walking swing rather than
                // replacing it.
                if (mob.targeting || mob.attackTime > 0) {
                    mirror("arm_left", -0.35f, 0, 0);
                }
            }
            case "goblin_archer" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                if (mob.action == 1) {
                    // The draw ramps from 0 to 1 over the first 6 units of cast and then holds,
                    // e.g. cast 3 gives 0.5 and moves both arms halfway from their walking angle
                    // to straight forward tilted by the look pitch.
                    float draw = Math.min(1f, cast / 6f);
                    ModelPart l = part("arm_left");
                    ModelPart r = part("arm_right");
                    l.xRot = Mth.lerp(draw, l.xRot, -(float) (Math.PI / 2) + pitch * Mth.DEG_TO_RAD);
                    // yRot is assigned rather than added, so the arms' sideways angle comes only
                    // from the draw.
                    l.yRot = 0.15f * draw;
                    r.xRot = Mth.lerp(draw, r.xRot, -(float) (Math.PI / 2) + pitch * Mth.DEG_TO_RAD);
                    r.yRot = -0.6f * draw;
                    part("bow").xRot += (float) (Math.PI / 2) * draw;
                }
            }
            case "goblin_mage", "goblin_frost_mage", "goblin_storm_mage" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                if (mob.action == 1) {
                    // The lift reaches full height at cast 8; the sine adds a small wobble of
                    // ±0.12 rad to the raised right arm.
                    float lift = Math.min(1f, cast / 8f);
                    part("arm_right").xRot = Mth.lerp(lift, part("arm_right").xRot, -2.5f + Mth.sin(cast * 0.6f) * 0.12f);
                    part("arm_left").xRot -= 0.8f * lift;
                }
            }
            case "goblin_bomber" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                boolean winding = mob.action == 1;
                // Set on every frame in both states, so the bomb hides again once the wind-up
                // ends.
                part("bomb").visible = winding;
                if (winding) {
                    // The wind-up takes 14 units of cast to reach full, e.g. cast 7 gives 0.5 and
                    // brings the right arm halfway to -2.9 rad with a half twist of the body.
                    float wind = Math.min(1f, cast / 14f);
                    part("arm_right").xRot = Mth.lerp(wind, part("arm_right").xRot, -2.9f);
                    part("arm_left").xRot -= 0.6f * wind;
                    part("body").yRot -= 0.3f * wind;
                }
            }
            case "goblin_shaman" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                if (mob.action == 1) {
                    // The absolute sine gives a 0 to 1 beat that repeats every π/0.52, about 6
                    // units of cast; the arm angles are assigned, not added, so the walk swing is
                    // dropped while the shaman chants.
                    float beat = Math.abs(Mth.sin(cast * 0.52f));
                    part("arm_right").xRot = -0.9f - beat * 0.7f;
                    part("arm_left").xRot = -1.1f + beat * 0.5f;
                    part("body").y += beat * 0.6f;
                    part("head").xRot -= 0.35f;
                }
            }

            case "stone_crawler" -> {
                look("head", yaw * 0.4f, pitch * 0.4f);
                // mirror adds the swing to both legs, and the next line removes twice that from
                // the right leg, so the legs end up opposite: with walk 0.5 and amount 1, the left
                // leg gets +0.4 and the right gets 0.4 − 0.8 = −0.4.
                mirror("leg_left", walk * 0.8f * amount, 0, 0);
                part("leg_right").xRot -= 2f * walk * 0.8f * amount;
                part("arm_left").xRot -= walk * 0.5f * amount;
                part("arm_right").xRot += walk * 0.5f * amount;
                if (mob.action == 1) {
                    float raise = Math.min(1f, cast / 16f);
                    // The raise ramps over 16 units of cast; both arms go up together while z
                    // spreads them apart because mirror negates z on the right.
                    mirror("arm_left", -2.6f * raise, 0, 0.2f * raise);
                    part("body").xRot -= 0.15f * raise;
                }
                // The armor is shown only while state is 0 and is hidden for every other state
                // value.
                part("armor").visible = mob.state == 0;
            }
            case "shield_beetle" -> {
                look("head", yaw * 0.3f, 0);
                mirror("mandible_left", 0, Mth.sin(age * 0.3f) * 0.12f, 0);
                for (String leg : new String[]{"leg_left_front", "leg_left_mid", "leg_left_back"}) {
                    // Front and back legs share a phase and the middle pair runs half a cycle
                    // behind them; because cos(a + π) = −cos(a), the right leg's offset has the
                    // same sign as its left partner's.
                    float phase = leg.endsWith("mid") ? (float) Math.PI : 0f;
                    ModelPart l = part(leg);
                    ModelPart r = part(leg.replace("left", "right"));
                    l.yRot += Mth.cos(swing + phase) * 0.35f * amount;
                    r.yRot -= Mth.cos(swing + phase + (float) Math.PI) * 0.35f * amount;
                }
                if (mob.action == 1) {
                    part("shield").xRot -= 0.15f;
                    part("body").xRot += 0.08f;
                    // The shield slides out by 0.2 per unit of cast and stops at 2, reached at
                    // cast 10.
                    part("shield").z -= Math.min(2f, cast * 0.2f);
                }
                if (mob.action == 2) {
                    part("shield").xRot += 0.55f;
                    part("shield").y += 2f;
                    part("body").xRot -= 0.1f;
                }
            }
            case "cave_skitter" -> {
                look("head", yaw * 0.5f, pitch * 0.5f);
                for (String leg : new String[]{"leg_left_front", "leg_left_mid", "leg_left_back"}) {
                    float phase = leg.endsWith("mid") ? (float) Math.PI : 0f;
                    ModelPart l = part(leg);
                    ModelPart r = part(leg.replace("left", "right"));
                    // The skitter scuttles at 1.6 times the swing rate with wider arcs than the
                    // beetle.
                    l.yRot += Mth.cos(swing * 1.6f + phase) * 0.45f * amount;
                    r.yRot -= Mth.cos(swing * 1.6f + phase + (float) Math.PI) * 0.45f * amount;
                    // The absolute sine makes the z lift bounce in one direction only, and the
                    // right side takes the opposite sign so both legs rise away from the body.
                    l.zRot -= Math.abs(Mth.sin(swing * 1.6f + phase)) * 0.35f * amount;
                    r.zRot += Math.abs(Mth.sin(swing * 1.6f + phase + (float) Math.PI)) * 0.35f * amount;
                }
                mirror("mandible_left", 0, Mth.sin(age * 0.6f) * 0.2f, 0);
                mirror("antenna_left", Mth.sin(age * 0.2f) * 0.15f, Mth.sin(age * 0.13f) * 0.15f, 0);
            }
            case "cave_wisp" -> {
                part("body").y -= Mth.sin(age * 0.12f) * 1.5f;
                // During action 1 the wings beat at age × 2 instead of age × 1.2, about two thirds
                // faster.
                float flap = mob.action == 1 ? 2f : 1.2f;
                mirror("wing_left", 0, Mth.sin(age * flap) * 0.12f, Mth.sin(age * flap) * 0.6f);
                mirror("antenna_left", Mth.sin(age * 0.15f) * 0.15f, 0, 0);
                mirror("leg_left", 0.25f, 0, 0);
            }
            case "burrower" -> {
                for (int i = 0; i < 3; i++) {
                    // Each segment lags the one before it by 0.9 rad, so seg_0 to seg_2 sway as a
                    // wave travelling down the body.
                    part("seg_" + i).yRot += Mth.sin(swing * 0.8f - i * 0.9f) * 0.25f * amount;
                }
                part("tail").yRot += Mth.sin(age * 0.2f) * 0.3f;
                boolean digging = mob.action == 1;
                // While digging the head nods faster and wider, at 1.4 rad per unit of age with a
                // 0.25 range, against an idle 0.25 rate and 0.08 range.
                part("head").xRot += Mth.sin(age * (digging ? 1.4f : 0.25f)) * (digging ? 0.25f : 0.08f);
                part("head").yRot += Mth.sin(age * 0.11f) * 0.1f;
                // While digging, the claws churn on age at full strength whatever the walk speed;
                // otherwise they follow the walk, fading to rest when standing still.
                float dig = digging ? Mth.sin(age * 1.6f) * 0.8f : walk * 0.6f * amount;
                mirror("claw_left_front", dig, 0, 0);
                // Back claws take the opposite sign to the front ones, so the two pairs swing
                // against each other.
                mirror("claw_left_back", -dig, 0, 0);
            }
            case "stone_eater" -> {
                look("head", yaw * 0.4f, pitch * 0.3f);
                // Diagonal gait: after mirror and the double correction, front left and back right
                // get +walk·0.7·amount and the other two get the negative.
                mirror("leg_left_front", walk * 0.7f * amount, 0, 0);
                part("leg_right_front").xRot -= 2f * walk * 0.7f * amount;
                mirror("leg_left_back", -walk * 0.7f * amount, 0, 0);
                part("leg_right_back").xRot += 2f * walk * 0.7f * amount;
                // During action 2 the jaw chews between 0.15 and 0.70 rad; otherwise it drifts by
                // at most ±0.05.
                part("jaw").xRot += mob.action == 2
                        ? 0.15f + Math.abs(Mth.sin(age * 0.45f)) * 0.55f
                        : Mth.sin(age * 0.05f) * 0.05f;
            }
            case "spark_imp" -> {
                look("head", yaw * 0.6f, pitch * 0.5f);
                float flap = mob.action == 1 ? 2f : 1.4f;
                mirror("wing_left", 0, Mth.sin(age * 0.3f) * 0.15f, Mth.sin(age * flap) * 0.8f);
                // The body bob runs at the wing beat rate, so it speeds up with the flap during
                // action 1.
                part("body").y -= Mth.sin(age * flap) * 0.6f;
                part("tail").yRot += Mth.sin(age * 0.25f) * 0.35f;
                mirror("leg_left", 0.3f + Mth.sin(age * 0.2f) * 0.15f, 0, 0);
                mirror("ear_left", 0, 0, Mth.sin(age * 0.17f) * 0.1f);
            }
            case "flood_caster" -> {
                look("head", yaw * 0.6f, pitch * 0.4f);
                // The absolute sine dips the body twice per stride cycle, at each footfall.
                part("body").y -= Math.abs(step) * 1.5f * amount;
                mirror("leg_left", walk * 0.5f * amount, 0, 0);
                part("leg_right").xRot -= 2f * walk * 0.5f * amount;
                // During action 1 the sac swells to an extra 0.45 by cast 20; otherwise it
                // breathes by ±0.06. For example, cast 10 gives fill 0.225, so x and z scale to
                // 1.225 and y to 1.315.
                float fill = mob.action == 1 ? Math.min(1f, cast / 20f) * 0.45f : Mth.sin(age * 0.1f) * 0.06f;
                ModelPart sac = part("sac");
                sac.xScale = 1f + fill;
                sac.zScale = 1f + fill;
                sac.yScale = 1f + fill * 1.4f;
                if (mob.action != 0) {
                    part("body").xRot -= 0.18f;
                    mirror("arm_left", -0.5f, 0, 0.15f);
                } else {
                    mirror("arm_left", -walk * 0.4f * amount, 0, 0);
                }
            }
            case "mushroom_nurse" -> {
                mirror("foot_left", walk * 0.6f * amount, 0, 0);
                part("foot_right").xRot -= 2f * walk * 0.6f * amount;
                part("cap").zRot += Mth.sin(age * 0.08f) * 0.05f + step * 0.06f * amount;
                for (int i = 0; i < 3; i++) {
                    ModelPart sac = part("sac_" + i);
                    // Sacs are offset by 2 rad each so they pulse out of step; yScale = 2 − s
                    // squashes one axis as the others grow, e.g. s 1.12 gives a y scale of 0.88.
                    float s = 1f + Mth.sin(age * 0.15f + i * 2) * 0.12f;
                    sac.zScale = s;
                    sac.xScale = s;
                    sac.yScale = 2f - s;
                }
                if (mob.action == 1) {
                    mirror("arm_left", -2.3f, 0, -0.3f);
                    part("cap").y -= Mth.sin(cast * 0.6f) * 0.5f;
                } else {
                    mirror("arm_left", walk * 0.4f * amount, 0, 0);
                }
            }
            case "countermage" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                if (mob.action == 1) {
                    mirror("arm_left", -2.6f, 0, 0.35f);
                }
                // Added on top of the walk swing while state is 1, so the right arm stays raised
                // with a slight tremble.
                if (mob.state == 1) {
                    part("arm_right").xRot -= 0.5f + Mth.sin(age * 0.2f) * 0.1f;
                }
            }
            case "element_binder" -> {
                goblin(mob, swing, amount, age, yaw, pitch);
                // The chain sways slowly at all times, and action 1 adds a faster swing on top.
                part("chain").xRot += Mth.sin(age * 0.1f) * 0.12f;
                if (mob.action == 1) {
                    float lift = Math.min(1f, cast / 8f);
                    // Both arms rise to -1.6 rad by cast 8 while the sine jitters them by ±0.1
                    // throughout.
                    mirror("arm_left", -1.6f * lift - Mth.sin(cast * 0.5f) * 0.1f, 0, 0.3f * lift);
                    part("chain").xRot += Mth.sin(age * 0.6f) * 0.4f;
                }
            }
            // Unknown ids keep the rest pose restored by the base call.
            default -> {
            }
        }
    }

    /**
     * Shared humanoid motion: head look, legs swinging in opposite phase, arms counter-swinging at
     * 70 % of the leg swing, a slow idle outward drift of the arms, and a right-arm strike while
     * attacking.
     */
    private void goblin(EnemyState mob, float swing, float amount, float age, float yaw, float pitch) {
        look("head", yaw, pitch);
        // The legs swing up to ±1.1 rad at full walk speed.
        float legs = Mth.cos(swing * 0.6662f) * 1.1f * amount;
        // The idle value stays between 0.02 and 0.10 rad, so the arms never touch the body.
        float idle = 0.06f + Mth.sin(age * 0.07f) * 0.04f;
        part("leg_left").xRot += legs;
        part("leg_right").xRot -= legs;
        part("arm_left").xRot -= legs * 0.7f;
        part("arm_right").xRot += legs * 0.7f;
        part("arm_left").zRot += idle;
        part("arm_right").zRot -= idle;
        if (mob.attackTime > 0) {
            // With attackTime running from 0 to 1, a peaks at 1 when attackTime is 0.25, since
            // sqrt(0.25)·π = π/2, and returns to 0 at 1, giving a quick strike and a slower
            // recovery.
            float a = Mth.sin(Mth.sqrt(mob.attackTime) * (float) Math.PI);
            part("arm_right").xRot -= a * 1.9f;
            part("arm_right").yRot -= a * 0.4f;
            part("body").yRot += a * 0.25f;
        }
    }
}

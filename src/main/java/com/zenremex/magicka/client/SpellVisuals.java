/*
 * Keeps a client-side list of spell visual cues that arrive as network packets, ages them each
 * game tick, and draws them each frame. receive checks each packet and appends a Cue, and tick
 * increments every cue's age, drops expired ones and spawns particles. render draws spinning block
 * models for earth projectiles, then submits one custom-geometry callback that strokes lines and
 * rings for every cue as camera-facing quads. All of these share the static CUES list, and tick is
 * the only place an age changes, so render adds the partial tick to age to interpolate between
 * ticks.
 */
package com.zenremex.magicka.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.GrimoireState;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.SpellFormula;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class SpellVisuals {
    /**
     * Live cues in arrival order; receive appends at the end and caps the list at 512, so the head
     * is always the oldest.
     */
    private static final List<Cue> CUES = new ArrayList<>();

    private SpellVisuals() {
    }

    public static void clear() {
        CUES.clear();
    }

    /**
     * Drops packets whose kind is outside 0..7, whose formula fails validation, or whose positions
     * or radius are not finite; summing the two squared lengths catches NaN or infinity in either
     * endpoint with one test.
     */
    public static void receive(MagicNetwork.Visual packet) {
        if (packet.kind() < 0
                || packet.kind() > 7
                || !GrimoireState.valid(packet.formula())
                || !Double.isFinite(packet.from().lengthSqr() + packet.to().lengthSqr())
                || !Float.isFinite(packet.radius())) {
            return;
        }
        // For kinds 4 and 5, a new cue replaces any cue with the same kind and formula whose
        // origin lies within 0.1 blocks (squared distance under 0.01), so repeated packets for one
        // spot do not stack.
        if (packet.kind() == 4 || packet.kind() == 5) {
            CUES.removeIf(c -> c.packet.kind() == packet.kind()
                    && c.packet.formula() == packet.formula()
                    && c.packet.from().distanceToSqr(packet.from()) < 0.01);
        }
        // Because add appends, removing the first element evicts the oldest cue once 512 are held.
        if (CUES.size() >= 512) {
            CUES.removeFirst();
        }
        CUES.add(new Cue(packet));
    }

    /**
     * Without a loaded level all cues are discarded, so none carry over into the next world
     * joined.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            clear();
            return;
        }
        // Age is incremented before the comparison, so a cue with ticks = 20 survives ages 1
        // through 20 and is removed on the tick its age reaches 21; lifetimes are capped at 100,
        // and a cue with ticks = 0 is removed on its first tick.
        CUES.removeIf(c -> ++c.age > Math.min(100, c.packet.ticks()));
        for (Cue cue : CUES) {
            MagicNetwork.Visual p = cue.packet;
            // Cues whose origin is more than 128 blocks from the camera (16384 = 128 squared)
            // spawn nothing but still age.
            if (p.from().distanceToSqr(mc.gameRenderer.mainCamera().position()) > 16384) continue;
            Formula formula = Formula.unpack(p.formula());

            // Fire-only formulas get dense flames every tick, before the every-third-tick throttle
            // below.
            if (fire(formula.key())) flames(mc, cue);

            // An element particle is spawned only every third tick, cycling through the formula's
            // elements; with [FIRE, COLD], age 3 gives index 1 (COLD) and age 6 gives index 0
            // (FIRE).
            if (cue.age % 3 != 0) continue;
            List<Element> elements = formula.elements();
            Element element = elements.get((cue.age / 3) % elements.size());
            // The spawn point travels from from to to over ticks; Math.max keeps the divisor at
            // least 1 when ticks is 0, and Math.min holds the point at to after that.
            Vec3 point = p.from().lerp(p.to(), Math.min(1, cue.age / (double) Math.max(1, p.ticks())));
            ParticleOptions particle = switch (element) {
                case FIRE -> ParticleTypes.FLAME;
                case WATER -> ParticleTypes.BUBBLE_POP;
                case COLD -> ParticleTypes.SNOWFLAKE;
                case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
                case EARTH -> ParticleTypes.CRIT;
                case LIFE -> ParticleTypes.HAPPY_VILLAGER;
                case ARCANE -> ParticleTypes.END_ROD;
                case DEATH -> ParticleTypes.SOUL;
            };
            mc.level.addParticle(particle, point.x, point.y, point.z, 0, .025, 0);
        }
    }

    /**
     * Death or lightning suppresses the flame effect, matching color(), where both take precedence
     * over fire.
     */
    private static boolean fire(SpellFormula formula) {
        return formula.fire() > 0 && formula.death() == 0 && formula.lightning() == 0;
    }

    private static void flames(Minecraft mc, Cue cue) {
        MagicNetwork.Visual p = cue.packet;
        RandomSource random = mc.level.getRandom();
        double progress = Math.min(1, cue.age / (double) Math.max(1, p.ticks()));
        double spread = Math.clamp(p.radius(), .15, 6);
        int count = switch (p.kind()) {
            case 0 -> 8;
            case 1, 2, 7 -> 16;
            case 3, 4 -> 14;
            default -> 6;
        };
        // The base count grows with spread, with the factor clamped to 1..3; kind 1 with radius 5
        // gives 16 × 2 = 32 flames, and radius 1 keeps 16.
        count = (int) Math.round(count * Math.clamp(spread / 2.5, 1, 3));

        for (int i = 0; i < count; i++) {
            Vec3 point = switch (p.kind()) {
                // Kind 0 scatters flames only over the stretch already travelled, while kinds 1, 2
                // and 7 cover the whole line; kind 3 fills a disc that widens with progress, and
                // sqrt of the random value spreads points evenly over the disc's area.
                case 0 -> p.from().lerp(p.to(), progress * random.nextDouble());
                case 1, 2, 7 -> p.from().lerp(p.to(), random.nextDouble());
                case 3 -> {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double reach = spread * (.2 + progress) * Math.sqrt(random.nextDouble());
                    yield p.from().add(Math.cos(angle) * reach, random.nextDouble() * spread * .4, Math.sin(angle) * reach);
                }
                case 4, 5, 6 -> {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double reach = spread * Math.sqrt(random.nextDouble());
                    yield p.from().add(Math.cos(angle) * reach, .1 + random.nextDouble() * .5, Math.sin(angle) * reach);
                }
                default -> p.from();
            };
            // Line kinds jitter in proportion to spread, capped at 0.35 (spread 0.5 gives 0.15);
            // every other kind uses a fixed 0.18.
            double jitter = p.kind() == 7 || p.kind() == 1 || p.kind() == 2 ? Math.min(.35, spread * .3) : .18;
            point = point.add((random.nextDouble() - .5) * jitter, (random.nextDouble() - .5) * jitter, (random.nextDouble() - .5) * jitter);
            mc.level.addParticle(
                    random.nextInt(4) == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.FLAME,
                    point.x, point.y, point.z,
                    (random.nextDouble() - .5) * .03,
                    .02 + random.nextDouble() * .03,
                    (random.nextDouble() - .5) * .03);
        }
    }

    /**
     * Only kind 0 cues with earth get a block model, placed at the interpolated point and scaled
     * to 1.7 × radius. The choice is magma if fire is present, otherwise packed ice if cold is
     * present, otherwise cobblestone.
     */
    public static void render(PoseStack stack, SubmitNodeCollector collector, Vec3 camera, float partial) {
        Minecraft mc = Minecraft.getInstance();
        for (Cue cue : CUES) {
            MagicNetwork.Visual p = cue.packet;
            SpellFormula formula = Formula.unpack(p.formula()).key();
            if (p.kind() != 0 || formula.earth() == 0) continue;
            float progress = Math.clamp((cue.age + partial) / Math.max(1, p.ticks()), 0, 1);
            Vec3 center = p.from().lerp(p.to(), progress);
            float scale = (float) (Math.clamp(p.radius(), .05, 16) * 1.7);
            stack.pushPose();
            stack.translate(center.x, center.y, center.z);
            stack.scale(scale, scale, scale);
            // Spin is 18 degrees per tick of level game time, so all boulders rotate in phase;
            // without a level the cue's own age drives it.
            stack.rotate(Axis.YP.rotationDegrees(((mc.level == null ? cue.age : mc.level.getGameTime()) + partial) * 18F));
            stack.rotate(Axis.XP.rotationDegrees(25F));
            var item = formula.fire() > 0 ? Items.MAGMA_BLOCK : formula.cold() > 0 ? Items.PACKED_ICE : Items.COBBLESTONE;
            var state = new ItemStackRenderState();
            mc.getItemModelResolver().updateForTopItem(state, new ItemStack(item), ItemDisplayContext.FIXED, mc.level, null, 0);
            // full-bright packed light
            state.submit(stack, collector, 15728880, OverlayTexture.NO_OVERLAY, 0);
            stack.popPose();
        }
        // The strokes for every cue go into a single lightning-render-type submission; the lambda
        // reads CUES and partial when the collector runs it.
        collector.submitCustomGeometry(stack, RenderTypes.lightning(), (pose, consumer) -> strokes(pose, consumer, camera, partial));
    }

    private static void strokes(PoseStack.Pose pose, VertexConsumer consumer, Vec3 camera, float partial) {
        for (Cue cue : CUES) {
            MagicNetwork.Visual p = cue.packet;
            SpellFormula formula = Formula.unpack(p.formula()).key();
            float progress = Math.clamp((cue.age + partial) / Math.max(1, p.ticks()), 0, 1);
            // Alpha fades linearly from 0.85 to 0 over the cue's ticks; the kind 0 case and the
            // fixed values in kinds 4 to 6 override it.
            float alpha = (1 - progress) * .85F;
            int color = color(formula);
            double radius = Math.clamp(p.radius(), .05, 16);
            Vec3 center = p.from();
            boolean flames = fire(formula);
            // Fire-only line kinds are drawn by flames() alone, so no strokes are added here.
            if (flames && (p.kind() == 1 || p.kind() == 2 || p.kind() == 7)) continue;

            switch (p.kind()) {
                // Projectiles keep a steady alpha and draw three rings in different planes plus a
                // faint trail back to the origin, unless flames() already renders them.
                case 0 -> {
                    alpha = .9F;
                    center = p.from().lerp(p.to(), progress);
                    if (!flames) {
                        ring(pose, consumer, camera, center, radius, 0, color, alpha, .05);
                        ring(pose, consumer, camera, center, radius, 1, color, alpha, .05);
                        ring(pose, consumer, camera, center, radius, 2, 0xFFFFFF, alpha * .8F, .025);
                        stroke(pose, consumer, camera, p.from(), center, .09, color, alpha * .45F);
                    }
                }
                case 1, 2 -> {
                    Vec3 delta = p.to().subtract(p.from());
                    Vec3 axis = delta.normalize().cross(new Vec3(0, 1, 0)).normalize();
                    // One segment per 1.2 blocks, clamped to 2..96; a 12-block line gives 10
                    // segments.
                    int segments = Math.clamp((int) (delta.length() / 1.2), 2, 96);
                    Vec3 previous = p.from();
                    for (int i = 1; i <= segments; i++) {
                        Vec3 next = p.from().lerp(p.to(), i / (double) segments);
                        // Kind 2 offsets interior points sideways and vertically for a jagged
                        // bolt, while the last point stays exactly on to.
                        if (i < segments && p.kind() == 2) {
                            next = next.add(axis.scale(Math.sin(i * 13.7 + cue.age * .9) * .35)).add(0, Math.cos(i * 8.3) * .18, 0);
                        }
                        // Each segment is drawn twice: a wide half-alpha tinted stroke, then a
                        // white core at 28% of the width.
                        stroke(pose, consumer, camera, previous, next, radius, color, alpha * .5F);
                        stroke(pose, consumer, camera, previous, next, radius * .28, 0xFFFFFF, alpha);
                        previous = next;
                    }
                }
                case 3 -> {
                    // The wave grows from 0.2 × radius to 1.2 × radius as progress goes from 0 to
                    // 1. Ten spokes sit 36 degrees apart, their heights cycle through 0, 0.35 and
                    // 0.7 of the wave, and only the outer 45% of each spoke is drawn.
                    double wave = radius * (.2 + progress);
                    ring(pose, consumer, camera, center, wave, 0, color, alpha, .09);
                    ring(pose, consumer, camera, center, wave * .7, 1, 0xFFFFFF, alpha * .7F, .035);
                    for (int i = 0; i < 10; i++) {
                        double angle = i * Math.PI / 5;
                        var end = center.add(Math.cos(angle) * wave, (i % 3) * wave * .35, Math.sin(angle) * wave);
                        stroke(pose, consumer, camera, center.lerp(end, .55), end, .045, color, alpha);
                    }
                }
                case 4, 5, 6 -> {
                    // The inner ring pulses by ±2.5%; kind 4 draws the rings and posts only, 5 and
                    // 6 add a cross, and 6 adds a 10-block vertical beam.
                    double pulse = 1 + Math.sin((cue.age + partial) * .35) * .025;
                    ring(pose, consumer, camera, center.add(0, .06, 0), radius, 0, color, .65F, .045);
                    ring(pose, consumer, camera, center.add(0, .08, 0), radius * .92 * pulse, 0, color, .3F, .025);
                    if (p.kind() != 4) {
                        stroke(pose, consumer, camera, center.add(-.4, .1, 0), center.add(.4, .1, 0), .04, color, .9F);
                        stroke(pose, consumer, camera, center.add(0, .1, -.4), center.add(0, .1, .4), .04, color, .9F);
                    }
                    if (p.kind() == 6) {
                        stroke(pose, consumer, camera, center, center.add(0, 10, 0), .045, color, alpha);
                    }
                    for (int i = 0; i < 8; i++) {
                        double angle = i * Math.PI / 4;
                        var foot = center.add(Math.cos(angle) * radius, .06, Math.sin(angle) * radius);
                        stroke(pose, consumer, camera, foot, foot.add(0, .6, 0), .025, color, .5F);
                    }
                }
                case 7 -> {
                    // Five strokes fan from the origin to points offset sideways from to by -0.7
                    // to 0.7 times the radius.
                    Vec3 direction = p.to().subtract(center);
                    Vec3 side = direction.normalize().cross(new Vec3(0, 1, 0)).normalize();
                    for (int j = -2; j <= 2; j++)
                        stroke(pose, consumer, camera, center, p.to().add(side.scale(j * radius * .35)), .06, color, alpha * .5F);
                }
            }
        }
    }

    /**
     * When several elements are present, precedence runs death, lightning, fire, cold, life,
     * arcane, water, then earth as the fallback.
     */
    private static int color(SpellFormula formula) {
        Element element = formula.death() > 0 ? Element.DEATH
                : formula.lightning() > 0 ? Element.LIGHTNING
                : formula.fire() > 0 ? Element.FIRE
                : formula.cold() > 0 ? Element.COLD
                : formula.life() > 0 ? Element.LIFE
                : formula.arcane() > 0 ? Element.ARCANE
                : formula.water() > 0 ? Element.WATER
                : Element.EARTH;
        return element.color;
    }

    /**
     * Draws 40 chords across 41 points, where i = 40 lands back on angle 2π to close the loop.
     * Plane 0 lies in XZ (horizontal), plane 1 in XY and plane 2 in YZ.
     */
    private static void ring(PoseStack.Pose pose, VertexConsumer consumer, Vec3 camera, Vec3 center, double radius, int plane, int color, float alpha, double width) {
        Vec3 previous = null;
        for (int i = 0; i <= 40; i++) {
            double a = i * Math.PI / 20;
            double x = Math.cos(a) * radius;
            double y = Math.sin(a) * radius;
            var point = center.add(plane == 2 ? 0 : x, plane == 0 ? 0 : y, plane == 0 ? y : plane == 2 ? x : 0);
            if (previous != null) {
                stroke(pose, consumer, camera, previous, point, width, color, alpha);
            }
            previous = point;
        }
    }

    private static void stroke(PoseStack.Pose pose, VertexConsumer out, Vec3 camera, Vec3 from, Vec3 to, double width, int color, float alpha) {
        // Crossing the line direction with the direction to the camera gives a sideways offset, so
        // the quad faces the viewer and spans twice width. A zero-length line, or a camera lying
        // on the line, makes that offset vanish, and the X axis is used instead.
        Vec3 side = to.subtract(from).cross(camera.subtract(from)).normalize().scale(width);
        if (side.lengthSqr() < 1.0E-8) side = new Vec3(width, 0, 0);
        // The color is unpacked from 0xRRGGBB into 0..1 float channels.
        float r = (color >> 16 & 255) / 255F, g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F;
        for (Vec3 v : new Vec3[]{from.subtract(side), from.add(side), to.add(side), to.subtract(side)})
            out.addVertex(pose, (float) v.x, (float) v.y, (float) v.z).setColor(r, g, b, alpha);
    }

    /**
     * Pairs the immutable packet with a mutable age counted in game ticks, starting at 0.
     */
    private static final class Cue {
        final MagicNetwork.Visual packet;
        int age;

        Cue(MagicNetwork.Visual packet) {
            this.packet = packet;
        }
    }
}

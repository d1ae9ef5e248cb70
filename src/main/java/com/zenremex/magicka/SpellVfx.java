/*
 * Produces a cast's feedback on the server. cue packs the spell formula into an int and sends a
 * Visual packet, tagged with one of the kind constants, to the caster and nearby players.
 * particles and sound emit vanilla particles and one sound at a point, both chosen from the
 * elements in the spell's formula.
 */
package com.zenremex.magicka;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side spell visuals: cue packets for nearby clients, vanilla particles and sounds. */
public final class SpellVfx {
    public static final int ORB = 0, BEAM = 1, ARC = 2, IMPACT = 3, ZONE = 4, MINE = 5, TELEGRAPH = 6, SPRAY = 7;

    public static void cue(ServerPlayer p, SpellDefinition s, int kind, Vec3 from, Vec3 to, double radius, int ticks) {
        // A null spell falls back to a fixed one-element formula, so a cue can still be sent
        // without a spell.
        int packed = s == null ? new SpellFormula(0, 1, 0, 0, 0, 0, 0).prepared().packed() : s.formula().prepared().packed();
        // Radius is kept to 0.05–16 blocks and duration to 1–100 ticks before packing.
        var packet = new MagicNetwork.Visual(kind, packed, from, to, (float) Math.clamp(radius, .05, 16),
                Math.clamp(ticks, 1, 100));
        for (var viewer : p.level().players()) {
            // Distance is taken to the nearer endpoint; 65536 is 256 squared, so players within
            // 256 blocks of either end get the packet, and the caster always does.
            var d = Math.min(viewer.distanceToSqr(from), viewer.distanceToSqr(to));
            if (viewer == p || d < 65536) PacketDistributor.sendToPlayer(viewer, packet);
        }
    }

    public static void particles(ServerPlayer p, SpellDefinition s, Vec3 point, int count, double spread) {
        var elements = s.formula().elements().stream().distinct().toList();
        // The count is capped at 24 and shared evenly among distinct elements, with at least one
        // each. For example, count 30 with fire and cold gives 12 each, and count 1 with three
        // elements gives 0, which is raised to 1.
        int each = Math.max(1, Math.min(24, count) / elements.size());
        for (var e : elements) {
            ParticleOptions type = switch (e) {
                case FIRE -> ParticleTypes.FLAME;
                case WATER -> ParticleTypes.SPLASH;
                case COLD -> ParticleTypes.SNOWFLAKE;
                case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
                case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
                case LIFE -> ParticleTypes.HAPPY_VILLAGER;
                case ARCANE -> ParticleTypes.END_ROD;
                case DEATH -> ParticleTypes.SOUL;
            };
            p.level().sendParticles(type, point.x, point.y, point.z, each, spread, spread, spread, .025);
        }
    }

    public static void sound(ServerPlayer p, SpellDefinition s, Vec3 point, boolean impact) {
        // The first element present in the order lightning, fire, cold, water, earth, death, life
        // picks the sound; a formula with none of these gets the beacon sound.
        SoundEvent sound = s.formula().lightning() > 0 ? SoundEvents.TRIDENT_THUNDER.value() :
                s.formula().fire() > 0 ? SoundEvents.FIRECHARGE_USE :
                s.formula().cold() > 0 ? SoundEvents.GLASS_BREAK :
                s.formula().water() > 0 ? SoundEvents.GENERIC_SPLASH :
                s.formula().earth() > 0 ? SoundEvents.STONE_BREAK :
                s.formula().death() > 0 ? SoundEvents.WITHER_SKELETON_AMBIENT :
                s.formula().life() > 0 ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.BEACON_POWER_SELECT;
        // A null player argument means the caster also hears it; impacts play louder and at a
        // higher pitch.
        p.level().playSound(null, point.x, point.y, point.z, sound, SoundSource.PLAYERS, impact ? .65f : .4f, impact ? 1.3f : 1f);
    }

    private SpellVfx() {}
}

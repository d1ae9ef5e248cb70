/*
 * Runs the server-side terrain effects of spells: breaking blocks, launching clods of earth, area
 * destruction, heating and cooling, marking blocks brittle, speeding growth and swapping block
 * states. Every break passes through loose, which checks the terrain-damage setting,
 * WorldPlacement.allowed, block hardness and tags, and then posts a BreakBlockEvent that can veto
 * the break. Placements go through replace or WorldPlacement.placeBlock, which snapshot the old
 * block and restore it if the EntityPlaceEvent is cancelled. The static BRITTLE map is filled by
 * brittle and read by destroy to halve the cost of breaking marked blocks, and reset empties it.
 */
package com.zenremex.magicka;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class WorldMagic {
    /**
     * Key for BRITTLE that includes the dimension, so the same coordinates in two dimensions are
     * tracked apart; the position is hashed, so it must not change after insertion.
     */
    private record WeakRock(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, BlockPos pos) {}

    // Weakened block positions mapped to the game time at which the weakness expires.
    private static final Map<WeakRock, Long> BRITTLE = new HashMap<>();

    /**
     * True while the expiry stored by brittle is later than the current game time; an unmarked
     * position defaults to 0, so it never counts as brittle.
     */
    private static boolean brittle(ServerPlayer player, BlockPos pos) {
        return BRITTLE.getOrDefault(new WeakRock(player.level().dimension(), pos), 0L) > player.level().getGameTime();
    }

    public static final TagKey<Block> PROTECTED = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("magicka", "terrain_protected"));
    public static final TagKey<Block> SHATTERABLE = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("magicka", "ultimate_shatterable"));

    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        return breakBlock(player, pos, false);
    }

    /**
     * The false argument means no drops, and the player is passed as the entity doing the
     * breaking.
     */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos, boolean ultimate) {
        if (!loose(player, pos, ultimate)) return false;
        return player.level().destroyBlock(pos, false, player);
    }

    /**
     * Accepts only blocks whose destroy speed is at most the given hardness, so a hardness of 0
     * limits it to instant-break blocks; unbreakable blocks have a negative speed and pass this
     * check, but loose still rejects them.
     */
    public static boolean shatterWeak(ServerPlayer player, BlockPos pos, float hardness) {
        ServerLevel world = player.level();
        BlockState state = world.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(world, pos) > hardness) return false;
        return breakBlock(player, pos);
    }

    private static boolean loose(ServerPlayer player, BlockPos pos) {
        return loose(player, pos, false);
    }

    private static boolean loose(ServerPlayer player, BlockPos pos, boolean ultimate) {
        ServerLevel world = player.level();
        if (!MagicConfig.TERRAIN_DAMAGE.get() || !WorldPlacement.allowed(player, pos)) {
            return false;
        }
        BlockState state = world.getBlockState(pos);
        // For blocks tagged shatterable, ultimate breaks skip the protected tag, the hardness cap
        // of 50 and the block-entity and fluid checks, but a negative destroy speed still stops
        // them.
        if (ultimate && state.is(SHATTERABLE) && state.getDestroySpeed(world, pos) >= 0) {
            return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(world, pos, state, player)).isCanceled();
        }
        // Temporary magic blocks may carry block entities, so they are exempt from the
        // block-entity and fluid rejections below.
        boolean magic = state.getBlock() instanceof MagicBlocks.TemporaryBlock;
        // Rejects air, protected blocks, unbreakable blocks, anything harder than 50, and ordinary
        // blocks that hold a block entity or a fluid.
        if (state.isAir() || state.is(PROTECTED) || state.getDestroySpeed(world, pos) < 0
                || state.getDestroySpeed(world, pos) > 50
                || !magic && (state.hasBlockEntity() || !state.getFluidState().isEmpty())) {
            return false;
        }
        // Only posts the event so protection handlers can veto; callers perform the actual
        // destruction after a true result.
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(world, pos, state, player)).isCanceled();
    }

    /**
     * Lifts surface blocks inside a horizontal circle around the point as falling clods, up to
     * budget of them.
     */
    public static void heave(ServerPlayer player, Vec3 point, int budget, double radius, double lift) {
        ServerLevel world = player.level();
        BlockPos base = BlockPos.containing(point);
        // The radius rounds up and is capped at 16, and the budget is capped at 256; for example,
        // radius 2.5 gives r 3 and keeps offsets with dx²+dz² ≤ 6.25, so (2,1) is kept and (2,2)
        // is dropped.
        int r = Math.clamp((int) Math.ceil(radius), 0, 16);
        int remaining = Math.clamp(budget, 0, 256);
        ArrayList<BlockPos> columns = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz <= radius * radius) columns.add(base.offset(dx, 0, dz));
            }
        }
        // Seeding with the game time gives the same order for calls within one tick, and the
        // shuffle keeps a small budget from always using the same side of the circle.
        Collections.shuffle(columns, new java.util.Random(world.getGameTime()));
        for (BlockPos column : columns) {
            if (remaining <= 0) break;
            // Searches r blocks above and below the point's height for a surface block.
            BlockPos pos = crest(world, column, r);
            // Uses the non-ultimate checks, so shatterable blocks get no special handling here.
            if (pos == null || !loose(player, pos)) continue;
            FallingBlockEntity clod = FallingBlockEntity.fall(world, pos, world.getBlockState(pos));
            // Clods damage entities they land on, 2 per block fallen, up to 6.
            clod.setHurtsEntities(2, 6);
            // Horizontal speed points away from the impact point and grows by 0.05 per block of
            // distance; vertical speed is lift times a random factor between 0.6 and 1.3.
            clod.setDeltaMovement(
                    (pos.getX() + 0.5 - point.x) * 0.05,
                    lift * (0.6 + world.getRandom().nextDouble() * 0.7),
                    (pos.getZ() + 0.5 - point.z) * 0.05);
            clod.time = 1;
            // Only clods that are actually launched use up the budget.
            remaining--;
        }
    }

    // Topmost non-air block in the column that has air above it.
    private static BlockPos crest(ServerLevel world, BlockPos column, int span) {
        // Scans from span above down to span below, so the first match is the highest surface; it
        // returns null when no block in that range has air directly above it.
        for (int dy = span; dy >= -span; dy--) {
            BlockPos pos = column.offset(0, dy, 0);
            if (!world.getBlockState(pos).isAir() && world.getBlockState(pos.above()).isAir()) return pos;
        }
        return null;
    }

    public static void destroy(ServerPlayer player, Vec3 center, int budget, double radius) {
        destroy(player, center, budget, radius, false);
    }

    /**
     * Collects a cube of side 2r+1 and sorts it nearest-first, so the budget is spent from the
     * center outward.
     */
    public static void destroy(ServerPlayer player, Vec3 center, int budget, double radius, boolean ultimate) {
        int r = Math.clamp((int) Math.ceil(radius), 0, 16);
        BlockPos base = BlockPos.containing(center);
        ArrayList<BlockPos> positions = new ArrayList<>();
        BlockPos.betweenClosed(base.offset(-r, -r, -r), base.offset(r, r, r))
                .forEach(p -> positions.add(p.immutable()));
        positions.sort(Comparator.comparingDouble(p -> p.distToCenterSqr(center)));
        // The extra 0.8 widens the sphere edge; radius 2 gives a squared reach of 7.84, so block
        // centers up to 2.8 away qualify.
        double reach = (radius + 0.8) * (radius + 0.8);
        // The ultimate pre-pass shatters every shatterable block in reach without spending any
        // budget, before the budgeted pass.
        if (ultimate) {
            for (BlockPos pos : positions) {
                if (pos.distToCenterSqr(center) <= reach && player.level().getBlockState(pos).is(SHATTERABLE)) {
                    shatter(player, pos);
                }
            }
        }
        // Budget is doubled so that brittle blocks can cost half as much.
        int remaining = Math.clamp(budget, 0, 4096) * 2;
        for (BlockPos pos : positions) {
            if (remaining <= 0) break;
            // For example, budget 10 becomes 20 units, enough for 10 ordinary or 20 brittle
            // blocks; the cost is deducted only when the break succeeds.
            int cost = brittle(player, pos) ? 1 : 2;
            if (pos.distToCenterSqr(center) <= reach && breakBlock(player, pos, ultimate)) {
                remaining -= cost;
            }
        }
    }

    private static void shatter(ServerPlayer player, BlockPos pos) {
        ServerLevel world = player.level();
        // Breaks with the ultimate rules, and the effects below are played only when the break
        // succeeds.
        if (!breakBlock(player, pos, true)) return;
        world.levelEvent(2001, pos, net.minecraft.world.level.block.Block.getId(
                net.minecraft.world.level.block.Blocks.SPAWNER.defaultBlockState()));
        world.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 24, 0.4, 0.4, 0.4, 0.04);
        world.playSound(null, pos, net.minecraft.sounds.SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1.2F, 0.7F);
    }

    /**
     * A positive amount heats the area and a negative amount cools it; r is the formula length
     * minus one, clamped to 1..2, so a three-element formula covers a 5×5×5 cube.
     */
    public static void temperature(ServerPlayer player, Vec3 point, double amount, SpellDefinition spell) {
        ServerLevel world = player.level();
        BlockPos center = BlockPos.containing(point);
        int r = Math.clamp(spell.formula().size() - 1, 1, 2);
        int budget = 16;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            BlockPos pos = p.immutable();
            // Once the budget reaches 0, the remaining positions are skipped rather than ending
            // the loop.
            if (budget == 0 || !WorldPlacement.allowed(player, pos)) continue;
            BlockState state = world.getBlockState(pos);
            if (amount > 0) {
                // A whole connected root network costs one unit, however many blocks burnRoots
                // removes.
                if (state.is(MagicBlocks.ROOT.get())) {
                    burnRoots(player, pos);
                    budget--;
                } else if (state.is(MagicBlocks.ICE.get()) || state.is(net.minecraft.world.level.block.Blocks.ICE)
                        || state.is(net.minecraft.world.level.block.Blocks.PACKED_ICE)
                        || state.is(net.minecraft.world.level.block.Blocks.SNOW)
                        || state.is(net.minecraft.world.level.block.Blocks.SNOW_BLOCK)) {
                    if (breakBlock(player, pos)) {
                        budget--;
                        world.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.02);
                    }
                } else if (world.getBlockEntity(pos) instanceof MagicBlocks.MagicBlockEntity magic) {
                    // Magic blocks are not broken; after the same BreakBlockEvent veto, they lose
                    // 0.5 integrity (never below 1) and gain heat up to 200.
                    if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(world, pos, state, player)).isCanceled()) continue;
                    magic.integrity = Math.max(1, magic.integrity - 0.5F);
                    magic.heat = Math.min(200, magic.heat + (float) amount);
                    magic.setChanged();
                } else if (MagicConfig.TERRAIN_DAMAGE.get() && state.isFlammable(world, pos, Direction.UP)) {
                    BlockPos free = kindling(world, pos);
                    if (free != null && replace(player, free, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState())) {
                        budget--;
                    }
                }
            } else if (state.is(MagicBlocks.PUDDLE.get())
                    && WorldPlacement.placeBlock(player, pos, MagicBlocks.ICE.get().defaultBlockState(),
                    UUID.randomUUID(), pos, false, false, null)) {
                budget--;
            }
        }
        // After cooling blocks, freezes wet zones using the spell's radius, with a minimum of 2.
        if (amount < 0) {
            SpellRuntime.freezeWetZones(player, point, Math.max(2, spell.number("radius", 2)));
        }
    }

    private static BlockPos kindling(ServerLevel world, BlockPos pos) {
        // Checks the six neighbours in Direction.values() order and returns the first empty one
        // where fire could survive, or null.
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.relative(direction);
            if (world.isEmptyBlock(side)
                    && net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState().canSurvive(world, side)) {
                return side;
            }
        }
        return null;
    }

    /**
     * Burns breadth-first through six-way-connected root blocks and stops after 32 breaks or 192
     * visited positions. Unloaded positions, non-roots and roots that fail to break are marked
     * seen but do not spread.
     */
    private static void burnRoots(ServerPlayer caster, BlockPos start) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> seen = new HashSet<>();
        queue.add(start);
        int budget = 32;
        while (!queue.isEmpty() && seen.size() < 192 && budget > 0) {
            BlockPos pos = queue.remove();
            if (!seen.add(pos) || !caster.level().hasChunkAt(pos)
                    || !caster.level().getBlockState(pos).is(MagicBlocks.ROOT.get())) continue;
            if (!breakBlock(caster, pos)) continue;
            budget--;
            for (Direction direction : Direction.values()) queue.add(pos.relative(direction));
        }
    }

    public static void brittle(ServerPlayer player, Vec3 point, double radius) {
        // Expired marks are pruned first, so only live marks count toward the 4096 cap.
        BRITTLE.entrySet().removeIf(e -> e.getValue() <= player.level().getGameTime());
        int r = Math.min(16, (int) Math.ceil(radius));
        BlockPos base = BlockPos.containing(point);
        for (BlockPos pos : BlockPos.betweenClosed(base.offset(-r, -r, -r), base.offset(r, r, r))) {
            if (!WorldPlacement.allowed(player, pos)) continue;
            BlockState state = player.level().getBlockState(pos);
            // Skips ordinary block-entity blocks but allows magic ones, which are also weakened
            // below.
            if (state.is(PROTECTED) || state.isAir() || state.getDestroySpeed(player.level(), pos) < 0
                    || state.hasBlockEntity()
                    && !(player.level().getBlockEntity(pos) instanceof MagicBlocks.MagicBlockEntity)) continue;
            if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(player.level(), pos, state, player)).isCanceled()) continue;
            // Each mark lasts 160 ticks; once the cap is reached, new positions go unmarked, but
            // magic blocks are still weakened.
            if (BRITTLE.size() < 4096) {
                BRITTLE.put(new WeakRock(player.level().dimension(), pos.immutable()),
                        player.level().getGameTime() + 160L);
            }
            if (player.level().getBlockEntity(pos) instanceof MagicBlocks.MagicBlockEntity data) {
                // Halves integrity with a floor of 0.5; for example, 3 becomes 1.5, then 0.75,
                // then 0.5.
                data.integrity = Math.max(0.5F, data.integrity / 2F);
                data.setChanged();
            }
        }
    }

    /**
     * Works in a 5×3×5 box around the point, and each successful change costs one unit of the
     * budget.
     */
    public static void grow(ServerPlayer player, Vec3 point, int budget) {
        ServerLevel level = player.level();
        BlockPos base = BlockPos.containing(point);
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-2, -1, -2), base.offset(2, 1, 2))) {
            if (budget <= 0) break;
            BlockPos pos = p.immutable();
            if (!WorldPlacement.allowed(player, pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
                // Ages a crop by two stages, capped at its maximum; a crop at age 6 of 7 goes to
                // 7.
                if (replace(player, pos, crop.getStateForAge(Math.min(crop.getMaxAge(), crop.getAge(state) + 2)))) {
                    budget--;
                }
            } else if (state.is(MagicBlocks.ROOT.get()) && level.isEmptyBlock(pos.above())) {
                if (WorldPlacement.placeBlock(player, pos.above(), state, UUID.randomUUID(), pos.above(),
                        false, false, null)) budget--;
            } else if (state.is(net.minecraft.world.level.block.Blocks.DIRT) && level.isEmptyBlock(pos.above())
                    && replace(player, pos, net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState())) {
                budget--;
            }
        }
    }

    /**
     * Refuses positions holding a block entity or a protected block before touching the world.
     */
    public static boolean replace(ServerPlayer player, BlockPos pos, BlockState state) {
        ServerLevel world = player.level();
        if (!WorldPlacement.allowed(player, pos) || world.getBlockState(pos).hasBlockEntity()
                || world.getBlockState(pos).is(PROTECTED)) return false;
        // The snapshot is taken before setBlock so that a cancelled EntityPlaceEvent can restore
        // the old block.
        BlockSnapshot snapshot = BlockSnapshot.create(world.dimension(), world, pos);
        // Flag 2 sends the change to clients; neighbours are updated only after the event is
        // allowed.
        if (!world.setBlock(pos, state, 2)) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                snapshot, world.getBlockState(pos.below()), player)).isCanceled()) {
            snapshot.restore();
            return false;
        }
        world.updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    private WorldMagic() {
    }

    static void reset() {
        // Clears brittle marks in every dimension.
        BRITTLE.clear();
    }
}

/*
 * Holds the shared placement rules for spell-made blocks. Every world edit is gated by allowed,
 * which requires build rights, a loaded chunk, a position within build height and the world
 * border, and interaction rights. placeBlock adds checks for replaceability, support and
 * occupants, places the block and rolls it back if the EntityPlaceEvent is cancelled, then lifts
 * occupants and starts the magic block's lifetime. destroy removes only temporary magic blocks.
 */
package com.zenremex.magicka;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class WorldPlacement {
    static boolean allowed(ServerPlayer player, BlockPos pos) {
        ServerLevel world = player.level();
        return player.mayBuild() && world.hasChunkAt(pos) && !world.isOutsideBuildHeight(pos)
                && world.getWorldBorder().isWithinBounds(pos) && world.mayInteract(player, pos);
    }

    static boolean placeBlock(ServerPlayer player, BlockPos pos, BlockState state, UUID construction,
                              BlockPos root, boolean floating, boolean push, Object ignored) {
        ServerLevel world = player.level();
        if (!allowed(player, pos)) return false;
        BlockState old = world.getBlockState(pos);
        // Puddles count as non-solid, so they may replace only air or another puddle and never
        // lift occupants.
        if (!replaceable(old, !state.is(MagicBlocks.PUDDLE.get()))) return false;
        // Support comes from the floating flag, from replacing a puddle, or from any loaded
        // neighbour whose facing side is sturdy or that is a temporary block other than a puddle.
        boolean supported = floating || old.is(MagicBlocks.PUDDLE.get());
        for (Direction face : Direction.values()) {
            BlockPos neighbor = pos.relative(face);
            if (!world.hasChunkAt(neighbor)) continue;
            BlockState neighborState = world.getBlockState(neighbor);
            if (neighborState.isFaceSturdy(world, neighbor, face.getOpposite())
                    || neighborState.getBlock() instanceof MagicBlocks.TemporaryBlock
                    && !neighborState.is(MagicBlocks.PUDDLE.get())) supported = true;
        }
        if (!supported) return false;
        List<LivingEntity> occupants = world.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos), LivingEntity::isAlive);
        boolean solid = !state.is(MagicBlocks.PUDDLE.get());
        if (solid && !occupants.isEmpty()) {
            // Without push, any living occupant blocks a solid placement.
            if (!push) return false;
            // Every occupant must fit on top of the new block.
            for (LivingEntity entity : occupants) {
                // For example, for a block at y 64 and an entity standing at 64.0, the lift is
                // 1.01; entities already at or above 65.01, or more than 1.6 below it, cause a
                // refusal.
                double lift = pos.getY() + 1.01 - entity.getY();
                if (lift <= 0 || lift > 1.6 || !world.noCollision(entity, entity.getBoundingBox().move(0, lift, 0))) {
                    return false;
                }
            }
        }
        BlockSnapshot snapshot = BlockSnapshot.create(world.dimension(), world, pos);
        // Only clients are updated here; neighbour updates follow once the event is allowed.
        if (!world.setBlock(pos, state, Block.UPDATE_CLIENTS)) return false;
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(
                snapshot, world.getBlockState(pos.below()), player);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
            snapshot.restore();
            return false;
        }
        // Occupants move only after the placement stands: they are lifted onto the top and nudged
        // upward, and non-caster entities that EffectGraph.canHarm allows take 1 magic damage.
        if (solid) for (LivingEntity entity : occupants) {
            entity.teleportTo(entity.getX(), pos.getY() + 1.01, entity.getZ());
            entity.push(0, 0.2, 0);
            entity.syncVelocity = true;
            if (entity != player && EffectGraph.canHarm(player, entity)) {
                entity.hurt(player.damageSources().indirectMagic(player, player), 1);
            }
        }
        if (world.getBlockEntity(pos) instanceof MagicBlocks.MagicBlockEntity data) {
            // The lifetime comes from the config for each block type, while puddles are fixed at
            // 300 ticks; with LIFETIME off, the expiry is Long.MAX_VALUE.
            int lifetime = state.is(MagicBlocks.ICE.get()) ? MagicConfig.ICE_LIFE.get()
                    : state.is(MagicBlocks.ROOT.get()) ? MagicConfig.ROOT_LIFE.get()
                    : state.is(MagicBlocks.ARCANE.get()) ? MagicConfig.ARCANE_LIFE.get()
                    : MagicConfig.EARTH_LIFE.get();
            if (state.is(MagicBlocks.PUDDLE.get())) lifetime = 300;
            data.initialize(player.getUUID(), construction, root,
                    MagicConfig.LIFETIME.get() ? world.getGameTime() + lifetime : Long.MAX_VALUE, floating);
        }
        world.updateNeighborsAt(pos, state.getBlock());
        world.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                8, 0.3, 0.3, 0.3, 0.03);
        return true;
    }

    static boolean replaceable(BlockState old, boolean solid) {
        // Air and puddles always qualify; when solid is true, other replaceable blocks also
        // qualify unless they are temporary magic blocks or hold lava.
        return old.isAir() || old.is(MagicBlocks.PUDDLE.get()) || solid && old.canBeReplaced()
                && !(old.getBlock() instanceof MagicBlocks.TemporaryBlock)
                && !old.getFluidState().is(FluidTags.LAVA);
    }

    static boolean destroy(ServerPlayer player, BlockPos pos) {
        // Applies the same terrain-damage, permission and BreakBlockEvent checks as breaking, but
        // removes only temporary magic blocks and reports whether the removal succeeded.
        if (!MagicConfig.TERRAIN_DAMAGE.get() || !allowed(player, pos)) {
            return false;
        }
        ServerLevel world = player.level();
        if (!(world.getBlockState(pos).getBlock() instanceof MagicBlocks.TemporaryBlock)) return false;
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(world, pos, world.getBlockState(pos), player))
                .isCanceled()) {
            return false;
        }
        return world.removeBlock(pos, false);
    }
}

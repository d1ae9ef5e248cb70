/*
 * Registers nine temporary blocks and one block entity type shared by all of them. Each block gets
 * a MagicBlockEntity, and the entity's ticker runs only on the server. Each tick the entity cools
 * its heat and regains integrity if it regenerates. It removes its block once past its expiry, or
 * once its construction's root is gone and it hung from a floating root. climbRoots is an
 * entity-tick listener that lifts living entities inside or pushing against root blocks. Callers
 * set owner, construction, root, expiry and floating through initialize after placing a block;
 * until then the block is its own root and never expires.
 */
package com.zenremex.magicka;

import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The temporary blocks that magic places: construction materials, puddles and lights. Each keeps
 * its state in a {@link MagicBlockEntity}, which removes the block when its time is up.
 */
public final class MagicBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Magicka.ID);
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Magicka.ID);

    public static final DeferredBlock<TemporaryBlock> EARTH = block("earth", "earth");
    public static final DeferredBlock<TemporaryBlock> ICE = block("ice", "ice");
    public static final DeferredBlock<TemporaryBlock> ROOT = block("root", "root");
    public static final DeferredBlock<TemporaryBlock> ARCANE = block("arcane", "arcane");
    public static final DeferredBlock<TemporaryBlock> COPPER = block("copper", "copper");
    /** Without collision, so the arcs a tesla fires from just above it are not stopped by the coil itself. */
    public static final DeferredBlock<TemporaryBlock> COIL = block("coil", "copper", BlockBehaviour.Properties::noCollision);
    /** Puddles and lights stand in the way of nothing. */
    public static final DeferredBlock<TemporaryBlock> PUDDLE = block("puddle", "puddle", BlockBehaviour.Properties::noCollision);
    /**
     * LIGHT glows at level 15 and lets entities pass; GLOW glows the same but keeps full
     * collision.
     */
    public static final DeferredBlock<TemporaryBlock> LIGHT = block("light", "light", p -> p.lightLevel(s -> 15).noCollision());
    public static final DeferredBlock<TemporaryBlock> GLOW = block("glowstone", "glowstone", p -> p.lightLevel(s -> 15));

    /**
     * One type lists all nine blocks; a block missing from this list would be given an entity of a
     * type not made for it.
     */
    private static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MagicBlockEntity>> BLOCK_ENTITY =
            ENTITIES.register("magic_block", () -> new BlockEntityType<>(MagicBlockEntity::new,
                    Stream.of(EARTH, ICE, ROOT, ARCANE, COPPER, COIL, PUDDLE, LIGHT, GLOW)
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    private static DeferredBlock<TemporaryBlock> block(String name, String material) {
        // Keeps the default properties.
        return block(name, material, p -> p);
    }

    private static DeferredBlock<TemporaryBlock> block(String name, String material, UnaryOperator<BlockBehaviour.Properties> properties) {
        // The operator adjusts the properties before the factory builds the block with its
        // material.
        return BLOCKS.registerBlock(name, p -> new TemporaryBlock(p, material), properties);
    }

    /** Living entities climb root blocks like a vine: pressing against or standing in one lifts them. */
    public static void climbRoots(EntityTickEvent.Post event) {
        // Non-living entities and spectators never climb.
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.isSpectator()) {
            return;
        }
        BlockPos feet = entity.blockPosition();
        boolean touching = entity.level().getBlockState(feet).is(ROOT.get());
        // Side blocks count only while the entity is pushing into a wall, so walking past a root
        // does not lift it.
        if (!touching && entity.horizontalCollision) {
            for (BlockPos side : new BlockPos[]{feet.north(), feet.south(), feet.east(), feet.west()}) {
                touching |= entity.level().getBlockState(side).is(ROOT.get());
            }
        }
        if (touching) {
            // Fall distance is reset so a climb cancels fall damage. Vertical speed is raised to
            // at least 0.2 while faster upward motion is kept: a fall at -0.5 becomes 0.2, a jump
            // at 0.4 stays 0.4.
            entity.fallDistance = 0;
            entity.setDeltaMovement(entity.getDeltaMovement().x, Math.max(entity.getDeltaMovement().y, 0.2), entity.getDeltaMovement().z);
        }
    }

    /** Every magic block: it carries a material and a {@link MagicBlockEntity}. */
    public static class TemporaryBlock extends Block implements EntityBlock {
        /**
         * The default material for the block's entity when it is created.
         */
        final String material;

        public TemporaryBlock(BlockBehaviour.Properties properties, String material) {
            super(properties);
            this.material = material;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new MagicBlockEntity(pos, state);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // The client gets no ticker, so expiry, cooling and collapse happen only on the
            // server; the cast is needed because the type parameter is generic.
            return level.isClientSide() ? null : (l, pos, s, be) -> ((MagicBlockEntity) be).tick(l, pos);
        }
    }

    /**
     * Per-block magic state, saved with the block. The block goes when the game time reaches
     * {@link #expires}, unless its material is permanent; blocks of a construction go with a
     * floating root that is gone when collapseWithRoot is on.
     */
    public static class MagicBlockEntity extends BlockEntity {
        /**
         * The zero UUIDs and a root at the block's own position mean no owner, no construction,
         * and that the block is its own anchor.
         */
        public UUID owner = new UUID(0, 0);
        public UUID construction = new UUID(0, 0);
        public BlockPos root;
        /**
         * Long.MAX_VALUE means the block never expires by time.
         */
        public long expires = Long.MAX_VALUE;
        public float integrity = 8;
        public float maxIntegrity = 8;
        public float heat;
        public boolean regenerates;
        public boolean floating;
        public String material;
        /** Whether this block hangs from a floating root, remembered while the root stands. */
        private boolean hanging;

        public MagicBlockEntity(BlockPos pos, BlockState state) {
            super(BLOCK_ENTITY.get(), pos, state);
            root = pos;
            // Falls back to "earth" when the state's block is not a TemporaryBlock.
            material = state.getBlock() instanceof TemporaryBlock block ? block.material : "earth";
        }

        public void initialize(UUID owner, UUID construction, BlockPos root, long expires, boolean floating) {
            this.owner = owner;
            this.construction = construction;
            // Stores an immutable copy so a mutable position from the caller cannot change the
            // root later.
            this.root = root.immutable();
            this.expires = expires;
            this.floating = floating;
            setChanged();
        }

        void tick(Level level, BlockPos pos) {
            // Heat falls by 1 per tick down to 0. Regenerating integrity rises by 0.05 per tick,
            // up to its maximum, so refilling from 0 to 8 takes 160 ticks.
            if (heat > 0) {
                heat = Math.max(0, heat - 1);
            }
            if (regenerates && integrity < maxIntegrity) {
                integrity = Math.min(maxIntegrity, integrity + 0.05F);
            }
            // Permanent materials ignore their expiry time.
            boolean expired = level.getGameTime() >= expires && !MagicConfig.permanent(material);
            boolean collapsed = false;
            // Only non-root blocks check their anchor. When the root's chunk is not loaded nothing
            // changes, and the remembered hanging value is kept.
            if (!pos.equals(root) && level.hasChunkAt(root)) {
                // An anchor counts only if it is a magic block of the same construction; its
                // floating flag is copied each tick while it stands.
                if (level.getBlockEntity(root) instanceof MagicBlockEntity anchor && anchor.construction.equals(construction)) {
                    hanging = anchor.floating;
                } else {
                    // The root is gone or replaced: the block collapses only if it last hung from
                    // a floating root and the collapse option is on.
                    collapsed = hanging && MagicConfig.COLLAPSE.get();
                }
            }
            if (expired || collapsed) {
                level.removeBlock(pos, false);
            }
        }

        @Override
        protected void saveAdditional(ValueOutput out) {
            super.saveAdditional(out);
            out.putString("Owner", owner.toString());
            out.putString("Construction", construction.toString());
            // The root is stored as a packed long and restored with BlockPos.of.
            out.putLong("Root", root.asLong());
            out.putLong("Expires", expires);
            out.putFloat("Integrity", integrity);
            out.putFloat("MaxIntegrity", maxIntegrity);
            out.putFloat("Heat", heat);
            out.putBoolean("Regenerates", regenerates);
            out.putBoolean("Floating", floating);
            out.putBoolean("Hanging", hanging);
            out.putString("Material", material);
        }

        @Override
        protected void loadAdditional(ValueInput in) {
            super.loadAdditional(in);
            // Each missing key keeps the current value, so saves without a field, such as Hanging,
            // load with the defaults.
            owner = UUID.fromString(in.getStringOr("Owner", owner.toString()));
            construction = UUID.fromString(in.getStringOr("Construction", construction.toString()));
            root = BlockPos.of(in.getLongOr("Root", root.asLong()));
            expires = in.getLongOr("Expires", expires);
            integrity = in.getFloatOr("Integrity", integrity);
            maxIntegrity = in.getFloatOr("MaxIntegrity", maxIntegrity);
            heat = in.getFloatOr("Heat", heat);
            regenerates = in.getBooleanOr("Regenerates", regenerates);
            floating = in.getBooleanOr("Floating", floating);
            hanging = in.getBooleanOr("Hanging", hanging);
            material = in.getStringOr("Material", material);
        }
    }

    private MagicBlocks() {
    }
}

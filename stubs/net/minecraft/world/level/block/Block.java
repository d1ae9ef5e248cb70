// Stand-in for Minecraft's Block, written from this mod's calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block type; its states are made on demand and numbered globally. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    private final Map<Integer, BlockState> states = new HashMap<>();

    public Block(Properties properties) {
        super(properties);
    }

    public final BlockState defaultBlockState() {
        return stateOf(0);
    }

    /** The state with the given property value, made once and then reused. */
    protected final BlockState stateOf(int variant) {
        synchronized (states) {
            return states.computeIfAbsent(variant, v -> {
                BlockState state = new BlockState(this, v);
                synchronized (STATES_BY_ID) {
                    // Ids follow first request, so unlike Minecraft, id 0 need not be air.
                    IDS.put(state, STATES_BY_ID.size());
                    STATES_BY_ID.add(state);
                }
                return state;
            });
        }
    }

    /** The global number of a state (as sent with level events). */
    public static int getId(BlockState state) {
        synchronized (STATES_BY_ID) {
            Integer id = state == null ? null : IDS.get(state);
            return id == null ? 0 : id;
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATES_BY_ID) {
            return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    /** The item registered under the block's own id. */
    @Override
    public Item asItem() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        // Minecraft gives air for a block with no item; this stub throws.
        if (item == null) throw new IllegalStateException("No item for block " + this);
        return item;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}

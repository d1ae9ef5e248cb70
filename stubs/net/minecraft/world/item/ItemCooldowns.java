// Stand-in for Minecraft's ItemCooldowns, written from this mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's item cooldowns, counted in the player's ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        // Keyed by item, not by Minecraft's cooldown group.
        if (ticks > 0) endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    /** Ticks left on the stack's item, 0 if none. */
    public int getRemainingTicks(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end == null ? 0 : Math.max(0, end - tickCount);
    }

    /** Host hook: one tick passes (the player's tick calls it). */
    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}

// Stand-in for Minecraft's ItemModelResolver, written from this mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Turns an item stack into its render state (the stand-in keeps the stack itself; there are no item models). */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Level level, ItemOwner owner, int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            // Ignores level, owner, seed, which Minecraft uses.
            state.stack = stack.copy();
            state.displayContext = displayContext;
        }
    }
}

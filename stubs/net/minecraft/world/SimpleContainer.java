// Stand-in for Minecraft's SimpleContainer, written from this mod's calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A container backed by a list of stacks. */
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Any count is stored; the real setItem caps it at the stack limit.
        items.set(slot, stack == null ? ItemStack.EMPTY : stack);
        setChanged();
    }

    /** Nothing to do here; subclasses hook it to persist their contents. */
    @Override
    public void setChanged() {
    }

    @Override
    public String toString() {
        return items.toString();
    }
}

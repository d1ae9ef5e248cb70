// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent, written from this mod's calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event posted once per creative tab; listeners add stacks to that tab. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds a stack to the tab (items are added through the inherited accept(ItemLike)). */
    @Override
    public void accept(ItemStack stack) {
        entries.add(stack);
    }

    /** Internal: the stacks added, in order. */
    public List<ItemStack> getEntries() {
        return List.copyOf(entries);
    }
}

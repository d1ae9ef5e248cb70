// Stand-in for NeoForge's ItemTooltipEvent, written from this mod's calls.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Posted when an item's tooltip is built; listeners add lines to the list. */
public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    /** The player may be null (tooltips built without a player). */
    public ItemTooltipEvent(Player player, ItemStack itemStack, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> toolTip) {
        this(player, itemStack, toolTip);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The tooltip lines, modifiable. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}

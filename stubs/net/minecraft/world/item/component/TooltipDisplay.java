// Stand-in for Minecraft's TooltipDisplay, written from this mod's calls.
package net.minecraft.world.item.component;

/** Whether a stack's tooltip is shown. */
public record TooltipDisplay(boolean hideTooltip) {
    /**
     * Minecraft's also lists hidden components; this keeps only the whole-tooltip switch.
     */
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}

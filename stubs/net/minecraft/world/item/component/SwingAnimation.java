// Stand-in for Minecraft's SwingAnimation, written from this mod's calls.
package net.minecraft.world.item.component;

/** How an arm swing looks; only its length in ticks is kept. */
public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}

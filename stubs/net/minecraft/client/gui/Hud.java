// Stand-in for Minecraft's Hud, written from this mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * The in-game overlay's state: whether it is hidden, and how high the status rows above the hotbar reach on the
 * left and right (reset every frame; the stand-in draws no status rows, so only the hotbar's height counts).
 */
public class Hud {
    /** Height of the hotbar, the base of both stacks. */
    public static final int HOTBAR_HEIGHT = 39;

    private final Minecraft minecraft;
    public int leftHeight = HOTBAR_HEIGHT;
    public int rightHeight = HOTBAR_HEIGHT;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return minecraft.options.hideGui;
    }

    /** Internal: resets both stacks at the start of a frame. */
    public void resetHeights() {
        leftHeight = HOTBAR_HEIGHT;
        rightHeight = HOTBAR_HEIGHT;
    }
}

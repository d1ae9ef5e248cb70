// Stand-in for Minecraft's MouseButtonEvent, written from this mod's calls.
package net.minecraft.client.input;

/** A mouse button event at a cursor position in GUI coordinates. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }
}

// Stand-in for NeoForge's KeyModifier, written from this mod's calls.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/** A modifier key a mapping needs held; active while the host keyboard holds either of its keys. */
public enum KeyModifier {
    CONTROL("Ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT("Shift", GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT("Alt", GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE("", -1, -1);

    private final String label;
    private final int left;
    private final int right;

    KeyModifier(String label, int left, int right) {
        this.label = label;
        this.left = left;
        this.right = right;
    }

    /**
     * Whether the modifier is held now. NONE is active when no other modifier is held. The context is part of the
     * signature; the held state does not depend on it here.
     */
    public boolean isActive(IKeyConflictContext context) {
        if (this == NONE) {
            for (KeyModifier other : values()) {
                if (other != NONE && other.isActive(context)) {
                    return false;
                }
            }
            return true;
        }
        // On macOS NeoForge's CONTROL checks the Super keys; here it always checks Control.
        return InputConstants.isKeyDown(left) || InputConstants.isKeyDown(right);
    }

    /** Internal: the GLFW code of the left-hand key, which the host presses for this modifier (-1 for NONE). */
    public int keyCode() {
        return left;
    }

    /** Internal: the label put before the key name, such as "Alt". */
    public String label() {
        return label;
    }
}

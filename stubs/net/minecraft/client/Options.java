// Stand-in for Minecraft's Options, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import org.lwjgl.glfw.GLFW;

/** The host's settings: its own key mappings (the mod's are added by registration) and whether the HUD is hidden. */
public class Options {
    /**
     * Only the movement, attack and use mappings exist in this stub; Minecraft's Options holds
     * many more, such as inventory and chat.
     */
    public final KeyMapping keyUp = movement("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyLeft = movement("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyDown = movement("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyRight = movement("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = movement("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = movement("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final KeyMapping keySprint = movement("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_RIGHT, KeyMapping.Category.GAMEPLAY);
    /** Every registered mapping: the host's own, then those added by RegisterKeyMappingsEvent. */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint};
    public boolean hideGui;

    private static KeyMapping movement(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, code, KeyMapping.Category.MOVEMENT);
    }

    /** Internal: adds a mapping to {@link #keyMappings} (once). */
    public void addKeyMapping(KeyMapping mapping) {
        if (!Arrays.asList(keyMappings).contains(mapping)) {
            keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
            keyMappings[keyMappings.length - 1] = mapping;
        }
    }

    /** Internal: the registered mapping with this name, or null. */
    public KeyMapping keyMapping(String name) {
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }
}

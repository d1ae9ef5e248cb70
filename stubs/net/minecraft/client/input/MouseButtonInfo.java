// Stand-in for Minecraft's MouseButtonInfo, written from this mod's calls.
package net.minecraft.client.input;

/** Which mouse button, with the GLFW modifier bits held with it. */
public record MouseButtonInfo(int button, int modifiers) {
}

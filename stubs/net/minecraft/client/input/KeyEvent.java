// Stand-in for Minecraft's KeyEvent, written from this mod's calls.
package net.minecraft.client.input;

/** One keyboard event: the GLFW key code, its scancode and the GLFW modifier bits held with it. */
public record KeyEvent(int key, int scancode, int modifiers) {
}

// Stand-in for Minecraft's RenderType, written from this mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How submitted geometry is drawn: a named pipeline, with the texture it samples when it has one. */
public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}

// Stand-in for Minecraft's RenderTypes, written from this mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The render types the mod draws with. */
public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType LIGHTNING = new RenderType("lightning", null);

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }
}

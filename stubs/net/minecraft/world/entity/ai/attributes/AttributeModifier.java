// Stand-in for Minecraft's AttributeModifier, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute, known by its id. */
public record AttributeModifier(Identifier id, double amount, AttributeModifier.Operation operation) {
    public boolean is(Identifier other) {
        return id.equals(other);
    }

    /** How a modifier acts: added to the base, added as a multiple of the base, or multiplying the total. */
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}

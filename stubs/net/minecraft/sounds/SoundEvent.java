// Stand-in for Minecraft's SoundEvent, written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound, named by its id. */
public record SoundEvent(Identifier location) {
    /**
     * Events have no fixed range here, unlike Minecraft's record, which holds an optional one.
     */
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}

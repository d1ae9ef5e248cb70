// Stand-in for Minecraft's SoundSource, written from this mod's calls.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    /**
     * This stub has only four of Minecraft's categories, so ordinals differ from the real enum.
     */
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}

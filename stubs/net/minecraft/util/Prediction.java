// Stand-in for Minecraft's Prediction, written from this mod's calls.
package net.minecraft.util;

/** Which side predicts an inventory change. */
public enum Prediction {
    SERVER_ONLY
}

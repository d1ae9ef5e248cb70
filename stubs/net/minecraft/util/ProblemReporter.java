// Stand-in for Minecraft's ProblemReporter, written from this mod's calls.
package net.minecraft.util;

/** Receives problems met while saving or loading data. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}

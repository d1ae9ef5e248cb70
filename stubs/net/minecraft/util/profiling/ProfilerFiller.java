// Stand-in for Minecraft's ProfilerFiller, written from this mod's calls.
package net.minecraft.util.profiling;

/** Receives named timing sections; the stand-in's {@link #EMPTY} records nothing. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }
}

// Stand-in for DataFixerUpper's App, written from this mod's calls.
package com.mojang.datafixers.kinds;

/** A value of kind F applied to A; RecordCodecBuilder is the only implementation used here. */
public interface App<F extends K1, A> {
}

// Stand-in for DataFixerUpper's K1, written from this mod's calls.
package com.mojang.datafixers.kinds;

/** Marker for a type constructor (the "F" of {@link App}). */
public interface K1 {
}

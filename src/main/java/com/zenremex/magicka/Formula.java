package com.zenremex.magicka;

import java.util.ArrayList;
import java.util.List;

/**
 * A spell formula: up to {@link #MAX} elements in the order they were added. Lookups into
 * {@link RecipeRegistry} go through {@link #key()}.
 */
public final class Formula {

	/**
	 * Insertion order is kept because packed() encodes position, so the same elements added in a
	 * different order pack to a different value.
	 */
	private final List<Element> elements = new ArrayList<>(MAX);

	public static final int MAX = 5;

	/** Marks a packed value as the 4-bit-per-element encoding. Bit 16 sits above the legacy
	 * 3-bit range, so legacy values can never collide with it. */
	private static final int WIDE = 1 << 16;
	/** Marks a packed value holding 5 elements × 4 bits. */
	private static final int FIVE = 1 << 20;

	/** Add an element if there's room. */
	public boolean add(Element e) {
		// A full formula rejects the element and reports false; the list never grows past MAX.
		if (elements.size() == MAX) {
			return false;
		}
		elements.add(e);
		return true;
	}

	public void clear() {
		elements.clear();
	}

	public List<Element> elements() {
		return List.copyOf(elements);
	}

	/** Times an element appears in the formula. */
	public int count(Element e) {
		return (int) elements.stream().filter(x -> x == e).count();
	}

	public boolean has(Element e) {
		return count(e) > 0;
	}

	public boolean empty() {
		return elements.isEmpty();
	}

	public int size() {
		return elements.size();
	}

	/** Budget for this element count; 0 for an empty formula. */
	public int budget() {
		// Indexed by size(), which add() keeps within 0..MAX, so the six entries cover every
		// reachable count.
		return new int[]{0, 1, 3, 8, 16, 28}[size()];
	}

	/**
	 * Order-sensitive encoding: 4 bits per element (ordinal + 1), flagged with {@link #WIDE}, or
	 * {@link #FIVE} when there are more than 4 elements. The flag bit keeps every legacy 3-bit
	 * value distinct.
	 */
	public int packed() {
		if (empty()) {
			return 0;
		}
		// The flag bit sits above the data bits: four elements use bits 0-15 under WIDE, five use
		// bits 0-19 under FIVE.
		int v = size() > 4 ? FIVE : WIDE;
		for (int i = 0; i < size(); i++) {
			// Ordinal + 1 keeps zero free as "no element", so unpack stops seeing entries past the
			// real size.
			v |= (elements.get(i).ordinal() + 1) << (i * 4);
		}
		return v;
	}

	/** Inverse of {@link #packed}; handles both the widened and the legacy 3-bit encoding. */
	public static Formula unpack(int key) {
		Formula f = new Formula();
		// Only values flagged FIVE are read as 5 elements; everything else holds at most 4.
		boolean five = (key & FIVE) != 0;
		boolean wide = five || (key & WIDE) != 0;
		// A FIVE value reads five nibbles and a legacy value five 3-bit slots; a WIDE value reads
		// four, which is all it can hold.
		for (int i = 0; i < (wide && !five ? MAX - 1 : MAX); i++) {
			int v = wide ? (key >> (i * 4)) & 0xF : (key >> (i * 3)) & 0x7;
			// Zero slots and out-of-range nibbles are skipped rather than rejected; valid()
			// catches those by re-packing.
			if (v > 0 && v <= Element.values().length) {
				f.add(Element.values()[v - 1]);
			}
		}
		return f;
	}

	/**
	 * The legacy encoding: 3 bits per element, no flag bit. {@link #valid(int)} still accepts
	 * these values.
	 */
	private int legacyPacked() {
		int v = 0;
		for (int i = 0; i < size(); i++) {
			v |= (elements.get(i).ordinal() + 1) << (i * 3);
		}
		return v;
	}

	/** Whether a packed value decodes to a well-formed formula (spell-tablet validation). */
	public static boolean valid(int key) {
		// Zero is the empty formula and negative values never come from packed(), so both are
		// invalid up front.
		if (key <= 0) {
			return false;
		}
		Formula f = unpack(key);
		// Only the current encoding can carry Death; legacy values containing Death are rejected.
		return !f.empty() && (f.packed() == key || (f.legacyPacked() == key && !f.has(Element.DEATH)));
	}

	/** Lookup key into {@link RecipeRegistry}. */
	public SpellFormula key() {
		return SpellFormula.of(this);
	}

	/** True iff this formula resolves to a Construction shape. */
	public boolean construction() {
		return !empty() && RecipeRegistry.resolve(key()).shape().construction();
	}
}

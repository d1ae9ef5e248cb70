package com.zenremex.magicka;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The spellbook's saved preferences and its four quick slots, kept as JSON in the game's config
 * folder. Shared by client and server, so it names no client class.
 */
public final class GrimoireState {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String tag = "all";
    public String query = "";
    public int page;
    public int scroll;
    public String selectedId = "";
    public int size;
    public int elements;
    /**
     * Private, so every write after loading goes through assign's check. Gson still fills it
     * directly, which is why read re-checks it.
     */
    private int[] slots = new int[4];

    /** A missing file gives the defaults; stored slots that don't decode are dropped. */
    public static GrimoireState read(Path file) throws IOException {
        if (Files.notExists(file)) {
            return new GrimoireState();
        }
        GrimoireState s = GSON.fromJson(Files.readString(file), GrimoireState.class);
        // Gson gives null for an empty file.
        if (s == null) {
            return new GrimoireState();
        }
        // Each stored slot passes through assign, so invalid ones become 0. Entries past the
        // fourth are dropped, and a shorter array leaves the rest at 0.
        int[] stored = s.slots == null ? new int[0] : s.slots;
        s.slots = new int[4];
        for (int i = 0; i < Math.min(4, stored.length); i++) {
            s.assign(i, stored[i]);
        }
        // An explicit JSON null overrides the field default, so the default is restored here.
        if (s.tag == null) s.tag = "all";
        if (s.query == null) s.query = "";
        if (s.selectedId == null) s.selectedId = "";
        return s;
    }

    public void save(Path file) throws IOException {
        // Made absolute so a bare file name still has a parent folder.
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, GSON.toJson(this));
    }

    /** The packed formula in quick slot {@code index}, 0 when empty. */
    public int slot(int index) {
        // Index must be 0..3. Anything else throws ArrayIndexOutOfBoundsException.
        return slots[index];
    }

    /** Stores a packed formula, or clears the slot when it doesn't decode (0 among them). */
    public void assign(int slot, int packed) {
        slots[slot] = valid(packed) ? packed : 0;
    }

    public static boolean valid(int packed) {
        return Formula.valid(packed);
    }
}

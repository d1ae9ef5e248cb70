/*
 * Lazily loads one shared grimoire preferences object from a JSON file under the game's config
 * directory and caches it for the rest of the session. Reads may come from the legacy file name,
 * but saves always go to the current name. Any read failure leaves fresh defaults, so get never
 * returns null.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.GrimoireState;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

public final class BookPreferences {
    /**
     * Cached after the first get call and reused afterwards; save writes whatever this holds.
     */
    private static GrimoireState state;

    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/spellweaver-grimoire.json");
    }

    // Falls back to the older file name when only that one exists.
    private static Path source() {
        Path legacy = Minecraft.getInstance().gameDirectory.toPath().resolve("config/magicka-grimoire.json");
        return Files.notExists(path()) && Files.exists(legacy) ? legacy : path();
    }

    public static GrimoireState get() {
        if (state == null) {
            try {
                state = GrimoireState.read(source());
            } catch (Exception e) {
                // An unreadable or malformed file is replaced by defaults rather than retried, so
                // the next save overwrites it.
                state = new GrimoireState();
                LoggerFactory.getLogger("magicka").warn("Cannot read grimoire preferences", e);
            }
        }
        return state;
    }

    public static void save() {
        // get runs first, so saving before any read still loads or creates the state.
        try {
            get().save(path());
        } catch (Exception e) {
            LoggerFactory.getLogger("magicka").warn("Cannot save grimoire preferences", e);
        }
    }

    private BookPreferences() {
    }
}

// Stand-in for Minecraft's KeyMapping, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * A named binding of one key or mouse button (plus an optional modifier) that the game reads: whether it is held
 * and how many clicks are queued.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final Category category;
    private final IKeyConflictContext conflictContext;
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type, int code,
            Category category) {
        this(name, conflictContext, KeyModifier.NONE, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, KeyModifier modifier, InputConstants.Type type,
            int code, Category category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.modifier = modifier;
        this.key = type.getOrCreate(code);
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** Internal: every mapping made so far, by name. */
    public static Map<String, KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(ALL));
        }
    }

    /** Internal: lets every mapping go (done when a screen opens); queued clicks stay. */
    public static void releaseAll() {
        synchronized (ALL) {
            ALL.values().forEach(mapping -> mapping.down = false);
        }
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public IKeyConflictContext getKeyConflictContext() {
        return conflictContext;
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    /** Internal: the bound key or mouse button. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** Whether a keyboard event is for this mapping's key (the modifier is checked separately, by the caller). */
    public boolean matches(KeyEvent event) {
        // Only keycodes match here, while the game's mapping can also match a scancode binding.
        return key.type() == InputConstants.Type.KEYBOARD && key.value() == event.key();
    }

    /** Whether a mouse event is for this mapping's button. */
    public boolean matchesMouse(MouseButtonEvent event) {
        return key.type() == InputConstants.Type.MOUSE && key.value() == event.button();
    }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Internal: queues one click (a press of the bound key). */
    public void click() {
        clickCount++;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** The bound key's name, with the modifier in front when there is one, such as "Alt + Key 30". */
    public Component getTranslatedKeyMessage() {
        String keyName = key.displayName();
        return Component.literal(modifier == KeyModifier.NONE ? keyName : modifier.label() + " + " + keyName);
    }

    @Override
    public int compareTo(KeyMapping other) {
        int byCategory = Integer.compare(Category.SORT_ORDER.indexOf(category), Category.SORT_ORDER.indexOf(other.category));
        // Ties sort by raw name here, while the game compares the translated names.
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name + "=" + getTranslatedKeyMessage().getString();
    }

    /** A group of mappings in the controls list; registering one gives it its place in the sort order. */
    public record Category(Identifier id) {
        private static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.fromNamespaceAndPath("minecraft", "movement"));
        public static final Category GAMEPLAY = register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

        public static Category register(Identifier id) {
            synchronized (SORT_ORDER) {
                for (Category existing : SORT_ORDER) {
                    if (existing.id.equals(id)) {
                        throw new IllegalArgumentException("Key category already registered: " + id);
                    }
                }
                Category category = new Category(id);
                SORT_ORDER.add(category);
                return category;
            }
        }
    }
}

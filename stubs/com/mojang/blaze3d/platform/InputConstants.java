// Stand-in for Blaze3D's InputConstants, written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

/**
 * Keys and mouse buttons. The stand-in has no window: it keeps which physical keys the host's keyboard is holding,
 * so modifier checks and held-key queries read real state.
 */
public class InputConstants {
    private static final Set<Key> HELD = new HashSet<>();

    private InputConstants() {
    }

    /** Whether the keyboard key with this GLFW code is held. */
    public static boolean isKeyDown(int keyCode) {
        synchronized (HELD) {
            // Blaze3D asks GLFW about a window here; this stub only reads keys recorded with
            // setHeld.
            return HELD.contains(new Key(Type.KEYBOARD, keyCode));
        }
    }

    /** Internal (host keyboard): records a physical key or button going down or up. */
    public static void setHeld(Key key, boolean down) {
        synchronized (HELD) {
            if (down) {
                HELD.add(key);
            } else {
                HELD.remove(key);
            }
        }
    }

    /** Internal: whether this key or button is held. */
    public static boolean isHeld(Key key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    /** Internal: lets go of every key and button (a host reset). */
    public static void releaseAll() {
        synchronized (HELD) {
            HELD.clear();
        }
    }

    /**
     * The key with a name such as "key.keyboard.escape", "key.keyboard.a", "key.keyboard.left.shift",
     * "key.keyboard.30" or "key.mouse.right", "key.mouse.4" (mouse buttons count from 1 in names).
     */
    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.")) {
            String button = name.substring("key.mouse.".length());
            return Type.MOUSE.getOrCreate(switch (button) {
                case "left" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
                case "right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
                case "middle" -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
                default -> Integer.parseInt(button) - 1;
            });
        }
        if (!name.startsWith("key.keyboard.")) {
            throw new IllegalArgumentException("Not a key name: " + name);
        }
        String key = name.substring("key.keyboard.".length());
        if (key.chars().allMatch(Character::isDigit) && key.length() > 1) {
            return Type.KEYBOARD.getOrCreate(Integer.parseInt(key));
        }
        if (key.length() == 1) {
            return Type.KEYBOARD.getOrCreate(Character.toUpperCase(key.charAt(0)));
        }
        return Type.KEYBOARD.getOrCreate(switch (key) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "left.shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "right.shift" -> GLFW.GLFW_KEY_RIGHT_SHIFT;
            case "left.control" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "right.control" -> GLFW.GLFW_KEY_RIGHT_CONTROL;
            case "left.alt" -> GLFW.GLFW_KEY_LEFT_ALT;
            case "right.alt" -> GLFW.GLFW_KEY_RIGHT_ALT;
            default -> {
                if (key.matches("f\\d{1,2}")) {
                    yield GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
                }
                // Blaze3D knows more key names than this list holds, and those names throw here.
                throw new IllegalArgumentException("Unknown key name: " + name);
            }
        });
    }

    /** The GLFW modifier bits (shift, control, alt, super) of the keys held now. */
    public static int modifiers() {
        int bits = 0;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            bits |= GLFW.GLFW_MOD_SHIFT;
        }
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            bits |= GLFW.GLFW_MOD_CONTROL;
        }
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) {
            bits |= GLFW.GLFW_MOD_ALT;
        }
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_SUPER) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SUPER)) {
            bits |= GLFW.GLFW_MOD_SUPER;
        }
        return bits;
    }

    public enum Type {
        KEYBOARD,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            // Blaze3D caches one Key per code; this stub makes a new record on every call, so
            // compare keys with equals, not ==.
            return new Key(this, value);
        }
    }

    /** One key or mouse button. */
    public record Key(Type type, int value) {
        /** The name shown for the key, such as "A", "Left Shift" or "Right Button". */
        public String displayName() {
            if (type == Type.MOUSE) {
                return switch (value) {
                    case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "Left Button";
                    case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "Right Button";
                    case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
            }
            if (type == Type.SCANCODE) {
                return "Scancode " + value;
            }
            return switch (value) {
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_ESCAPE -> "Escape";
                case GLFW.GLFW_KEY_ENTER -> "Enter";
                case GLFW.GLFW_KEY_TAB -> "Tab";
                case GLFW.GLFW_KEY_BACKSPACE -> "Backspace";
                case GLFW.GLFW_KEY_DELETE -> "Delete";
                case GLFW.GLFW_KEY_RIGHT -> "Right Arrow";
                case GLFW.GLFW_KEY_LEFT -> "Left Arrow";
                case GLFW.GLFW_KEY_DOWN -> "Down Arrow";
                case GLFW.GLFW_KEY_UP -> "Up Arrow";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "Right Shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "Right Control";
                case GLFW.GLFW_KEY_LEFT_ALT -> "Left Alt";
                case GLFW.GLFW_KEY_RIGHT_ALT -> "Right Alt";
                default -> {
                    if (value >= GLFW.GLFW_KEY_F1 && value <= GLFW.GLFW_KEY_F25) {
                        yield "F" + (value - GLFW.GLFW_KEY_F1 + 1);
                    }
                    // GLFW codes of printable keys are their ASCII characters.
                    if (printable(value)) {
                        yield String.valueOf((char) value);
                    }
                    yield "Key " + value;
                }
            };
        }

        /** The GLFW codes that stand for a printable key: ', comma to 9, ;, =, A to ], and `. */
        private static boolean printable(int code) {
            return code == GLFW.GLFW_KEY_APOSTROPHE || code >= GLFW.GLFW_KEY_COMMA && code <= GLFW.GLFW_KEY_9
                    || code == GLFW.GLFW_KEY_SEMICOLON || code == GLFW.GLFW_KEY_EQUAL
                    || code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_RIGHT_BRACKET || code == GLFW.GLFW_KEY_GRAVE_ACCENT;
        }
    }
}

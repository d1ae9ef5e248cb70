// Stand-in for Minecraft's ChatFormatting, written from this mod's calls.
package net.minecraft;

/** Text colors (with their RGB) and the italic format. */
public enum ChatFormatting {
    /**
     * The game has more constants than these.
     */
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public boolean isFormat() {
        return color == null;
    }

    /** The RGB color, or null for a format. */
    public Integer getColor() {
        return color;
    }
}

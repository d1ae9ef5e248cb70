// Stand-in for Minecraft's FileToIdConverter, written from this mod's calls.
package net.minecraft.resources;

/** Maps ids to resource files under a folder with an extension, and back. */
public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    /** Files {@code <namespace>/<directory>/<path>.json}. */
    public static FileToIdConverter json(String directory) {
        return new FileToIdConverter(directory, ".json");
    }

    public String prefix() {
        return prefix;
    }

    public String extension() {
        return extension;
    }

    public Identifier idToFile(Identifier id) {
        return id.withPath(prefix + "/" + id.getPath() + extension);
    }

    /** The id of a file path such as {@code magicka:magicka_spell/fire.json} ({@code magicka:fire}). */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    /** Whether a file path lies under this converter's folder and has its extension. */
    public boolean matches(Identifier file) {
        return file.getPath().startsWith(prefix + "/") && file.getPath().endsWith(extension);
    }
}

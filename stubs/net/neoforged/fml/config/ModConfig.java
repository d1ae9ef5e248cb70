// Stand-in for NeoForge's ModConfig, written from this mod's calls.
package net.neoforged.fml.config;

/** A config registered by a mod: its type, spec and file name. */
public class ModConfig {
    public enum Type {
        SYNCED
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }
}

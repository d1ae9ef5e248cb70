// Stand-in for Minecraft's SimpleJsonResourceReloadListener, written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every JSON file under the converter's folder, decodes it with the codec and hands the
 * values, by id, to {@link #apply}. Files that don't parse or decode are skipped with a message.
 */
public abstract class SimpleJsonResourceReloadListener<T> extends SimplePreparableReloadListener<Map<Identifier, T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Codec<T> codec;
    private final FileToIdConverter lister;

    public SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    /**
     * In this stub, reload calls prepare on the calling thread and then apply right after it;
     * Minecraft runs prepare on a background executor and apply later on the game thread.
     */
    @Override
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new HashMap<>();
        manager.listResources(lister.prefix(), lister::matches).forEach((file, resource) -> {
            Identifier id = lister.fileToId(file);
            // Minecraft also catches IllegalArgumentException at this point and logs the file.
            // This stub does not, so such an exception escapes prepare and ends the whole reload.
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
                if (result.result().isPresent()) out.put(id, result.result().get());
                else LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, result.errorMessage().orElse("?"));
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, e.toString());
            }
        });
        return out;
    }

    @Override
    protected abstract void apply(Map<Identifier, T> prepared, ResourceManager manager, ProfilerFiller profiler);
}

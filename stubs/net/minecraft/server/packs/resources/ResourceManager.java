// Stand-in for Minecraft's ResourceManager, written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * The server's data files, named by ids whose path starts with the folder under the namespace:
 * {@code data/magicka/magicka_spell/fire.json} is {@code magicka:magicka_spell/fire.json}.
 */
public interface ResourceManager {
    /** The files under the folder whose ids pass the filter, by id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    Optional<Resource> getResource(Identifier id);

    /** Host hook: a manager over in-memory files (id to text). */
    static ResourceManager of(Map<Identifier, String> files) {
        Map<Identifier, Resource> resources = new TreeMap<>();
        files.forEach((id, text) -> resources.put(id, Resource.ofText("memory", text)));
        return over(resources);
    }

    /**
     * Host hook: a manager over every {@code data/<namespace>/...} file found on the class path
     * (directories and jars alike).
     */
    static ResourceManager fromClasspath(ClassLoader loader) {
        Map<Identifier, Resource> resources = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            for (URL root : Collections.list(roots)) {
                URI uri = root.toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem jar;
                    try {
                        jar = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        jar = FileSystems.getFileSystem(uri);
                    }
                    collect(jar.getPath("/data"), root.toString(), resources);
                } else {
                    collect(Path.of(uri), root.toString(), resources);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return over(resources);
    }

    private static void collect(Path data, String pack, Map<Identifier, Resource> out) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() < 2) continue;
                String namespace = relative.getName(0).toString();
                String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                Identifier id = Identifier.tryParse(namespace + ":" + path);
                // When several class path roots hold the same file, the first root the class
                // loader lists keeps it. Minecraft's resource manager instead lets the pack
                // highest in its order win.
                if (id != null) out.putIfAbsent(id, new Resource(pack, () -> Files.newInputStream(file)));
            }
        }
    }

    private static ResourceManager over(Map<Identifier, Resource> resources) {
        return new ResourceManager() {
            @Override
            public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
                Map<Identifier, Resource> out = new TreeMap<>();
                resources.forEach((id, resource) -> {
                    if (id.getPath().startsWith(folder + "/") && filter.test(id)) out.put(id, resource);
                });
                return out;
            }

            @Override
            public Optional<Resource> getResource(Identifier id) {
                return Optional.ofNullable(resources.get(id));
            }
        };
    }
}

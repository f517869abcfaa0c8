/*
 * Finds data files under every classpath data folder, opening jar file systems as needed, and
 * under each datapacks/<pack>/data, collecting them in a map sorted by id where a later root's
 * file replaces an earlier one's; loadItemTags reads the tags/item ones into the item registry.
 */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

// Stand-in of Minecraft for running the mod here (not the game's code): the data pack files: data/<namespace>/<path> on the classpath and in the world's datapacks folder.
public final class class_3300 {
    private final Path datapacks;

    public class_3300(Path datapacks) { this.datapacks = datapacks; }

    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> out = new TreeMap<>();
        for (Path dataRoot : roots()) {
            try (Stream<Path> namespaces = Files.list(dataRoot)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_12829(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && filter.test(id)) out.put(id, new class_3298(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** Fills the item registry's tags from the data packs' tags/item files (plain item ids only). */
    public void loadItemTags() {
        method_14488("tags/item", id -> id.method_12832().endsWith(".json")).forEach((id, res) -> {
            String path = id.method_12832();
            class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197,
                    class_2960.method_60655(id.method_12836(), path.substring("tags/item/".length(), path.length() - 5)));
            try (java.io.Reader r = new java.io.InputStreamReader(res.method_14482(), java.nio.charset.StandardCharsets.UTF_8)) {
                for (var v : com.google.gson.JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) {
                    class_7923.field_41178.method_17966(class_2960.method_60654(v.getAsString())).ifPresent(item -> class_7923.field_41178.tag(tag, item));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private List<Path> roots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = class_3300.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if (uri.getScheme().equals("jar")) {
                    try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) { /* opened before */ }
                }
                roots.add(Path.of(uri));
            }
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> packs = Files.list(datapacks)) {
                    for (Path pack : packs.toList()) if (Files.isDirectory(pack.resolve("data"))) roots.add(pack.resolve("data"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }
}

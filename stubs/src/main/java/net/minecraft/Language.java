/*
 * Only en_us files of the minecraft and mitezo namespaces on the classpath load, once, at first
 * lookup; the game instead follows the selected language and resource packs, and reloads when they
 * change.
 */
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): the English translations of every assets/<namespace>/lang/en_us.json on the classpath.
public final class Language {
    private static Map<String, String> table;

    private Language() {}

    public static synchronized String get(String key, String fallback) {
        if (table == null) table = load();
        String s = table.get(key);
        if (s != null) return s;
        if (fallback != null) return fallback;
        // The game's own names: the stand-in makes them from the id, e.g. item.minecraft.oak_log -> Oak Log.
        if (key.startsWith("item.minecraft.") || key.startsWith("block.minecraft.")) {
            StringBuilder sb = new StringBuilder();
            for (String w : key.substring(key.indexOf(".minecraft.") + 11).split("_"))
                if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return sb.toString();
        }
        return key;
    }

    public static synchronized boolean has(String key) { if (table == null) table = load(); return table.containsKey(key); }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        for (String ns : new String[]{"minecraft", "mitezo"}) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStreamReader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        obj.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return out;
    }
}

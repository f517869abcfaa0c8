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
        return s != null ? s : fallback != null ? fallback : key;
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

/*
 * Reads mitezo.mixins.json from the classpath and loads each name in its client array as a class
 * under the config's package. It then checks the simple names and their order. If any listed class
 * cannot be found, Class.forName throws and the test fails.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 27: the mixin config lists the client mixins, and each is compiled. */
class MixinConfigTest {
    @Test
    void configNamesEachMixin() throws Exception {
        JsonObject config;
        try (var r = new InputStreamReader(getClass().getResourceAsStream("/mitezo.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(r).getAsJsonObject();
        }
        List<String> names = new ArrayList<>();
        for (var e : config.getAsJsonArray("client")) {
            names.add(Class.forName(config.get("package").getAsString() + "." + e.getAsString()).getSimpleName());
        }
        assertEquals(List.of("SkyRendererMixin", "GameRendererMixin", "CloudRendererMixin"), names);
    }
}

package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 1: loading registers a virtual block item, named as its block, for each block without an item form (wall variants left out). */
class LoadTest {
    @Test
    void blocksWithoutItemsGetVirtualItems() {
        Game.as("LoadLou");
        List<String> out = Game.run("give mitezo:nether_portal", "give mitezo:lava_cauldron 2", "give mitezo:wall_torch", "inv", "leave");
        assertTrue(Game.has(out, "[inv LoadLou] 0=1 mitezo:nether_portal \"Nether Portal\" 1=2 mitezo:lava_cauldron \"Lava Cauldron\""),
                String.join("\n", out));
        assertTrue(Game.has(out, "[error] unknown item mitezo:wall_torch"));
    }
}

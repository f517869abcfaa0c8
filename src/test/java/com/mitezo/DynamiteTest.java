package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 21: using mitezo:dynamite throws a primed TNT (fuse 40 ticks) along the look and uses one item. */
class DynamiteTest {
    @Test
    void useThrowsPrimedTntAndUsesOne() {
        Game.as("DynDan");
        List<String> out = Game.run("give mitezo:dynamite 3", "hold 0", "use", "inv");
        // A new player stands at (0.5, 64, 0.5) looking along +z: thrown at 1.1 forward, 0.2 up.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[spawn] minecraft:tnt \\S+ at \\(0\\.500, 65\\.330, 0\\.500\\) fuse 40 velocity \\(-?0\\.000, 0\\.200, 1\\.100\\)")),
                String.join("\n", out));
        assertTrue(Game.has(out, "[inv DynDan] 0=2 mitezo:dynamite \"Dynamite\""));
        Game.run("leave");
    }
}

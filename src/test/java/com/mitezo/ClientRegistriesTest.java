package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import net.minecraft.class_1799;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** A client on a server of its own: the drops it builds need the registries its world brings (job 5 on the client). */
class ClientRegistriesTest {
    @Test
    void joiningHandsTheWorldsRegistriesToTheMod() {
        Game.host();
        MiteZoMod.setRegistries(null);
        Game.run("rejoin");
        Drop leaves = Cases.byId("upgrader_mod").drops().get(0);
        class_1799 stack = leaves.newStack();
        assertEquals("minecraft:oak_leaves", String.valueOf(stack.method_7909()));
        assertEquals(99, stack.method_7947());
        Drop book = Cases.byId("all_books").drops().stream().filter(d -> d.book()).findFirst().orElseThrow();
        class_9304 stored = book.newStack().method_58694(class_9334.field_49643);
        assertFalse(stored == null || stored.method_57543(), "the book lost its enchantment");
    }
}

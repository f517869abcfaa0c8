package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5 on the screens: the open key, the case menu, a case card, unlock, the roll and the drop. */
class CaseScreensTest {
    @Test
    void openKeyShowsMenuThenCaseRollsAndDropArrives() {
        List<String> out = ScreenSupport.menu();
        assertTrue(Game.has(out, "[screen] CasesMenuScreen"), String.join("\n", out));
        assertTrue(Game.host().texts().contains("Starter Case"), String.valueOf(Game.host().texts()));
        assertTrue(Game.host().texts().stream().noneMatch(t -> t.startsWith("mitezo.")), String.valueOf(Game.host().texts()));

        out = Game.run("click 60 100", "wait 100", "click 297 225", "wait 1300", "click 195 225", "wait 300", "inv");
        assertTrue(Game.has(out, "[screen] CaseOpenScreen"), String.join("\n", out));
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[to Tester] SyncStatePayload\\[.*freeUsed=\\{.*starter=1.*")), String.join("\n", out));
        String roll = out.stream().filter(l -> l.startsWith("[to Tester] CaseRollPayload[caseId=0")).findFirst().orElseThrow();
        String received = out.stream().filter(l -> l.startsWith("[client chat] You got ")).findFirst().orElseThrow();
        String inv = out.stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();
        // The chat line names the drop the server rolled, and the same item is in the inventory.
        String item = received.substring("[client chat] You got ".length(), received.lastIndexOf(" x"));
        assertTrue(inv.contains("\"" + item + "\""), roll + "\n" + received + "\n" + inv);
        assertEquals(1, out.stream().filter(l -> l.startsWith("[inv Tester] 0=")).count(), inv);

        // Closed while the reply waits for the unlock animation to end: the drop is still claimed and named in chat.
        out = Game.run("click 297 225", "wait 300", "key 256", "wait 300", "inv");
        assertTrue(Game.has(out, "[to Tester] CaseRollPayload[caseId=0"), String.join("\n", out));
        received = out.stream().filter(l -> l.startsWith("[client chat] You got ")).findFirst().orElseThrow();
        item = received.substring("[client chat] You got ".length(), received.lastIndexOf(" x"));
        inv = out.stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();
        assertTrue(inv.contains("\"" + item + "\""), received + "\n" + inv);
        Game.run("key 256");
    }
}

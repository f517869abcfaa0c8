package com.mitezo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the screen tests: the case menu opened from no screen, every screen closed, the local player's synced state. */
final class ScreenSupport {
    private static final Pattern SYNC = Pattern.compile("\\[to Tester] SyncStatePayload\\[balance=(\\d+), keys=(\\d+), cases=\\{([^}]*)}");

    private ScreenSupport() {}

    /** The local player acts, every screen is closed, and the open key shows the case menu (first-run prompts answered with the green button). */
    static List<String> menu() {
        Game.local();
        closeAll();
        List<String> out = new ArrayList<>(Game.run("key 48", "wait 100"));
        for (int i = 0; i < 2 && (Game.texts().contains("Case opening animation") || Game.texts().contains("World events")); i++) {
            out.addAll(Game.run("click 120 130", "wait 50"));
        }
        return out;
    }

    /**
     * From no screen: the open key, the first-run prompts if they show, then a click on a nav icon (0 the crash "+", 1 the
     * upgrader, 2 the wheel, 3 the battle swords). The icons sit 15 apart left of the "Keys: N" label, which ends at x 407.
     */
    static List<String> openFromMenu(int icon) {
        List<String> out = ScreenSupport.menu();
        String keys = Game.texts().stream().filter(t -> t.startsWith("Keys: ")).findFirst().orElseThrow();
        int x = Math.round(407 - Game.host().client().field_1772.method_1727(keys) * 0.9f - 21) + 5 - 15 * icon;
        out.addAll(Game.run("click " + x + " 7", "wait 100"));
        return out;
    }

    /** Escape until no screen is open. */
    static void closeAll() {
        for (int i = 0; i < 6 && Game.host().client().field_1755 != null; i++) Game.run("key 256");
    }

    /** The last SyncState the local player got in out: balance, keys and how many of the case it holds. */
    static long[] sync(List<String> out, String caseId) {
        long[] last = null;
        for (String line : out) {
            Matcher m = SYNC.matcher(line);
            if (!m.find()) continue;
            long count = 0;
            for (String e : m.group(3).split(", ")) if (e.startsWith(caseId + "=")) count = Long.parseLong(e.substring(caseId.length() + 1));
            last = new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), count};
        }
        if (last == null) throw new AssertionError("no SyncState for Tester in\n" + String.join("\n", out));
        return last;
    }
}

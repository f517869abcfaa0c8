/*
 * Drives a client-side case-opening screen through four states: idle, waiting for the server,
 * rolling a horizontal strip of drops, and showing the result. Opening sends an open request. The
 * server's reply arrives through onServerRoll, which either starts the roll at once or parks the
 * drop index until the unlock animation ends. tickState runs at the start of each drawContent
 * call, right after layout, and moves the screen on from timeouts, parked replies and finished
 * rolls. A finished roll, or closing the screen mid-roll, sends one claim request and writes a
 * chat line; replies that match no open wait are claimed the same way without the screen. Each
 * frame also records the button rectangles that the mouse handlers test on the next click, and two
 * modal overlays (chances, single-item view) capture clicks while open.
 */
package com.mitezo.client.gui;

import com.mitezo.MiteZoMod;
import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.ItemKind;
import com.mitezo.cases.Rarity;
import com.mitezo.cases.RarityText;
import com.mitezo.client.ClientSettings;
import com.mitezo.client.ClientState;
import com.mitezo.net.ClaimCasePayload;
import com.mitezo.net.OpenCasePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10444;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_811;
import net.minecraft.class_9334;

/**
 * Экран открытия кейса:
 *
 * <ol>
 *   <li>{@link State#IDLE} — короб кейса в центре, заголовок + список вещей.</li>
 *   <li>{@link State#WAITING} — ждём ответа сервера, идёт анимация отпирания.</li>
 *   <li>{@link State#ROLLING} — рулетка с вещами.</li>
 *   <li>{@link State#RESULT} — выпавшая вещь крупно, кнопка
 *       «ОТКРЫТЬ ЕЩЁ РАЗ».</li>
 * </ol>
 *
 * Внизу видно содержимое кейса: какие вещи можно выбить; шансы — в окне осмотра.
 */
@Environment(EnvType.CLIENT)
public final class CaseOpenScreen extends BaseCaseScreen {

    /** Кейсы, открытые за эту сессию. */
    static int sessionOpened;

    // ----- длительность анимации отпирания, сек --------------------------
    private static final float UNLOCK_KEY_SECONDS  = 1.9f;
    /**
     * Without a spent key only the lid animation plays, so it runs half as long as the key
     * animation; startOpen picks the duration through unlockWithKey.
     */
    private static final float UNLOCK_NOKEY_SECONDS = 0.95f;

    // ----- рулетка ---------------------------------------------------------
    private static final int   CELL_W      = 60;
    /**
     * Distance between the left edges of neighbouring strip cells: a 60 px card plus a 4 px gap.
     * Cell i starts at i * STEP in strip coordinates, e.g. cell 50 starts at 3200.
     */
    private static final int   STEP        = CELL_W + 4;
    /**
     * Wall-clock length of a roll; rollProgress divides elapsed time by it, so the eased marker
     * motion and the tick pitch both scale with it.
     */
    private static final float ROLL_SECONDS    = 7.5f;
    /**
     * Seconds tickState waits in WAITING for a reply before it falls back to IDLE with a timeout
     * error.
     */
    private static final float WAIT_TIMEOUT_SECONDS  = 6f;

    /**
     * Grid tile height: a TILE_ICON_H card for the icon, with the rest left for up to two name
     * lines at half scale and 5 px per line.
     */
    private static final int   TILE_H      = 38;   // плитка сетки вещей
    private static final int   TILE_ICON_H = 26;
    private static final int   TILE_GAP    = 4;

    /**
     * Case being shown; its drop list is the index space used by strip, winnerIndex, tiles and the
     * two lazy caches.
     */
    private final CaseDef def;
    private final class_437 parent;
    /**
     * Shared by beginRoll (winner position, filler cells, jitter) and spawnConfetti.
     */
    private final Random rng = new Random();

    @Environment(EnvType.CLIENT)
    private enum State { IDLE, WAITING, ROLLING, RESULT }

    /**
     * Only startOpen, onServerRoll, beginRoll, finishRoll and tickState change this; drawing and
     * input branch on it.
     */
    private State state = State.IDLE;

    /**
     * Drop indices, one per strip cell; filled by beginRoll and read by drawStrip, which clamps
     * its visible range to this length.
     */
    private int[] strip = new int[0];
    /**
     * Strip cell that holds the server's drop; drawStrip highlights it in RESULT and dims all
     * other cells.
     */
    private int winnerPos;
    /**
     * Drop index the server returned; -1 until beginRoll sets it, which stops method_25432 and
     * drawEffects from reading a drop that does not exist yet.
     */
    private int winnerIndex = -1;
    /**
     * Marker positions in strip pixels: the strip coordinate under the screen centre at the start
     * and at the end of the roll.
     */
    private float markerStart;
    private float markerEnd;
    /**
     * System.nanoTime stamps: the roll start feeds rollProgress, the wait start feeds the timeout,
     * the result time drives the icon pop and the flash.
     */
    private long rollStartNanos;
    private long waitStartNanos;
    private long resultNanos;
    /**
     * Integer.MIN_VALUE means no cell has been seen yet in this roll, so the first frame records
     * the cell without playing a tick.
     */
    private int lastTickCell = Integer.MIN_VALUE;
    /**
     * Reset by startOpen and set by sendClaim, so finishRoll and method_25432 together send at
     * most one claim per open.
     */
    private boolean claimSent;

    /**
     * Chance window flag; while set, hov reports no hover and the next left click only closes the
     * window.
     */
    private boolean showInspect;

    // ---------------------------------------------------------------- отпирание
    private boolean unlockAnim;
    /**
     * Key animation only when a key is actually spent: the case needs keys and no free opens
     * remain.
     */
    private boolean unlockWithKey;
    private long unlockStartNanos;
    /**
     * Drop index from a reply that came during the unlock animation; pendingReady marks it valid
     * until beginRoll or the timeout clears it.
     */
    private int pendingDropIndex = -1;
    private boolean pendingReady;
    // --------------------------------------------------------- просмотр вещи
    /**
     * -2 — просмотр закрыт; -1 — особая вещь; >= 0 — индекс вещи.
     * Вещи с моделью рисуются через item-рендер, остальные — рисованным вращением.
     */
    private int viewIndex = -2;
    /**
     * Start of the current item view; its age drives the sway, bob and frame gradient phase.
     */
    private long viewStartNanos;
    private double viewLastMx;
    /**
     * Cleared by the first drag, after which yaw and pitch come only from the mouse until openView
     * sets auto mode again.
     */
    private boolean viewAuto = true;
    /**
     * Close button rectangle {x, y, w, h} written by drawItemView and tested by the click handler
     * on a later event.
     */
    private final int[] viewCloseRect = new int[4];
    private class_10444 viewModel; // 3D-модель вещи
    /**
     * Set from the render state in buildViewModel; blocks spin around the vertical axis, other
     * modelled items sway.
     */
    private boolean viewBlock;
    /** Кнопка переключения анимаций. */
    private final int[] animRect = new int[4];
    /** Ошибка вместо строки статуса. */
    private String errorText;
    /**
     * Deadline after which drawTitle ignores errorText and shows the normal status line again.
     */
    private long errorUntilNanos;

    // ------------------------------------------------------------ вещи кейса
    private final class_1799[] stacks;
    /** Имена вещей — считаются раз, как и сами стаки. */
    private final String[] names;

    // ----------------------------------------------------------- компоновка
    private final List<Integer> tiles = new ArrayList<>();
    /**
     * Vertical and horizontal layout values in virtual pixels, recomputed by layout at the start
     * of every drawContent call.
     */
    private int titleY, stageY, stageH, secY, gridY, gridH;
    private int perRow, tileW, contentX, contentW;
    private int barY;
    private int visibleTiles;
    /**
     * Grid scroll in pixels, kept between 0 and maxScroll; the wheel changes it and layout clamps
     * it again when the window size changes.
     */
    private float scrollOffset;
    /**
     * Rows needed for all tiles versus rows that fit; scrolling and the scroll bar exist only when
     * totalRows exceeds visibleRows.
     */
    private int totalRows, visibleRows;
    private final int barH = 30;
    /**
     * Button rectangles {x, y, w, h} filled while drawing, so a click is tested against the layout
     * of the previous frame.
     */
    private final int[] unlockRect = new int[4];
    private final int[] closeRect = new int[4];
    private final int[] skipRect = new int[4];
    private final int[] inspectRect = new int[4];

    // -------------------------------------------------------------- конфетти
    @Environment(EnvType.CLIENT)
    private static final class Particle {
        /**
         * Position and velocity in virtual pixels and pixels per second; life counts down from
         * maxLife in seconds.
         */
        float x, y, vx, vy, life, maxLife;
        int color;
        int size;
    }

    /**
     * Live confetti; spawnConfetti adds to it, drawEffects moves and removes particles, and
     * startOpen clears it.
     */
    private final List<Particle> particles = new ArrayList<>();
    /**
     * One flag per unlock sound, so each sound plays once even though playUnlockSounds runs every
     * frame.
     */
    private boolean soundFly, soundIn, soundTurn, soundLid;

    /** Насколько 3D-модель приподнята над центром сцены. */
    private static final int VIEW_LIFT = 6;

    /**
     * Builds the tile list once: drops grouped by rarity in enum order, equal drops shown only
     * once, and the special entry as index -1 at the end. The stack and name caches start empty
     * and fill lazily.
     */
    public CaseOpenScreen(CaseDef def, class_437 parent) {
        super(class_2561.method_43471(def.nameKey()));
        this.def = def;
        this.parent = parent;
        this.stacks = new class_1799[def.drops().size()];
        this.names = new String[def.drops().size()];

        // Список вещей по порядку редкости; особая вещь — отдельной плиткой.
        for (Rarity r : Rarity.values()) {
            // SPECIAL drops never get their own tiles; they are shown only as the single
            // question-mark tile added after the loop.
            if (r == Rarity.SPECIAL) continue;
            // Дубликаты (один и тот же предмет в разных диапазонах) — один раз.
            for (int idx : def.indices(r)) {
                boolean dup = false;
                for (int shown : tiles) {
                    // Entries in tiles are compared by Drop.equals, so the same item in several
                    // rarity ranges keeps the tile of the first rarity in enum order.
                    if (shown >= 0 && def.drop(shown).equals(def.drop(idx))) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) tiles.add(idx);
            }
        }
        // Особая вещь — последней, но только если она вообще выбивается.
        if (def.count(Rarity.SPECIAL) > 0) tiles.add(-1);
    }

    /**
     * Lazily builds and caches each drop's stack, so newStack runs at most once per drop index for
     * this screen.
     */
    private class_1799 stack(int dropIndex) {
        var s = stacks[dropIndex];
        if (s == null) {
            s = def.drop(dropIndex).newStack();
            stacks[dropIndex] = s;
        }
        return s;
    }

    /**
     * Lazily caches the display name, which for books means joining enchantment names, so wrap and
     * the draw methods can call it every frame.
     */
    private String name(int dropIndex) {
        String n = names[dropIndex];
        if (n == null) {
            n = displayName(def.drop(dropIndex), stack(dropIndex));
            names[dropIndex] = n;
        }
        return n;
    }

    /**
     * Starts an open: resets per-open state, enters WAITING, fixes the unlock style, plays sounds
     * and sends the request. A second call during WAITING or ROLLING does nothing, so a fast
     * double click sends one request.
     */
    private void startOpen() {
        // Ignored while an open is in flight; IDLE and RESULT both allow a new open.
        if (state == State.WAITING || state == State.ROLLING) return;
        if (!ClientPlayNetworking.canSend(OpenCasePayload.TYPE)) {
            showError(Gfx.tr("mitezo.err.no_server_mod"));
            return;
        }
        // Per-open reset: old error, confetti, winner, claim flag and any parked reply from the
        // previous open.
        errorText = null;
        particles.clear();
        winnerIndex = -1;
        claimSent = false;
        pendingReady = false;
        pendingDropIndex = -1;
        soundFly = soundIn = soundTurn = soundLid = false;
        state = State.WAITING;
        waitStartNanos = System.nanoTime();
        // freeLeft is read before sending, so the animation matches the state before the server
        // takes a free open or a key.
        unlockWithKey = !def.noKey && ClientState.freeLeft(def) <= 0;
        unlockAnim = ClientSettings.animations();
        unlockStartNanos = System.nanoTime();
        // Щелчок и звук открытия кейса.
        Sounds.click(1.2f);
        Sounds.caseOpen(def);
        // The reply comes back through onServerRoll; tickState drops the wait if it does not come
        // within WAIT_TIMEOUT_SECONDS.
        ClientPlayNetworking.send(new OpenCasePayload(def.index));
    }

    /** Ответ сервера с результатом открытия. */
    public void onServerRoll(int caseId, int dropIndex) {
        // A reply not meant for a waiting open of this case (wrong case id, or arriving in IDLE,
        // ROLLING or RESULT, for example after a timeout) is claimed and announced as if the
        // screen were closed, so it still gets a claim request.
        if (state != State.WAITING || caseId != def.index) {
            handleRollWithoutScreen(field_22787, caseId, dropIndex);
            return;
        }
        // An out-of-range index cannot be drawn or claimed, so the open is dropped with an error
        // and the screen returns to IDLE.
        if (dropIndex < 0 || dropIndex >= def.drops().size()) {
            state = State.IDLE;
            unlockAnim = false;
            showError(Gfx.tr("mitezo.err.bad_case"));
            return;
        }
        if (unlockAnim && unlockProgress() < 1f) {
            // Анимация отпирания ещё идёт — рулетку запустим, когда она закончится.
            pendingDropIndex = dropIndex;
            pendingReady = true;
            return;
        }
        // Animation already finished, or animations off, so the roll starts in the same call.
        beginRoll(dropIndex);
    }

    /**
     * Turns a drop index into a roll: builds a random strip with the winner near its end, picks
     * the marker's start and end, and enters ROLLING. Called from onServerRoll or, for a parked
     * reply, from tickState.
     */
    private void beginRoll(int dropIndex) {
        unlockAnim = false;
        pendingReady = false;
        winnerIndex = dropIndex;
        // Победная ячейка — ближе к концу ленты, маркер встаёт со смещением от её центра.
        winnerPos = 46 + rng.nextInt(7);
        // Sixteen cells follow the winner so there is still strip to draw right of the marker when
        // it stops; with winnerPos between 46 and 52 the strip has 62 to 68 cells.
        int len = winnerPos + 16;
        strip = new int[len];
        // Filler cells come from def.rollIndex with the screen's random source; only the winner
        // cell is overwritten with the server's result.
        for (int i = 0; i < len; i++) strip[i] = def.rollIndex(rng);
        strip[winnerPos] = dropIndex;
        // Random offset within ±22.8 px (0.38 of the 60 px cell) from the winner's centre; it
        // stays inside the 30 px half-width, so the marker never stops on a neighbour or on a gap.
        float jitter = (rng.nextFloat() * 2f - 1f) * CELL_W * 0.38f;
        // The marker starts at least 384 px along the strip and at least 8 px past vw/2. Since
        // scroll is markerPos - vw/2, vw = 480 gives max(384, 248) = 384 and a first scroll of 144
        // px.
        markerStart = Math.max(384f, vw / 2f + 8f);
        // End position in strip pixels, e.g. winnerPos 50 gives 50 * 64 + 30 = 3230, plus the
        // jitter.
        markerEnd = winnerPos * STEP + CELL_W / 2f + jitter;
        lastTickCell = Integer.MIN_VALUE;
        rollStartNanos = System.nanoTime();
        state = State.ROLLING;
    }

    /**
     * Ответ сервера при закрытом экране: забираем выигрыш сами и пишем чат.
     */
    public static void handleRollWithoutScreen(class_310 mc, int caseId, int dropIndex) {
        // Static so it also works with no open screen: it checks the case id and drop index, then
        // sends the claim and writes the chat line; invalid input is dropped silently.
        if (!Cases.isValid(caseId)) return;
        var def = Cases.get(caseId);
        if (dropIndex < 0 || dropIndex >= def.drops().size()) return;
        ClientPlayNetworking.send(ClaimCasePayload.INSTANCE);
        sendChat(mc, def, def.drop(dropIndex));
    }

    /** Забрать выигрыш — один раз за открытие. */
    private void sendClaim() {
        // Guarded by claimSent, so finishing the roll and then closing the screen does not send a
        // second claim.
        if (claimSent) return;
        claimSent = true;
        ClientPlayNetworking.send(ClaimCasePayload.INSTANCE);
    }

    /**
     * Ends a roll: enters RESULT, counts the open for the session, claims, plays the rarity sound,
     * spawns confetti sized by rarity and writes the chat line.
     */
    private void finishRoll() {
        state = State.RESULT;
        resultNanos = System.nanoTime();
        // Counted only when a roll finishes on this screen; a roll cut short by closing the screen
        // does not increase the count.
        sessionOpened++;
        sendClaim();
        Drop d = def.drop(winnerIndex);
        Sounds.win(d.rarity());
        // A switch expression over an enum must cover every constant, so adding a Rarity constant
        // requires a count here; NULL gets no confetti, while SPECIAL gets 190 particles.
        int count = switch (d.rarity()) {
            case NULL -> 0;
            case RARE -> 20;
            case EPIC -> 60;
            case LEGENDARY -> 110;
            case ARCANE -> 150;
            case MYTHIC -> 170;
            case EXPENSIVE -> 180;
            case ULTRAMARINE -> 185;
            case SPECIAL -> 190;
        };
        spawnConfetti(count, d.rarity());
        sendChat(field_22787, def, d);
    }

    /**
     * Shared by the screen and the static path; with no client or no player nothing is written.
     * Explosion drops get a fixed red message instead of the item line.
     */
    private static void sendChat(class_310 mc, CaseDef def, Drop d) {
        // Without a player there is nowhere to send the message, so the line is skipped.
        if (mc == null || mc.field_1724 == null) return;
        if (d.explosion()) {
            mc.field_1724.method_7353(class_2561.method_43471("mitezo.chat.boom")
                    .method_27694(s -> s.method_36139(0xFF5555)), false);
            return;
        }
        // A fresh stack is built here because the static path has no screen caches.
        var got = d.newStack();
        var item = RarityText.colored(class_2561.method_43470(displayName(d, got)), d.rarity());
        mc.field_1724.method_7353(class_2561.method_43469("mitezo.chat.received",
                item, d.count(), class_2561.method_43471(d.rarity().langKey())), false);
    }

    /** Ошибка на пять секунд — вместо строки статуса. */
    private void showError(String text) {
        // The error replaces the second title line for five seconds; a new error restarts the
        // timer.
        errorText = text;
        errorUntilNanos = System.nanoTime() + 5_000_000_000L;
    }

    /**
     * Leaving during ROLLING still claims and announces the known drop; leaving while a reply is
     * parked in WAITING hands it to the static path. The super call runs in every case.
     */
    @Override
    public void method_25432() {
        // Закрываемся во время рулетки — всё равно забираем выигрыш.
        if (state == State.ROLLING && winnerIndex >= 0) {
            sendClaim();
            sendChat(field_22787, def, def.drop(winnerIndex));
        } else if (state == State.WAITING && pendingReady) {
            // A reply parked during the unlock animation is claimed as if the screen were closed.
            handleRollWithoutScreen(field_22787, def.index, pendingDropIndex);
        }
        // Runs after the claim branches, so they still see this screen's state.
        super.method_25432();
    }

    /**
     * Closing returns to the screen the case was opened from instead of closing all screens.
     */
    @Override
    public void method_25419() {
        // Esc — назад, к родительскому экрану.
        field_22787.method_1507(parent);
    }

    /**
     * Key order matters: ESC first closes the item view, then the chance window; while the item
     * view is open no other key reaches the screen.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        // Checked before the chance window, so if both overlays are open the item view, drawn on
        // top, closes first.
        if (event.comp_4795() == 256 && viewIndex != -2) { // ESC
            viewIndex = -2;
            return true;
        }
        if (event.comp_4795() == 256 && showInspect) {
            showInspect = false;
            return true;
        }
        // All other keys are swallowed so open keys cannot start a roll behind the item view.
        if (viewIndex != -2) return true; // режим осмотра перехватывает всё остальное
        // Three keys act like the open button, only without the chance window and only in IDLE or
        // RESULT.
        if ((event.comp_4795() == 257 || event.comp_4795() == 335 || event.comp_4795() == 32)
                && !showInspect && (state == State.IDLE || state == State.RESULT)) {
            // Without an allowed open the message depends on ownership: owning a case means a key
            // is missing, otherwise the case itself is missing.
            if (ClientState.canOpen(def)) startOpen();
            else showError(Gfx.tr(ClientState.owned(def) > 0 ? "mitezo.msg.no_key" : "mitezo.msg.no_case"));
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Left-click dispatch in priority order: item view, chance window, animation toggle, grid
     * tiles, then bottom-bar buttons and the inspect link. Other mouse buttons go straight to
     * super.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only the left button is handled here.
        if (event.method_74245() != 0) return super.method_25402(event, doubleClick);
        // Event coordinates are divided by ui to get the virtual pixels in which all stored
        // rectangles are kept.
        double mx = event.comp_4798() / ui;
        double my = event.comp_4799() / ui;
        // The item view is modal: a click either hits its close box or starts a drag that rotates
        // the item.
        if (viewIndex != -2) {
            if (inside(mx, my, viewCloseRect[0], viewCloseRect[1], viewCloseRect[2], viewCloseRect[3])) {
                viewIndex = -2;
                Sounds.click(0.9f);
            } else {
                // Перетаскивание крутит вещь.
                viewDragging = true;
                viewAuto = false;
                viewLastMx = mx;
            }
            return true;
        }
        // Any click while the chance window is open only closes it, wherever it lands.
        if (showInspect) {
            showInspect = false;
            Sounds.click(0.9f);
            return true;
        }
        // Кнопка анимаций — только вне открытия.
        if ((state == State.IDLE || state == State.RESULT)
                && inside(mx, my, animRect[0], animRect[1], animRect[2], animRect[3])) {
            ClientSettings.toggle();
            Sounds.click(1.1f);
            return true;
        }
        // Плитка в сетке — посмотреть вещь.
        if (state != State.RESULT && state != State.ROLLING && state != State.WAITING) {
            int tile = tileAt(mx, my);
            // -2 means no tile; -1 opens the special view and indices of 0 and above open a real
            // drop. Tiles cannot be opened while an open is in progress or in RESULT, where the
            // result panel covers the grid.
            if (tile != -2) {
                openView(tile);
                return true;
            }
        }
        // The unlock button swallows clicks in every state, so a click during WAITING or ROLLING
        // is not passed to super.
        if (inside(mx, my, unlockRect[0], unlockRect[1], unlockRect[2], unlockRect[3])) {
            if (state == State.IDLE || state == State.RESULT) {
                if (ClientState.canOpen(def)) {
                    startOpen();
                } else {
                    showError(Gfx.tr(ClientState.owned(def) > 0
                            ? "mitezo.msg.no_key" : "mitezo.msg.no_case"));
                    Sounds.click(0.6f);
                }
            }
            return true;
        } else if (inside(mx, my, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
            Sounds.click(0.9f);
            method_25419();
            return true;
        } else if (state == State.ROLLING && inside(mx, my, skipRect[0], skipRect[1], skipRect[2], skipRect[3])) {
            // Moves the roll start back past ROLL_SECONDS by one extra nanosecond so rollProgress
            // clamps to 1; the next tickState runs finishRoll, so skipping takes the same path as
            // a normal finish.
            rollStartNanos = System.nanoTime() - (long) (ROLL_SECONDS * 1e9f) - 1;
            Sounds.click(1.0f);
            return true;
        } else if (state != State.RESULT && inside(mx, my, inspectRect[0], inspectRect[1], inspectRect[2], inspectRect[3])) {
            showInspect = true;
            Sounds.click(1.1f);
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    /** Идёт перетаскивание в окне осмотра. */
    private boolean viewDragging;

    /**
     * Ends an item drag and consumes the release so the base screen does not also see it.
     */
    @Override
    public boolean method_25406(class_11909 event) {
        if (viewDragging) {
            viewDragging = false;
            return true;
        }
        return super.method_25406(event);
    }

    /** Текущий наклон вещи — меняется перетаскиванием мыши. */
    private float viewPitch = 22f;

    /**
     * While dragging in the item view, horizontal motion turns yaw and vertical motion tilts
     * pitch; otherwise the event goes to super.
     */
    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (viewDragging && viewIndex != -2) {
            double mx = event.comp_4798() / ui;
            // Yaw uses the change in virtual x since the last event at 1.6 degrees per pixel, e.g.
            // a 10 px move turns the item 16 degrees.
            viewYaw += (float) (mx - viewLastMx) * 1.6f;
            viewLastMx = mx;
            // Pitch is clamped to ±80 degrees so the model cannot flip over; dy is converted to
            // virtual pixels first.
            viewPitch = Math.max(-80f, Math.min(80f, viewPitch + (float) (dy / ui) * 0.9f));
            return true;
        }
        return super.method_25403(event, dx, dy);
    }

    // ----------------------------------------------------- просмотр вещи
    /** Поворот вещи, град. */
    private float viewYaw;

    /**
     * Opens the item view for a tile index and resets rotation and auto mode. Only real drops get
     * a model; the special tile (-1) always uses the drawn disc.
     */
    private void openView(int tileIdx) {
        viewIndex = tileIdx;
        viewStartNanos = System.nanoTime();
        viewYaw = 25f;
        viewAuto = true;
        viewDragging = false;
        viewModel = null;
        viewBlock = false;
        // The special entry has no stack, so no model is built for it.
        if (tileIdx >= 0) {
            buildViewModel(stack(tileIdx));
        }
        // Runs after buildViewModel because the pitch depends on viewBlock: 22 degrees for blocks,
        // 6 for flat items.
        viewPitch = viewBlock ? 22f : 6f; // блок — под наклоном сверху
        Sounds.click(1.1f);
    }

    /** Модель вещи — через ванильный item-рендер. */
    private void buildViewModel(class_1799 stack) {
        // Builds a render state for the stack; on any failure or an empty model viewModel stays
        // null and drawItemView uses the drawn fallback.
        var mc = field_22787;
        // Needs a client, a loaded world and a non-empty stack, and is skipped once
        // ItemSpinRenderer reports itself broken.
        if (mc == null || mc.field_1687 == null || stack.method_7960() || ItemSpinRenderer.broken) return;
        try {
            class_10444 renderState = new class_10444();
            mc.method_65386().method_65598(renderState, stack,
                    class_811.field_4315, mc.field_1687, null, 0);
            // An empty render state would draw nothing, so it is not kept.
            if (renderState.method_65606()) return; // пустая модель — остаётся запасное вращение
            viewModel = renderState;
            viewBlock = renderState.method_65608();
        } catch (Throwable t) {
            // Any throwable is logged rather than thrown, so a bad model cannot break the screen.
            MiteZoMod.LOGGER.warn("Не смог собрать модель для 3D-осмотра", t);
        }
    }

    /** Индекс вещи под курсором в сетке ({@code -2} — мимо, {@code -1} — особая). */
    private int tileAt(double mx, double my) {
        // Tests a point against the grid: outside the grid box gives -2 at once, so tiles scrolled
        // partly out of view cannot be hit in their hidden part.
        if (!inside(mx, my, contentX, gridY, contentW, gridH)) return -2;
        // Linear scan over every tile with the same column, row and scroll maths as drawTiles, so
        // hit areas match the drawn tiles.
        for (int i = 0; i < visibleTiles; i++) {
            int col = i % perRow;
            int row = i / perRow;
            int x = contentX + col * (tileW + TILE_GAP);
            int y = tileY0(row);
            // Returns the tile's drop index, or -1 for the special tile.
            if (inside(mx, my, x, y, tileW, TILE_H)) return tiles.get(i);
        }
        return -2;
    }

    /**
     * Top of a tile row on screen; row r sits r * 42 px below gridY minus the rounded scroll, e.g.
     * row 2 with scroll 10 is at gridY + 74.
     */
    private int tileY0(int row) {
        return gridY + row * (TILE_H + TILE_GAP) - Math.round(scrollOffset);
    }

    /**
     * Wheel scrolling of the grid, active only when there are more rows than fit and the cursor is
     * over the grid.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The item view swallows the wheel so the grid does not scroll behind it.
        if (viewIndex != -2) return true; // окно осмотра — модальное
        double vmx = mouseX / ui, vmy = mouseY / ui;
        // Coordinates are converted to virtual pixels to compare them with the stored grid box.
        if (totalRows > visibleRows && inside(vmx, vmy, contentX, gridY, contentW, gridH)) {
            // One notch moves one row pitch (42 px); a positive scrollY moves toward the top. The
            // result is clamped between 0 and maxScroll.
            scrollOffset = Math.max(0f, Math.min(maxScroll(), scrollOffset - (float) scrollY * (TILE_H + TILE_GAP)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Full height of all rows minus the visible grid height. Example: 5 rows give 5 * 38 + 4 * 4 =
     * 206, and with a 122 px grid the maximum scroll is 84; it is 0 when everything fits.
     */
    private float maxScroll() {
        int fullH = totalRows * TILE_H + (totalRows - 1) * TILE_GAP;
        return Math.max(0, fullH - gridH);
    }

    /**
     * Computes columns, tile width, visible rows, stage height and every section's vertical
     * position from the virtual size vw × vh. It runs every frame, so a resized window takes
     * effect on the next frame.
     */
    private void layout() {
        contentW = Math.min(vw - 24, 460);
        contentX = (vw - contentW) / 2;
        int minTile = 40;
        // Место под полосу скролла — только когда вещей больше 200.
        int scrollGutter = tiles.size() > 200 ? 6 : 0;
        // Number of 40 px tiles that fit with their gaps, e.g. contentW 456 gives (456 + 4) / 44 =
        // 10.
        int fit = (contentW - scrollGutter + TILE_GAP) / (minTile + TILE_GAP);
        // Columns are kept between 6 and 10, whatever the width would allow.
        perRow = Math.max(6, Math.min(10, fit));
        // Tiles stretch to fill the row after gaps and gutter, e.g. 456 px and 10 columns give
        // (456 - 36) / 10 = 42.
        tileW = (contentW - scrollGutter - TILE_GAP * (perRow - 1)) / perRow;

        // Сетке достаётся место между заголовком и нижней полосой;
        // лишние ряды листаются скроллом.
        int freeH = vh - 40 - barH - 12 - 70;
        // Room left after title, bar and margins, divided by the row pitch; at least one row
        // always shows. Example vh 300: freeH 148, so (148 + 4) / 42 = 3 rows.
        visibleRows = Math.max(1, (freeH + TILE_GAP) / (TILE_H + TILE_GAP));
        // Ceiling division, e.g. 45 tiles at 10 per row give 5 rows; at least 1 so gridH never
        // goes negative.
        totalRows = Math.max(1, (tiles.size() + perRow - 1) / perRow);
        // All tiles are drawn and hit-tested; rows outside the grid are skipped or clipped
        // instead.
        visibleTiles = tiles.size();
        // Grid height covers only the visible rows, e.g. 3 rows give 3 * 38 + 2 * 4 = 122.
        gridH = Math.min(totalRows, visibleRows) * TILE_H
                + (Math.min(totalRows, visibleRows) - 1) * TILE_GAP;

        int titleH = 40;
        int secH = 12;
        int gaps = 16;
        int avail = vh - titleH - barH - secH - gridH - gaps;
        // The stage takes the leftover height, clamped to 60..112. Example vh 300 with a 122 px
        // grid: 300 - 40 - 30 - 12 - 122 - 16 = 80.
        stageH = Math.max(60, Math.min(112, avail));
        int total = titleH + stageH + secH + gridH + barH + gaps;
        // Centres the stack of sections vertically; with the sum at 300 and vh 300, y0 is 0, so
        // titleY 2, stageY 44, secY 128, gridY 144.
        int y0 = Math.max(0, (vh - total) / 2);
        titleY = y0 + 2;
        stageY = y0 + titleH + 4;
        secY = stageY + stageH + 4;
        gridY = secY + secH + 4;
        // The bar sits at the bottom edge unless the grid reaches lower; in the example that is
        // max(270, 268) = 270.
        barY = Math.max(gridY + gridH + 4, vh - barH - 2);
        // Re-clamps the scroll because a resize can shrink maxScroll below the current offset.
        scrollOffset = Math.max(0f, Math.min(scrollOffset, maxScroll()));
    }

    /**
     * Hover test that reports false while either overlay is open, so widgets behind an overlay do
     * not highlight.
     */
    private boolean hov(int x, int y, int w, int h) {
        return !showInspect && viewIndex == -2 && inside(x, y, w, h);
    }

    /**
     * Per-frame draw in a fixed order: the overlays come last so they cover everything else. The
     * result panel replaces the section header and grid in RESULT.
     */
    @Override
    protected void drawContent(class_332 g) {
        // Layout comes first because tickState, the draw calls and later clicks all read the
        // positions it computes.
        layout();
        // State changes happen here before drawing, so a roll that ends in this frame is drawn as
        // a result in the same frame.
        tickState();

        drawTitle(g);
        drawAnimToggle(g);
        drawStage(g);
        if (state == State.RESULT) {
            drawResultPanel(g);
        } else {
            drawSectionHeader(g);
            drawTiles(g);
        }
        drawBottomBar(g);
        drawEffects(g);

        // The chance window is drawn before the item view, so if both flags are set the item view
        // ends up on top.
        if (showInspect) drawInspect(g);
        if (viewIndex != -2) drawItemView(g);
    }

    // ----------------------------------------------------------------- состояние

    private void tickState() {
        // Advances the state machine from time alone: timeout of the wait, start of a parked roll
        // and end of the current roll. At most one step per branch runs each call, in that order.
        long now = System.nanoTime();
        // Сервер не ответил — сбрасываем ожидание.
        if (state == State.WAITING && (now - waitStartNanos) / 1e9f > WAIT_TIMEOUT_SECONDS) {
            // After the timeout a late reply no longer finds WAITING, so onServerRoll passes it to
            // handleRollWithoutScreen, which claims it and writes chat.
            state = State.IDLE;
            unlockAnim = false;
            pendingReady = false;
            showError(Gfx.tr("mitezo.err.timeout"));
        }
        // A reply parked during the unlock animation starts its roll on the first frame after the
        // animation completes.
        if (state == State.WAITING && pendingReady && unlockProgress() >= 1f) beginRoll(pendingDropIndex);
        // Roll finished, either by time or by the skip button's backdated start.
        if (state == State.ROLLING && rollProgress() >= 1f) finishRoll();
    }

    /**
     * Picks the duration that matches the animation chosen at open time.
     */
    private float unlockDuration() {
        return unlockWithKey ? UNLOCK_KEY_SECONDS : UNLOCK_NOKEY_SECONDS;
    }

    /**
     * Fraction of the unlock animation done, from 0 up to a clamped 1; it also decides when a
     * parked reply may roll.
     */
    private float unlockProgress() {
        return Math.min(1f, (System.nanoTime() - unlockStartNanos) / 1e9f / unlockDuration());
    }

    /** Доля прошедшего времени прокрутки, 0..1. */
    private float rollProgress() {
        // Clamped to 1 so finishRoll fires once the time is up and drawStrip eases no further.
        return Math.min(1f, (System.nanoTime() - rollStartNanos) / 1e9f / ROLL_SECONDS);
    }

    // ----------------------------------------------------------------- заголовок

    private void drawTitle(class_332 g) {
        // Draws the title, the centred "prefix + case name" line and a status line that shows the
        // error, a hint or the current state.
        float cx = vw / 2f;
        Gfx.textCenteredShadow(g, field_22793, Gfx.tr("mitezo.ui.unlock_title"),
                cx, titleY, 0xFFE8EBEF, 1.5f);

        String prefix = Gfx.tr("mitezo.ui.unlock_prefix") + " ";
        String name = Gfx.tr(def.nameKey());
        float pw = Gfx.width(field_22793, prefix, 1f);
        float nw = Gfx.width(field_22793, name, 1f);
        // Prefix and name are measured separately so the pair is centred as one line while keeping
        // two colours.
        float x = cx - (pw + nw) / 2f;
        float y = titleY + 17;
        Gfx.text(g, field_22793, prefix, x, y, 0xFFA9B3BF, 1f);
        Gfx.textShadow(g, field_22793, name, x + pw, y, 0xFFFFFFFF, 1f);

        // Вторая строка: либо подсказка, либо статус/ошибка.
        String line;
        int color = 0xFF97A1AD;
        boolean showInfoIcon = false;
        // A fresh error wins over the state text; once errorUntilNanos passes the normal line
        // comes back, even though errorText is not cleared.
        if (errorText != null && System.nanoTime() < errorUntilNanos) {
            line = errorText;
            color = 0xFFFF6B6B;
        } else {
            line = switch (state) {
                case IDLE -> { showInfoIcon = true; yield Gfx.tr("mitezo.ui.info_line"); }
                case WAITING -> Gfx.tr("mitezo.ui.waiting");
                case ROLLING -> Gfx.tr("mitezo.ui.rolling");
                default -> "";
            };
        }
        // RESULT maps to an empty line, so nothing is drawn there.
        if (!line.isEmpty()) {
            float lw = Gfx.width(field_22793, line, 0.9f);
            // The 14 px for the info icon is added before centring, so icon and text together stay
            // centred.
            float total = lw + (showInfoIcon ? 14 : 0);
            float lx = cx - total / 2f;
            float ly = titleY + 30;
            if (showInfoIcon) {
                // Иконка ⓘ перед подсказкой.
                Gfx.infoIcon(g, field_22793, Math.round(lx + 5), Math.round(ly + 4), false);
                lx += 14;
            }
            Gfx.text(g, field_22793, line, lx, ly, color, 0.9f);
        }
    }

    // ----------------------------------------------------------------- сцена

    private void drawStage(class_332 g) {
        // До прокрутки — короб, во время прокрутки и после — лента.
        if (state == State.ROLLING || state == State.RESULT) {
            // Before the server's reply the crate is shown; once a roll starts the strip replaces
            // it, and it stays after the roll ends.
            drawStrip(g);
        } else {
            drawCrateStage(g);
        }
    }

    /** Короб кейса посреди пустой сцены — «что открываем». */
    private void drawCrateStage(class_332 g) {
        // Crate on a faint gradient plate 220 px wide; during WAITING with animations on, the
        // unlock animation is drawn instead of the static crate.
        int cx = vw / 2;
        // Лёгкая подложка под коробом.
        g.method_25296(cx - 110, stageY, cx + 110, stageY + stageH,
                0x00FFFFFF, 0x16FFFFFF);
        g.method_25294(cx - 110, stageY + stageH - 1, cx + 110, stageY + stageH,
                0x22FFFFFF);

        // The crate is 10 px shorter than the stage, and its width comes from CaseIcon for that
        // height.
        int crateH = stageH - 10;
        // Width follows from the height through CaseIcon.widthFor.
        int crateW = CaseIcon.widthFor(def, crateH);
        // Во время ожидания — анимация отпирания.
        if (state == State.WAITING && unlockAnim) {
            drawUnlockAnimation(g, cx, crateW, crateH);
            return;
        }
        // Static crate: IDLE, or WAITING with animations off.
        CaseIcon.draw(g, cx - crateW / 2, stageY + 4, crateW, crateH, def);
    }

    /**
     * Smoothstep on a clamped t, so eased phases start and stop without a jump, e.g. t = 0.5 gives
     * 0.5 and t = 0.25 gives 0.15625.
     */
    private static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t); // smoothstep
    }

    // ---------------------------------------------------------------- отпирание

    /** 0..1 → 0..1 внутри отрезка [a, b], с зажимом. */
    private static float seg(float t, float a, float b) {
        // Maps t inside [a, b] to 0..1 and clamps outside, e.g. seg(0.45, 0.35, 0.55) = 0.5; it
        // needs b greater than a.
        return Math.max(0f, Math.min(1f, (t - a) / (b - a)));
    }

    /**
     * Анимация отпирания: ключ влетает, входит в замок, проворачивается,
     * крышка открывается. Без ключа — короб вздрагивает и открывается крышка.
     */
    private void drawUnlockAnimation(class_332 g, int cx, int crateW, int crateH) {
        // Phase timeline as fractions of the duration. With a key: flight 0 to 0.35, insert 0.35
        // to 0.55, turn 0.55 to 0.7, lid 0.7 to 1. Without a key: a short shake, then the lid from
        // 0.15 to 0.85.
        float t = unlockProgress();
        int cy = stageY + 4;
        int x = cx - crateW / 2;
        float keyIn = 0f, keyFly = 0f, keyTurn = 0f, lid, shake = 0f;
        if (unlockWithKey) {
            // Each key phase is smoothstepped on its own segment, so every motion eases in and out
            // on its own.
            keyFly = ease(seg(t, 0f, 0.35f));
            keyIn = ease(seg(t, 0.35f, 0.55f));
            keyTurn = ease(seg(t, 0.55f, 0.7f));
            lid = ease(seg(t, 0.7f, 1f));
            // Shake rises over the turn and dies out between 0.7 and 0.78, just as the lid starts
            // to lift.
            shake = seg(t, 0.55f, 0.7f) * (1f - seg(t, 0.7f, 0.78f));
        } else {
            // Without a key the crate shakes in the first 0.15, fades the shake by 0.25, and the
            // lid opens from 0.15 to 0.85.
            lid = ease(seg(t, 0.15f, 0.85f));
            shake = seg(t, 0f, 0.15f) * (1f - seg(t, 0.15f, 0.25f));
        }
        // Horizontal shake of at most 1.6 px before rounding, so at most ±2 px; sin(t * 90) runs
        // in radians, giving many swings over the animation.
        int dx = (int) Math.round(Math.sin(t * 90) * 1.6 * shake); // дрожание короба
        CaseIcon.draw(g, x + dx, cy, crateW, crateH, def, lid);
        playUnlockSounds(t);

        // Ключ рисуем, пока крышка почти закрыта.
        if (unlockWithKey && lid < 0.2f && !CaseIcon.custom(def)) {
            // The lock position is derived from the crate box so it stays on the front face at any
            // crate size, e.g. crateW 60 gives depth 10 and front width 50.
            int depth = Math.max(4, crateW * 17 / 100);
            int fw = crateW - depth;
            int topH = Math.max(4, crateH * 27 / 100);
            // Замочная скважина — на передней грани короба.
            int lockX = x + dx + fw * 16 / 100 + 2;
            // Keyhole height: below the top band plus a ninth of the rest plus 4 px.
            int lockY = cy + topH + Math.max(2, (crateH - topH) / 9) + 4;
            // Ключ летит сверху слева в замочную скважину.
            float startX = lockX - 46, startY = lockY - 30;
            // The key moves in a straight line from 46 px left and 30 px above the keyhole to the
            // keyhole, following keyFly.
            float kx = startX + (lockX - startX) * keyFly;
            float ky = startY + (lockY - startY) * keyFly;
            kx += keyIn * 10; // «щёлк» — чуть глубже в скважину
            // The turn goes to 90 degrees; it is shown by squashing the key vertically with
            // cos(rot), not by rotating it.
            float rot = keyTurn * 90f;
            g.method_51448().pushMatrix();
            g.method_51448().translate(kx, ky);
            // At 90 degrees the cosine is 0, so the squash is clamped to 0.15 to keep a thin key
            // visible.
            float squish = (float) Math.abs(Math.cos(Math.toRadians(rot)));
            g.method_51448().scale(1f, Math.max(0.15f, squish));
            // Applied after the translate, so the key grows 1.3 times around the keyhole point.
            g.method_51448().scale(1.3f);
            Gfx.key(g, 0, 0, 0xE8C765);
            g.method_51448().popMatrix();
        }
    }

    /** Звуки отпирания — по этапам анимации. */
    private void playUnlockSounds(float t) {
        // Sound flags are cleared at the very start of the animation, and by startOpen, whose first
        // frame may already be past it, so each open plays each sound once.
        if (t <= 0.001f) soundFly = soundIn = soundTurn = soundLid = false;
        // Each threshold matches the start of an animation phase; the flags keep one sound per
        // phase.
        if (unlockWithKey) {
            // With a key: click when it enters the lock, a higher click when it turns, then the
            // chest sound as the lid starts.
            if (!soundIn && t >= 0.35f) { soundIn = true; Sounds.click(0.7f); }
            if (!soundTurn && t >= 0.55f) { soundTurn = true; Sounds.click(1.5f); }
            if (!soundLid && t >= 0.7f) { soundLid = true; Sounds.chestOpen(); }
        } else if (!soundLid && t >= 0.15f) {
            soundLid = true;
            Sounds.click(1.5f);
            Sounds.chestOpen();
        }
    }

    /**
     * Draws the strip for ROLLING and RESULT: the band, the visible cells with sub-pixel scroll,
     * the winner glow in RESULT, darkened edges and the gold centre marker.
     */
    private void drawStrip(class_332 g) {
        int y = stageY;
        int h = stageH;

        // Тёмная лента во всю ширину сцены
        g.method_25294(0, y, vw, y + h, 0xFF14171C);
        g.method_25294(0, y, vw, y + 1, 0xFF3A414B);
        g.method_25294(0, y + h - 1, vw, y + h, 0xFF3A414B);

        float markerPos;
        // In RESULT the strip stays at the final marker, so the winner remains under the centre
        // marker.
        if (state == State.RESULT) {
            markerPos = markerEnd;
        } else {
            float t = rollProgress();
            // Ease-out 1 - (1 - t)^3.6: fast at first, a long slow stop; at t = 0.5 the marker has
            // already covered about 92% of the way.
            float eased = 1f - (float) Math.pow(1f - t, 3.6); // долгое торможение
            markerPos = markerStart + (markerEnd - markerStart) * eased;

            // floorDiv keeps cell numbering right for negative positions; a tick plays each time
            // the marker enters a new cell.
            int cell = Math.floorDiv((int) markerPos, STEP);
            if (cell != lastTickCell) {
                // The first frame only records the cell, so no tick plays at the very start of the
                // roll.
                if (lastTickCell != Integer.MIN_VALUE) {
                    Sounds.tick(0.9f + 0.5f * (1f - t)); // к концу тики ниже
                }
                lastTickCell = cell;
            }
        }

        // Scroll is the strip coordinate at the screen's left edge; the marker sits at vw / 2, so
        // markerPos lines up with the centre.
        float scroll = markerPos - vw / 2f;
        int scrollI = (int) Math.floor(scroll);
        float frac = scroll - scrollI;
        // Only cells intersecting the visible window, one extra on each side, are drawn, clamped
        // to the strip's bounds.
        int first = Math.max(0, Math.floorDiv(scrollI, STEP) - 1);
        int last = Math.min(strip.length - 1, Math.floorDiv(scrollI + vw, STEP) + 1);

        boolean result = state == State.RESULT;
        g.method_51448().pushMatrix();
        // Cells are placed at whole pixels relative to scrollI and the fractional remainder is
        // applied as a translate, so slow scrolling moves smoothly.
        g.method_51448().translate(-frac, 0f);
        if (result) {
            // Подсветка выигрышной ячейки свечением по периметру
            int wx = winnerPos * STEP - scrollI;
            int rc = Gfx.rarityColor(def.drop(winnerIndex).rarity());
            // Five stacked, widening semi-transparent rects build up a soft glow that is strongest
            // near the cell.
            for (int k = 5; k >= 1; k--) {
                g.method_25294(wx - k * 2, y + 4 - k * 2, wx + CELL_W + k * 2, y + h - 4 + k * 2,
                        Gfx.withAlpha(rc, 20));
            }
        }
        for (int i = first; i <= last; i++) {
            int cx = i * STEP - scrollI;
            // In RESULT every cell except the winner is dimmed.
            drawCell(g, cx, y + 4, CELL_W, h - 8, strip[i], result && i != winnerPos);
        }
        if (result) {
            int wx = winnerPos * STEP - scrollI;
            int rc = Gfx.rarityColor(def.drop(winnerIndex).rarity());
            // Two outline rings in the rarity colour, the outer one semi-transparent, drawn over
            // the winner after the cells.
            g.method_73198(wx - 1, y + 3, CELL_W + 2, h - 6, rc);
            g.method_73198(wx - 2, y + 2, CELL_W + 4, h - 4, Gfx.withAlpha(rc, 0x88));
        }
        g.method_51448().popMatrix();

        // Затемняем края ленты
        int edge = 48;
        // Twelve 4 px bands per side, darkest at the edge, fade the strip into the background.
        for (int i = 0; i < 12; i++) {
            // Alpha runs from 168 at the outer band down to 14 at the inner band.
            int a = (12 - i) * 14;
            int color = a << 24 | 0x0C0F13;
            g.method_25294(i * (edge / 12), y + 1, i * (edge / 12) + edge / 12, y + h - 1, color);
            g.method_25294(vw - (i + 1) * (edge / 12), y + 1, vw - i * (edge / 12), y + h - 1, color);
        }

        // Маркер по центру — как стрелка над рулеткой
        int markerX = vw / 2;
        int gold = 0xFFFFC133;
        g.method_25294(markerX - 1, y - 2, markerX + 1, y + h + 2, gold);
        // Two triangles built from rows 11, 9, … 1 px wide, above and below the strip, both
        // pointing at the marker line.
        for (int r = 0; r < 6; r++) {
            g.method_25294(markerX - (5 - r), y - 8 + r, markerX + (5 - r) + 1, y - 7 + r, gold);
            g.method_25294(markerX - (5 - r), y + h + 7 - r, markerX + (5 - r) + 1, y + h + 8 - r, gold);
        }
    }

    /**
     * Draws one strip cell: card, rarity tint and bar, a scaled icon, a count label for stacks
     * above 1, up to two name lines, and an optional dim overlay.
     */
    private void drawCell(class_332 g, int x, int y, int w, int h, int dropIndex, boolean dim) {
        Drop d = def.drop(dropIndex);
        int rc = Gfx.rarityColor(d.rarity());

        // Карточка ячейки
        g.method_25296(x, y, x + w, y + h, 0xFF3B414A, 0xFF23272E);
        g.method_25296(x, y + h / 2, x + w, y + h,
                Gfx.withAlpha(rc, 0), Gfx.withAlpha(rc, 0x78));

        Gfx.rarityBar(g, x, y + h - 3, x + w, y + h, d.rarity());

        // Icon scale from the card size, e.g. w 60 and h 72 give min(50, 46) / 16 = 2.875.
        float sc = Math.min(w - 10, h - 26) / 16f;
        Gfx.item(g, stack(dropIndex), x + (w - 16 * sc) / 2f, y + 4, sc);
        if (d.count() > 1) {
            String c = "x" + d.count();
            Gfx.textRight(g, field_22793, c, x + w - 3, y + 3, 0xFFFFFFFF, 0.75f);
        }

        // Names are wrapped to two half-scale lines with 3 px padding on each side.
        List<String> lines = wrap(name(dropIndex), 0.5f, w - 6, 2);
        // Lines are placed bottom-up, so one or two lines both end just above the rarity bar.
        float ty = y + h - 7 - lines.size() * 5;
        for (String line : lines) {
            Gfx.textCentered(g, field_22793, line, x + w / 2f, ty, 0xFFE6E9ED, 0.5f);
            ty += 5;
        }
        // Drawn last so the dim covers icon and text too.
        if (dim) g.method_25294(x, y, x + w, y + h, 0xAA0F1216);
    }

    // ----------------------------------------------------------------- вещи

    private void drawSectionHeader(class_332 g) {
        // Draws the "contains" caption, a scroll hint when rows overflow, and the right-aligned
        // inspect link whose rectangle the click handler uses.
        String contains = Gfx.tr("mitezo.ui.contains");
        // The hint shows only when there is something to scroll, matching the wheel handler's
        // condition.
        if (totalRows > visibleRows) contains += "  " + Gfx.tr("mitezo.ui.scroll_hint");
        Gfx.text(g, field_22793, contains, contentX, secY + 1, 0xFFB1BAC5, 0.85f);
        // Кнопка осмотра шансов — справа в строке заголовка.
        String label = Gfx.tr("mitezo.ui.inspect").toUpperCase(Locale.ROOT);
        float w = Gfx.width(field_22793, label, 0.85f);
        int x = Math.round(contentX + contentW - w);
        boolean hover = hov(x - 3, secY - 2, Math.round(w) + 6, 13);
        Gfx.text(g, field_22793, label, x, secY + 1, hover ? 0xFFFFFFFF : 0xFFB1BAC5, 0.85f);
        // The link rectangle is 3 px wider on each side than the text and 13 px tall, giving a
        // larger click target.
        inspectRect[0] = x - 3;
        inspectRect[1] = secY - 2;
        inspectRect[2] = Math.round(w) + 6;
        inspectRect[3] = 13;
        g.method_25294(contentX, secY + 11, contentX + contentW, secY + 12, 0xFF313944);
    }

    /**
     * Draws the grid clipped to the grid box, skips rows fully outside, dims tiles during an open,
     * and adds a scroll bar when there is something to scroll.
     */
    private void drawTiles(class_332 g) {
        boolean dimTiles = state == State.ROLLING || state == State.WAITING;
        // Обрезаем по области плиток — скроллинг не лезет на полосу
        g.method_44379(contentX, gridY, contentX + contentW, gridY + gridH);
        // Uses the same column, row and tileY0 maths as tileAt, which keeps drawn tiles and hit
        // areas in line.
        for (int i = 0; i < visibleTiles; i++) {
            int col = i % perRow;
            int row = i / perRow;
            int x = contentX + col * (tileW + TILE_GAP);
            int y = tileY0(row);
            // Rows fully above or below the grid are skipped; partly visible rows are drawn and
            // cut by the clip.
            if (y + TILE_H < gridY || y > gridY + gridH) continue;
            int idx = tiles.get(i);
            // Hover and tooltip need the whole tile inside the grid, so half-hidden tiles do not
            // highlight.
            boolean hover = hov(x, y, tileW, TILE_H) && y >= gridY && y + TILE_H <= gridY + gridH;
            if (idx >= 0) {
                drawTile(g, x, y, idx, hover);
                if (hover) g.method_51446(field_22793, stack(idx), realMx, realMy);
            } else {
                drawSpecialTile(g, x, y, hover);
                if (hover) g.method_51438(field_22793, class_2561.method_43471("mitezo.ui.special_tooltip"), realMx, realMy);
            }
            // Во время открытия плитки затемнены
            if (dimTiles) g.method_25294(x, y, x + tileW, y + TILE_H, 0x66101317);
        }
        // The clip is removed before the scroll bar and anything drawn later.
        g.method_44380(); // Снять scissor
        // Тонкая полоса скролла — только когда есть что листать
        float maxScroll = maxScroll();
        // No bar when everything fits, which also keeps the division in thumbY safe.
        if (maxScroll > 0) {
            int barX = contentX + contentW - 3;
            g.method_25294(barX, gridY, barX + 3, gridY + gridH, 0x33FFFFFF);
            float fullH = totalRows * TILE_H + (totalRows - 1) * TILE_GAP;
            // Thumb height is proportional to the visible share, at least 10 px, e.g. 122 * 122 /
            // 206 ≈ 72.
            int thumbH = Math.max(10, Math.round(gridH * gridH / fullH));
            // The thumb moves across the free track in proportion to the scroll, e.g. at scroll 42
            // of 84 it starts 25 px below gridY.
            int thumbY = gridY + Math.round((gridH - thumbH) * (scrollOffset / maxScroll));
            g.method_25294(barX, thumbY, barX + 3, thumbY + thumbH, 0xAAFFFFFF);
        }
    }

    /**
     * Draws one grid tile: card, rarity bar, icon at 1.25 scale, count label above 1, and two
     * wrapped name lines; hover brightens the card and adds an outline.
     */
    private void drawTile(class_332 g, int x, int y, int idx, boolean hover) {
        Drop d = def.drop(idx);
        // Карточка; при наведении светлее.
        g.method_25296(x, y, x + tileW, y + TILE_ICON_H,
                hover ? 0xFF565E6A : 0xFF474E58,
                hover ? 0xFF383E47 : 0xFF2D323A);
        Gfx.rarityBar(g, x, y + TILE_ICON_H - 2, x + tileW, y + TILE_ICON_H, d.rarity());
        // At scale 1.25 the 16 px icon is 20 px wide, hence the (tileW - 20) / 2 centring.
        Gfx.item(g, stack(idx), x + (tileW - 20) / 2f, y + 2, 1.25f);
        if (d.count() > 1) {
            Gfx.textRight(g, field_22793, "x" + d.count(), x + tileW - 2, y + 2, 0xFFFFFFFF, 0.5f);
        }
        // Names wrap in the tile width minus 3 px; wrap squeezes any overflow into the last line
        // with an ellipsis.
        List<String> lines = wrap(name(idx), 0.5f, tileW - 3, 2);
        float ty = y + TILE_ICON_H + 2;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, x + 2, ty, 0xFFDDE2E8, 0.5f);
            ty += 5;
        }
        if (hover) {
            g.method_73198(x - 1, y - 1, tileW + 2, TILE_H + 2, 0x99FFFFFF);
        }
    }

    /** Плитка «Особая вещь» со знаком вопроса. */
    private void drawSpecialTile(class_332 g, int x, int y, boolean hover) {
        // Special tile in the gold rarity colour with a question mark; it shows no real drop, and
        // its tooltip is a fixed text.
        int gold = Rarity.SPECIAL.argb;
        g.method_25296(x, y, x + tileW, y + TILE_ICON_H,
                hover ? 0xFFF0C25A : 0xFFD9A93A,
                hover ? 0xFF9A7220 : 0xFF7E5C18);
        g.method_25294(x, y + TILE_ICON_H - 2, x + tileW, y + TILE_ICON_H, gold);
        int cx = x + tileW / 2;
        int cy = y + TILE_ICON_H / 2 - 1;
        Gfx.circle(g, cx, cy, 9, 0xFFF4D67B);
        Gfx.circle(g, cx, cy, 7, 0xFFC4922E);
        Gfx.textCenteredShadow(g, field_22793, "?", cx, cy - 4, 0xFFFFF3C4, 1f);
        // Same two-line wrap as normal tiles, using the translated special name.
        List<String> lines = wrap(Gfx.tr("mitezo.ui.special_name"), 0.5f, tileW - 3, 2);
        float ty = y + TILE_ICON_H + 2;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, x + 2, ty, 0xFFF1D387, 0.5f);
            ty += 5;
        }
        if (hover) {
            g.method_73198(x - 1, y - 1, tileW + 2, TILE_H + 2, 0x99FFFFFF);
        }
    }

    /**
     * Result panel in the area normally used by the section header and the grid: a large icon that
     * pops in, "you got", the drop's name, count, kind and rarity.
     */
    private void drawResultPanel(class_332 g) {
        Drop d = def.drop(winnerIndex);
        int rc = Gfx.rarityColor(d.rarity());
        float age = (System.nanoTime() - resultNanos) / 1e9f;

        // From secY to the bottom of the grid, e.g. 16 + 122 = 138 px in the example layout.
        int top = secY;
        int bottom = gridY + gridH;
        int ph = bottom - top;
        int cw = Math.min(contentW, 400);
        int cx = (vw - cw) / 2;

        g.method_25296(cx, top, cx + cw, bottom, 0xFF2B3139, 0xFF1C2026);
        Gfx.rarityBar(g, cx, top, cx + cw, top + 2, d.rarity());
        g.method_25296(cx, top + 2, cx + cw, top + 34, Gfx.withAlpha(rc, 0x44), Gfx.withAlpha(rc, 0));

        // Иконка крупно, с «хлопком» появления
        int plate = Math.min(ph - 16, 84);
        // The plate is at most 84 px and is centred vertically in the panel.
        int px = cx + 14;
        int py = top + (ph - plate) / 2;
        g.method_25294(px, py, px + plate, py + plate, 0xFF14171B);
        g.method_25296(px + 1, py + 1, px + plate - 1, py + plate - 1,
                Gfx.withAlpha(rc, 0), Gfx.withAlpha(rc, 0x60));
        g.method_73198(px, py, plate, plate, rc);

        // Pop progress over the first 0.45 s after the result.
        float t = Math.min(1f, age / 0.45f);
        // Scale starts at 0.55 and reaches 1 at the end; the sine term speeds up the middle, e.g.
        // progress 0.5 gives about 0.915.
        float pop = 0.55f + 0.45f * t + 0.14f * (float) Math.sin(t * Math.PI);
        // Icon fills the plate minus 12 px at full pop, e.g. a plate of 84 gives (84 - 12) / 16 =
        // 4.5.
        float sc = (plate - 12) / 16f * pop;
        Gfx.item(g, stack(winnerIndex), px + (plate - 16 * sc) / 2f, py + (plate - 16 * sc) / 2f, sc);

        // Текст
        int tx = px + plate + 14;
        // Text width runs from the right of the plate to 12 px before the panel edge.
        int maxW = cx + cw - 12 - tx;
        float ty = py + 2;
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.you_got").toUpperCase(Locale.ROOT),
                tx, ty, 0xFF9AA4B0, 0.85f);
        ty += 13;

        String name = name(winnerIndex);
        // The name shrinks from 1.6 down to 0.8 scale to fit maxW.
        float ns = Gfx.fitScale(field_22793, name, 1.6f, 0.8f, maxW);
        Gfx.textShadow(g, field_22793, name, tx, ty, Gfx.mix(rc, 0xFFFFFFFF, 0.35f), ns);
        // The next line moves by the scaled name height plus 7 px, so a shrunk name does not leave
        // a gap.
        ty += 8 * ns + 7;

        String info = "x" + d.count() + "  |  " + Gfx.tr(d.kind().langKey());
        Gfx.text(g, field_22793, info, tx, ty, 0xFFE3E7EC, 1f);
        ty += 14;
        // Плашка редкости под текстом
        g.method_25294(tx, (int) ty + 1, tx + 6, (int) ty + 7, rc);
        Gfx.text(g, field_22793, Gfx.tr(d.rarity().langKey()), tx + 10, ty, Gfx.mix(rc, 0xFFFFFFFF, 0.25f), 1f);
    }

    // ----------------------------------------------------------------- низ

    private void drawBottomBar(class_332 g) {
        // Bottom bar: key and opens info on the left; open, close and, during a roll, skip buttons
        // on the right. Their rectangles are stored for the click handler.
        int y = barY;
        g.method_25294(0, y, vw, vh, 0xB00A0C0F);
        g.method_25294(0, y, vw, y + 1, 0xFF2E3640);

        // Левый блок: ключ и сколько открытий доступно
        int bx = contentX;
        // Icon colour: green when an open is free or no key is needed, gold when keys exist, grey
        // otherwise.
        int freeLeft = ClientState.freeLeft(def);
        int keyColor = freeLeft > 0 || def.noKey ? 0x7FE38B
                : (ClientState.keys > 0 ? 0xE8C765 : 0x8A939E);
        Gfx.key(g, bx, y + barH / 2 - 4, keyColor);
        // The text follows the same priority: free opens first, then no-key cases, then keys and
        // owned cases.
        String keyText = freeLeft > 0
                ? Gfx.tr("mitezo.ui.free_left", freeLeft)
                : (def.noKey ? Gfx.tr("mitezo.ui.no_key_needed", ClientState.owned(def))
                : Gfx.tr("mitezo.ui.have_keys", ClientState.keys, ClientState.owned(def)));
        Gfx.text(g, field_22793, keyText, bx + 26, y + barH / 2 - 4, 0xFFA9B3BF, 0.9f);

        // Правый блок: открыть и закрыть
        int btnH = 18;
        int btnY = y + (barH - btnH) / 2;
        int closeW = 54;
        int unlockW = 116;

        // Close sits flush with the right edge of the content; unlock sits 6 px to its left.
        closeRect[0] = contentX + contentW - closeW;
        closeRect[1] = btnY;
        closeRect[2] = closeW;
        closeRect[3] = btnH;

        unlockRect[0] = closeRect[0] - 6 - unlockW;
        unlockRect[1] = btnY;
        unlockRect[2] = unlockW;
        unlockRect[3] = btnH;

        // The button looks enabled only when a new open can start now, matching the click and key
        // handlers.
        boolean canOpen = (state == State.IDLE || state == State.RESULT) && ClientState.canOpen(def);
        String unlockLabel = switch (state) {
            case IDLE -> Gfx.tr("mitezo.ui.unlock");
            case WAITING -> Gfx.tr("mitezo.ui.waiting_short");
            case ROLLING -> Gfx.tr("mitezo.ui.rolling_short");
            case RESULT -> Gfx.tr("mitezo.ui.open_again");
        };
        // Hover is shown only on an enabled button.
        drawGreenButton(g, unlockRect[0], unlockRect[1], unlockW, btnH, unlockLabel.toUpperCase(Locale.ROOT),
                canOpen, canOpen && hov(unlockRect[0], unlockRect[1], unlockW, btnH));
        drawTextButton(g, closeRect[0], closeRect[1], closeW, btnH, Gfx.tr("mitezo.ui.close").toUpperCase(Locale.ROOT),
                hov(closeRect[0], closeRect[1], closeW, btnH));

        // Skip exists only while rolling and sits 6 px left of the unlock button.
        if (state == State.ROLLING) {
            int skipW = 74;
            skipRect[0] = unlockRect[0] - 6 - skipW;
            skipRect[1] = btnY;
            skipRect[2] = skipW;
            skipRect[3] = btnH;
            drawTextButton(g, skipRect[0], skipRect[1], skipW, btnH, Gfx.tr("mitezo.ui.skip").toUpperCase(Locale.ROOT),
                    hov(skipRect[0], skipRect[1], skipW, btnH));
        } else {
            // A zero size clears the old skip rectangle when the roll ends.
            skipRect[2] = skipRect[3] = 0;
        }
    }

    // ----------------------------------------------------------------- эффекты

    private void spawnConfetti(int count, Rarity rarity) {
        // The base rarity colour appears twice, so about a third of the confetti takes it, with
        // white, gold, the second colour and a lighter shade mixed in.
        int[] palette = {
                rarity.argb, rarity.argb2, rarity.argb,
                0xFFFFFFFF, 0xFFFFD35A, Gfx.shade(rarity.argb, 1.3f)
        };
        // Particles spawn in a 60 px wide band at the centre of the stage.
        for (int i = 0; i < count; i++) {
            Particle p = new Particle();
            p.x = vw / 2f + (rng.nextFloat() - 0.5f) * 60f;
            p.y = stageY + stageH / 2f;
            // Launch angle is straight up ±1.2 radians, so confetti bursts upward in a wide fan.
            double angle = -Math.PI / 2 + (rng.nextDouble() - 0.5) * 2.4;
            // Speed 120..350 px/s; gravity in drawEffects pulls the particles back down.
            float speed = 120f + rng.nextFloat() * 230f;
            p.vx = (float) Math.cos(angle) * speed;
            p.vy = (float) Math.sin(angle) * speed;
            // Lifetime 1.6..3.0 s.
            p.maxLife = 1.6f + rng.nextFloat() * 1.4f;
            p.life = p.maxLife;
            // Colour is forced opaque; the fade is applied later by drawEffects.
            p.color = palette[rng.nextInt(palette.length)] | 0xFF000000;
            p.size = 1 + rng.nextInt(3);
            particles.add(p);
        }
    }

    /**
     * Steps the confetti by the frame time, removes dead ones, and for a high rarity flashes the
     * whole screen briefly at the start of RESULT.
     */
    private void drawEffects(class_332 g) {
        float dt = frameDelta;
        // Iterates backwards so removing a particle does not skip the next one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.life -= dt;
            // Particles are removed when their life ends or when they fall 10 px below the screen.
            if (p.life <= 0 || p.y > vh + 10) {
                particles.remove(i);
                continue;
            }
            p.vy += 260f * dt; // гравитация
            // Horizontal drag of 60% per second, applied per frame, slows the spread.
            p.vx *= (1f - 0.6f * dt);
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            // Fully opaque until the last 0.6 s, then fades to 0, e.g. 0.3 s left gives alpha 127.
            int a = Gfx.clamp((int) (255f * Math.min(1f, p.life / 0.6f)));
            int px = Math.round(p.x);
            int py = Math.round(p.y);
            g.method_25294(px, py, px + p.size, py + p.size, Gfx.withAlpha(p.color, a));
        }

        // Вспышка при дропе высоких редкостей
        if (state == State.RESULT && winnerIndex >= 0) {
            Rarity r = def.drop(winnerIndex).rarity();
            // Compares by ordinal, so the flash plays for ARCANE and every rarity declared after
            // it.
            if (r.ordinal() >= Rarity.ARCANE.ordinal()) {
                float age = (System.nanoTime() - resultNanos) / 1e9f;
                if (age < 0.4f) {
                    // Alpha starts at 110 and falls to 0 over 0.4 s, e.g. 55 at 0.2 s.
                    int a = (int) (110f * (1f - age / 0.4f));
                    g.method_25294(-10, -10, vw + 10, vh + 10, Gfx.withAlpha(0xFFFFFFFF, a));
                }
            }
        }
    }

    // ----------------------------------------------------------------- шансы

    /** Окно шансов по редкостям. */
    private void drawInspect(class_332 g) {
        // Chance window: lists only rarities that have drops, each with its colour mark, item
        // count and chance to one decimal place.
        g.method_71048();
        g.method_25294(-10, -10, vw + 10, vh + 10, 0xCC000000);

        // Skipping rarities with no drops keeps the window free of 0% rows.
        List<Rarity> present = new ArrayList<>();
        for (Rarity r : Rarity.values()) {
            if (def.count(r) > 0) present.add(r);
        }
        int rowH = 20;
        int w = 250;
        // Height grows with the rows, e.g. 4 rarities give 46 + 80 + 16 = 142.
        int h = 46 + present.size() * rowH + 16;
        int x = (vw - w) / 2;
        int y = (vh - h) / 2;
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3B4450);
        g.method_25294(x, y, x + w, y + h, 0xFF1E232A);
        Gfx.textCenteredShadow(g, field_22793, Gfx.tr("mitezo.ui.inspect_title"), x + w / 2f, y + 9, 0xFFFFFFFF, 1.2f);
        Gfx.textCentered(g, field_22793, Gfx.tr(def.nameKey()), x + w / 2f, y + 24, 0xFF9AA4B0, 0.9f);

        int ry = y + 40;
        for (Rarity r : present) {
            g.method_25294(x + 10, ry, x + w - 10, ry + rowH - 2, 0xFF262C34);
            // Цветная метка редкости слева
            if (r.gradient()) {
                g.method_25296(x + 10, ry, x + 13, ry + rowH - 2, r.argb, r.argb2);
            } else {
                g.method_25294(x + 10, ry, x + 13, ry + rowH - 2, r.argb);
            }
            Gfx.text(g, field_22793, Gfx.tr(r.langKey()), x + 20, ry + 6, Gfx.mix(Gfx.rarityColor(r), 0xFFFFFFFF, 0.3f), 1f);
            Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.items_short", def.count(r)), x + 120, ry + 6, 0xFFB1BAC5, 0.9f);
            // Locale.ROOT keeps the decimal point the same in every client language.
            String pct = String.format(Locale.ROOT, "%.1f%%", def.chancePercent(r));
            Gfx.textRight(g, field_22793, pct, x + w - 16, ry + 6, 0xFFFFFFFF, 1f);
            ry += rowH;
        }
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.click_close"), x + w / 2f, y + h - 12, 0xFF6F7B89, 0.8f);
    }

    // ----------------------------------------------------------------- просмотр вещи

    /**
     * Окно осмотра вещи: крупная модель, зачарования и шанс выпадения.
     */
    private void drawItemView(class_332 g) {
        // Item view: a coloured frame, the kind and name header, a 3D model or a drawn spin,
        // enchantment lines, the drop chance, and a close box whose rectangle the click handler
        // uses.
        g.method_71048();
        g.method_25294(-10, -10, vw + 10, vh + 10, 0xD0000000);

        // -1 is the special tile, so d stays null and every later use of d is behind a special
        // check.
        boolean special = viewIndex == -1;
        Drop d = special ? null : def.drop(viewIndex);
        int rc = special ? Rarity.SPECIAL.argb : Gfx.rarityColor(d.rarity());
        double time = (System.nanoTime() - viewStartNanos) / 1e9;
        float dt = frameDelta;

        // Auto-spin runs only for blocks or when the drawn fallback is used; modelled flat items
        // sway in time instead.
        if (viewAuto && !viewDragging && (viewBlock || viewModel == null || ItemSpinRenderer.broken)) {
            viewYaw += 45f * dt; // авто-вращение вокруг вертикали
        }

        // Данные окна.
        List<class_2561> lines = new ArrayList<>();
        // The special view keeps the empty stack, since it has no drop.
        class_1799 stack = class_1799.field_8037;
        String title;
        if (special) {
            title = Gfx.tr("mitezo.ui.special_name");
        } else {
            stack = stack(viewIndex);
            title = d.explosion()
                    ? Gfx.tr("mitezo.chat.boom") : stack.method_7964().getString();
            // d.book() picks which enchantment component is read, so books list their enchantments
            // as well.
            var ench = stack.method_58694(d.book()
                    ? class_9334.field_49643 : class_9334.field_49633);
            if (ench != null && !ench.method_57543()) {
                for (var entry : ench.method_57539()) {
                    lines.add(enchantName(entry.getKey(), entry.getIntValue()));
                }
            }
        }
        // Ширина окна — не больше 290.
        int w = Math.min(vw - 24, 290);
        // The special view has no chance line.
        int chanceLine = special ? 0 : 1;
        // Height grows with the enchantment lines, e.g. two lines give 170 + 22 + 12 + 24 = 228.
        int h = 170 + lines.size() * 11 + chanceLine * 12 + 24;
        // Capped to the screen minus 12 px; the top is kept at least 6 px below the screen edge.
        h = Math.min(h, vh - 12);
        int x = (vw - w) / 2;
        // Centred vertically but never closer than 6 px to the top.
        int y = Math.max(6, (vh - h) / 2);

        // Рамка — градиентная у редкостей с градиентом.
        if (!special && d.rarity().gradient()) {
            // The gradient frame moves its phase through one cycle about every 2.9 s.
            float phase = (float) (time * 0.35 % 1.0);
            Gfx.hGradient(g, x - 1, y - 1, x + w + 1, y + h + 1,
                    d.rarity().argb, d.rarity().argb2, phase);
        } else {
            g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, Gfx.withAlpha(rc, 0xFF));
        }
        g.method_25296(x, y, x + w, y + h, 0xFF262C34, 0xFF14181D);
        g.method_25296(x, y, x + w, y + 46, Gfx.withAlpha(rc, 0x55), Gfx.withAlpha(rc, 0));

        // Заголовок: «тип - имя» и редкость под ним.
        String kind = special ? "" : Gfx.tr(d.kind().langKey());
        // Kind and name are joined with a dash; special entries show only the name.
        String head = kind.isEmpty() ? title : kind + " - " + title;
        // The header shrinks from 1.25 to 0.7 scale to fit the width minus 40 px.
        float hs = Gfx.fitScale(field_22793, head, 1.25f, 0.7f, w - 40);
        Gfx.textCenteredShadow(g, field_22793, head, x + w / 2f, y + 9, Gfx.mix(rc, 0xFFFFFFFF, 0.4f), hs);
        String rarityName = Gfx.tr(special ? Rarity.SPECIAL.langKey() : d.rarity().langKey());
        Gfx.textCentered(g, field_22793, rarityName, x + w / 2f, y + 9 + 8 * hs + 3,
                Gfx.mix(rc, 0xFFFFFFFF, 0.2f), 0.85f);

        // Сцена: свечение вокруг вещи и тень под ней.
        int stageTop = y + 34;
        // Fixed 112 px stage under the header; the enchantment and chance lines start just below
        // it.
        int stageH = 112;
        int scx = x + w / 2;
        int scy = stageTop + stageH / 2;
        // Six overlapping translucent circles, radius 27 to 52, build a soft rarity glow behind
        // the item.
        for (int k = 6; k >= 1; k--) {
            Gfx.circle(g, scx, scy, 22 + k * 5, Gfx.withAlpha(rc, 0x0D));
        }
        for (int k = 0; k < 6; k++) { // тень земли
            g.method_25294(scx - 46 + k * 4, scy + 44 + k, scx + 46 - k * 4, scy + 45 + k, 0x22000000);
        }

        // Сама вещь: 3D-модель, если есть, иначе рисованное вращение.
        boolean drawn = false;
        // The model path needs a real drop, a built render state and a working ItemSpinRenderer;
        // otherwise drawn stays false and the fallback runs.
        if (!special && viewModel != null && !ItemSpinRenderer.broken) {
            // Лёгкое покачивание вверх-вниз.
            int size = 100;
            // A 100 px box centred on the stage, lifted by VIEW_LIFT.
            int bx0 = scx - size / 2, by0 = scy - size / 2 - VIEW_LIFT;
            // The render state takes real pixels, so the virtual box is scaled by ui here.
            int rx0 = Math.round(bx0 * ui), ry0 = Math.round(by0 * ui);
            int rx1 = Math.round((bx0 + size) * ui), ry1 = Math.round((by0 + size) * ui);
            // The smaller side of the box sets the model scale, so it fits either way.
            float box = Math.min(rx1 - rx0, ry1 - ry0);
            float yaw, pitch;
            float scale;
            // Blocks use the stored yaw and pitch at 0.56 of the box; flat items sway on timers in
            // auto mode and fill 0.86 of the box.
            if (viewBlock) {
                yaw = viewYaw; pitch = viewPitch; scale = box * 0.56f;
            } else {
                // Плоские вещи не крутятся, а покачиваются из стороны в сторону.
                yaw = viewAuto ? (float) Math.sin(time * 1.3) * 26f : viewYaw;
                pitch = viewAuto ? 6f + (float) Math.sin(time * 0.9) * 4f : viewPitch;
                scale = box * 0.86f;
            }
            // The bob is ±1.5 virtual pixels, converted to real pixels before it is added to both
            // box edges.
            int bob = Math.round((float) Math.sin(time * 2.2) * 1.5f * ui);
            // The render state is handed off to the graphics context to draw; its pose comes only
            // from the values passed in here.
            g.field_59826.method_70922(new ItemSpinRenderState(
                    viewModel, yaw, pitch, rx0, ry0 + bob, rx1, ry1 + bob, scale));
            drawn = true;
        }
        // Fallback: a gold disc for the special entry, or the flat icon spun by width scaling.
        if (!drawn) {
            if (special) drawSpinningSpecial(g, scx, scy);
            else drawSpinningItem(g, stack, scx, scy, d);
        }

        // Text starts 6 px below the stage and moves down 11 px per enchantment line.
        int ty = stageTop + stageH + 6;
        // Зачарования вещи.
        if (!lines.isEmpty()) {
            for (class_2561 line : lines) {
                Gfx.textCentered(g, field_22793, line.getString(), x + w / 2f, ty, 0xFFB79CFF, 0.95f);
                ty += 11;
            }
        }
        if (!special) {
            // The tile stands for every entry equal to this drop, so the chance is their sum.
            double chance = 0;
            // Loops over every drop index so equal entries in different rarity ranges are all
            // counted.
            for (int i = 0; i < def.drops().size(); i++) {
                if (def.drop(i).equals(d)) chance += def.itemChancePercent(i);
            }
            // Two decimals here, against one in the per-rarity window, because the chance of a
            // single item is often small.
            String pct = String.format(Locale.ROOT, "%.2f%%", chance);
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.view_chance", pct),
                    x + w / 2f, ty + 1, 0xFF9AA4B0, 0.85f);
        }

        // Крестик и подсказка.
        int cs = 12;
        // A 12 px close box 4 px inside the top-right corner; the click handler reads this
        // rectangle.
        viewCloseRect[0] = x + w - cs - 4;
        viewCloseRect[1] = y + 4;
        viewCloseRect[2] = cs;
        viewCloseRect[3] = cs;
        // vmx and vmy are the cursor position in virtual pixels.
        boolean closeHover = inside(vmx, vmy, viewCloseRect[0], viewCloseRect[1], cs, cs);
        g.method_25294(viewCloseRect[0], viewCloseRect[1], viewCloseRect[0] + cs, viewCloseRect[1] + cs,
                closeHover ? 0xFF7A2F2F : 0x66000000);
        Gfx.textCentered(g, field_22793, "x", viewCloseRect[0] + cs / 2f, viewCloseRect[1] + 2, 0xFFFFFFFF, 1f);

        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.view_hint"),
                x + w / 2f, y + h - 11, 0xFF6F7B89, 0.75f);
    }

    // ----------------------------------------------------------------- переключатель анимации

    /** Кнопка в углу: включить или выключить анимацию открытия. */
    private void drawAnimToggle(class_332 g) {
        // Animation toggle in the top-right corner; it shows and accepts clicks only in IDLE and
        // RESULT, and writes animRect for the click handler.
        boolean on = ClientSettings.animations();
        String label = Gfx.tr(on ? "mitezo.anim.toggle_on" : "mitezo.anim.toggle_off");
        float sc = 0.8f;
        int w = Math.round(Gfx.width(field_22793, label, sc)) + 14;
        int h = 12;
        int x = vw - w - 8;
        int y = 6;
        // Greyed out during an open, since the unlock style is fixed when the open starts.
        boolean can = state == State.IDLE || state == State.RESULT;
        boolean hover = can && hov(x, y, w, h);
        g.method_25294(x, y, x + w, y + h, hover ? 0xFF39424E : 0xFF272E37);
        g.method_25294(x, y, x + 3, y + h, on ? 0xFF2E9B44 : 0xFF8A939E);
        Gfx.text(g, field_22793, label, x + 8, y + 2.5f, can ? 0xFFE3E7EC : 0xFF6F7B89, sc);
        animRect[0] = x;
        animRect[1] = y;
        animRect[2] = w;
        animRect[3] = h;
    }

    /**
     * Name shown for a drop: the stack's name, or for books the comma-joined enchantment names,
     * falling back to the stack's name when there are none.
     */
    private static String displayName(Drop d, class_1799 stack) {
        String base = stack.method_7964().getString();
        // Only books are renamed; every other drop keeps its stack name.
        if (!d.book()) return base;
        var ench = stack.method_58694(class_9334.field_49643);
        // A book without enchantments keeps its stack name instead of an empty string.
        if (ench == null || ench.method_57543()) return base;
        StringBuilder sb = new StringBuilder();
        // Each enchantment adds "name level" through enchantName, separated by ", ".
        for (var entry : ench.method_57539()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(enchantName(entry.getKey(), entry.getIntValue()).getString());
        }
        return sb.toString();
    }

    /**
     * Enchantment description copy, with a level suffix unless the level is 1 and method_8183 also
     * returns 1.
     */
    private static class_2561 enchantName(
            class_6880<class_1887> holder, int level) {
        class_2561 name = holder.comp_349().comp_2686().method_27661();
        // For example, level 3 gives "name III", while level 1 of an enchantment whose method_8183
        // returns 1 gets no suffix.
        if (level != 1 || holder.comp_349().method_8183() != 1) {
            name = name.method_27661().method_10852(class_2561.method_43470(" " + roman(level)));
        }
        return name;
    }

    /**
     * Roman numeral for 1..10; 0 gives an empty string, and any value outside 0..10 falls back to
     * decimal digits, e.g. 12 becomes "12".
     */
    private static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // The bounds check is what keeps negative and large levels from indexing past the table.
        return n >= 0 && n < r.length ? r[n] : Integer.toString(n);
    }

    /** Запасное вращение плоской иконки: ширина по косинусу, толщина слоями. */
    private void drawSpinningItem(class_332 g, class_1799 stack,
                                  int cx, int cy, Drop d) {
        // Fallback spin: the icon width follows cos(yaw), the side thickness is drawn as layers
        // following sin(yaw), and it bobs over time.
        float rad = (float) Math.toRadians(viewYaw);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float base = 5.2f; // масштаб иконки
        // Ширина меняется по косинусу → ощущение поворота в 3D.
        float sx = base * cos;
        // When the back faces the viewer (cos below 0) the icon is mirrored.
        boolean back = cos < 0;
        // Bob of ±2.2 px on the same timer as the model view.
        float bob = (float) Math.sin((System.nanoTime() - viewStartNanos) / 1e9 * 2.2) * 2.2f;

        // Тень под вещью — шире, когда вещь повёрнута лицом.
        int shadowW = (int) (26 + 18 * Math.abs(cos));
        // The shadow half-width runs from 26 px edge-on to 44 px face-on.
        g.method_25294(cx - shadowW, cy + 41, cx + shadowW, cy + 43, 0x33000000);

        // Толщина — слоями сбоку, у блоков толще.
        boolean block = d.kind() == ItemKind.BLOCK;
        // Blocks get more layers and up to 34 px of depth, flat items 9 px.
        int layers = block ? 10 : 5;
        // Depth follows |sin|, so it is largest at 90 degrees, when the face is edge-on.
        float depthPx = (block ? 34f : 9f) * Math.abs(sin);
        int edgeCol = block ? 0xFF6B5B45 : 0xFF3A414B;
        // Nearly face-on the layers would collapse onto the icon, so they are skipped.
        if (Math.abs(sin) > 0.04f) {
            for (int i = layers; i >= 1; i--) {
                // Layers stack on the side away from the turn; the farthest is drawn first so
                // nearer ones cover it.
                float off = (sin > 0 ? -depthPx : depthPx) * i / layers;
                // Shade runs from 0.65 on the farthest layer toward 1 on the nearest.
                float shade = 0.65f + 0.35f * (1f - i / (float) layers);
                int c = Gfx.shade(edgeCol, shade);
                g.method_25294(Math.round(cx - 8f * Math.abs(sx) + off), Math.round(cy - 8f * base + bob + 6),
                        Math.round(cx + 8f * Math.abs(sx) + off), Math.round(cy + 8f * base + bob - 6),
                        Gfx.withAlpha(c, 0xC0));
            }
        }

        // Иконка, сжатая по ширине; с обратной стороны — зеркально.
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx, cy - 8f * base + bob);
        // Scaling x by a negative amount mirrors the back face, while y keeps the full 5.2 scale.
        g.method_51448().scale(back ? -Math.abs(sx) : Math.abs(sx), base);
        // Shifts by half the 16 px icon after scaling, so the icon spins around its vertical
        // centre line.
        g.method_51448().translate(-8f, 0);
        g.method_51427(stack, 0, 0);
        g.method_51448().popMatrix();

        // Блик по верхнему краю, когда вещь смотрит на камеру.
        if (Math.abs(cos) > 0.6f) {
            // A highlight appears once |cos| passes 0.6 and reaches alpha 48 when face-on.
            int a = (int) (48 * (Math.abs(cos) - 0.6f) / 0.4f);
            g.method_25294(Math.round(cx - 8f * Math.abs(sx)), Math.round(cy - 8f * base + bob),
                    Math.round(cx + 8f * Math.abs(sx)), Math.round(cy - 8f * base + bob + 3),
                    Gfx.withAlpha(0xFFFFFFFF, a));
        }
    }

    /** Особая вещь — вращающийся золотой диск со знаком вопроса. */
    private void drawSpinningSpecial(class_332 g, int cx, int cy) {
        // Special fallback: a gold disc drawn row by row as an ellipse whose width follows
        // |cos(yaw)|, with a translucent outline and a large question mark.
        float rad = (float) Math.toRadians(viewYaw);
        float c = Math.abs((float) Math.cos(rad));
        int gold = Rarity.SPECIAL.argb;
        int r = 30;
        // The outline keeps at least 2 px of half-width, so the disc stays visible when edge-on.
        int hw = Math.max(2, Math.round(r * c));
        // Диск с вертикальным градиентом, сжатый по ширине.
        for (int dy = -r; dy <= r; dy++) {
            // Row half-width of the circle, scaled by c, e.g. dy 0 and c 0.5 give 15 px.
            int half = (int) Math.round(Math.sqrt(r * r - dy * dy) * c);
            int col = Gfx.mix(0xFFF4D67B, 0xFF9A7220, (dy + r) / (2f * r));
            g.method_25294(cx - half, cy + dy, cx + half + 1, cy + dy + 1, col);
        }
        // Semi-transparent gold outline around the disc's box.
        g.method_73198(cx - hw, cy - r, hw * 2, r * 2, Gfx.withAlpha(gold, 0x55));
        Gfx.textCenteredShadow(g, field_22793, "?", cx, cy - 8, 0xFFFFF3C4, 2.4f);
    }

    /**
     * Greedy word wrap at the given scale, then everything past maxLines is joined into the last
     * line, and every line is ellipsized to maxW. maxLines must be at least 1.
     */
    private List<String> wrap(String text, float scale, float maxW, int maxLines) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        for (String word : words) {
            // Tries adding the next word to the current line and keeps it if it still fits.
            String trial = cur.length() == 0 ? word : cur + " " + word;
            // A word is always accepted onto an empty line, even if it is too wide; ellipsize
            // shortens it later.
            if (Gfx.width(field_22793, trial, scale) <= maxW || cur.length() == 0) {
                cur = new StringBuilder(trial);
            } else {
                lines.add(cur.toString());
                cur = new StringBuilder(word);
            }
        }
        // Empty input leaves the buffer empty, so an empty list comes back.
        if (cur.length() > 0) lines.add(cur.toString());
        if (lines.size() > maxLines) {
            // Остаток целиком на последнюю строку — потом её ужмёт многоточием
            StringBuilder rest = new StringBuilder(lines.get(maxLines - 1));
            for (int i = maxLines; i < lines.size(); i++) rest.append(' ').append(lines.get(i));
            // Keeps the first maxLines - 1 lines, then adds the joined remainder.
            lines = new ArrayList<>(lines.subList(0, maxLines - 1));
            lines.add(rest.toString());
        }
        for (int i = 0; i < lines.size(); i++) {
            // Ellipsizing runs on every line, which cuts both the joined last line and any single
            // word that is too long.
            lines.set(i, Gfx.ellipsize(field_22793, lines.get(i), scale, maxW));
        }
        return lines;
    }
}

/*
 * Runs the client side of multi-player case battles: it browses open lobbies, shows a lobby room
 * where the owner sets rounds and mode and every member picks cases, then replays the server's
 * result as reels that advance together. Each frame drawContent draws the current View and
 * rebuilds the hits list, which method_25402 scans to route left and right clicks. Server replies
 * arrive through statically registered receivers that forward them to whichever LobbyScreen is
 * open. applyState moves between BROWSE and ROOM; applyResult builds Round data and switches to
 * PLAY, and drawPlay then moves on to DONE based on elapsed time. Requests leave through send, and
 * awaiting timestamps some of them so that a missing reply can be reported.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.Rarity;
import com.mitezo.client.ClientState;
import com.mitezo.econ.Prices;
import com.mitezo.net.LobbyPayload;
import com.mitezo.net.LobbyResultPayload;
import com.mitezo.net.LobbyStatePayload;
import com.mitezo.server.LobbyServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Lobby UI: a lobby browser, the room screen with case picking, and the
 * synchronized multi-player case playback.
 */
@Environment(EnvType.CLIENT)
public final class LobbyScreen extends BaseCaseScreen {
	/** fraction of a round spent spinning, the rest is the idle time at the next case. */
	private static final float SPIN_PART = 0.8f;

	/**
	 * Interval between LIST requests while the browser is shown: 1.5 s in nanoseconds, compared
	 * against differences of System.nanoTime.
	 */
	private static final long POLL_NANOS = 1_500_000_000L;
	/**
	 * Opaque ARGB colour of the marker line drawn across each reel.
	 */
	private static final int GOLD = 0xFFFFC133;

	/**
	 * Used only for visuals: filler cells of the reel strips, the landing index and the per-reel
	 * jitter. The drops themselves come from the result payload.
	 */
	private final java.util.Random rng = new java.util.Random();
	/**
	 * Clickable rectangles gathered while drawing the current frame. drawContent clears the list
	 * first, so clicks are matched against what was drawn last.
	 */
	private final List<Hit> hits = new ArrayList<>();

	/* cases the player may pick */
	private final List<CaseDef> eligible = new ArrayList<>();
	/**
	 * Case indices in the order they were chosen. The same index may appear several times, and add
	 * keeps the size at or below lobbyRounds.
	 */
	private final List<Integer> picked = new ArrayList<>();
	/* icon cache: building the drop stacks every frame would be wasteful */
	private final Map<Long, class_1799> stackCache = new HashMap<>();
	/**
	 * Both caches share stackCache's keys from key(def, drop), so a name or value is computed at
	 * most once per case and drop pair.
	 */
	private final Map<Long, String> nameCache = new HashMap<>();
	private final Map<Long, Long> valueCache = new HashMap<>();

	/* views */
	private View view = View.BROWSE;
	/* lobby snapshot */
	private int lobbyId = -1;
	/**
	 * Phase reported by the server. 0 draws the waiting room; any other value draws the case
	 * picker.
	 */
	private int phase = 0;
	/**
	 * Starts at 5, the lowest value the owner's "-" button still allows.
	 */
	private int lobbyRounds = 5;
	/**
	 * Mode 1 is shown as roulette (horizontal strips); every other value is shown as vertical
	 * columns.
	 */
	private int lobbyMode = 0;
	/**
	 * Current room members and the open-lobby list, both replaced as a whole on each applied
	 * state.
	 */
	private List<LobbyStatePayload.Member> members = List.of();
	private List<LobbyStatePayload.Entry> list = List.of();
	/**
	 * Time of the last LIST poll sent by drawBrowse.
	 */
	private long lastPoll = 0L;
	/* case-picker scroll */
	private float gridScroll = 0f;
	/**
	 * Written by drawPick on every frame and read by drawCard's hover test and by the scroll
	 * handler, so they describe the last drawn layout.
	 */
	private int gridMaxScroll = 0;
	private int gridX, gridY, gridW, gridH;
	/* status line */
	private String msg = null;
	/**
	 * The status line is shown for 3 s after msgNanos, in green when msgGood and in red otherwise.
	 */
	private boolean msgGood = false;
	private long msgNanos = 0L;
	/* playback */
	private final List<Round> rounds = new ArrayList<>();
	/**
	 * Playback snapshot from the result payload. names and totals are indexed by player, and
	 * winner and you are player indices into names.
	 */
	private List<String> names = List.of();
	private long[] totals = new long[0];
	private int winner = 0;
	private int you = 0;
	private int playMode = 0;
	/**
	 * Start of playback; every playback timing is measured from this value.
	 */
	private long startNanos = 0L;
	/** receivers are registered once; registration failures are ignored. */
	private static boolean receiversTried = false;
	/** set after a send, cleared when a state arrives; used to detect a missing reply */
	private long awaiting = 0L;

	/**
	 * Keeps only the cases GachaRotation.eligible accepts, makes sure the receivers exist, and
	 * asks for the lobby list at once, so the browser can fill before its first poll.
	 */
	public LobbyScreen() {
		super(class_2561.method_43471("mitezo.lobby.title"));
		for (CaseDef c : Cases.all()) {
			if (GachaRotation.eligible(c)) {
				eligible.add(c);
			}
		}
		ensureReceivers();
		send(LobbyPayload.of(LobbyPayload.LIST));
	}

	/**
	 * The static flag allows one attempt per loaded class. Each registration has its own try, so a
	 * failure in the first one does not skip the second.
	 */
	private static void ensureReceivers() {
		if (receiversTried) {
			return;
		}
		receiversTried = true;
		try {
			ClientPlayNetworking.registerGlobalReceiver(LobbyStatePayload.TYPE,
					(payload, context) -> onState(context.client(), payload));
		} catch (RuntimeException ignored) {
		}
		try {
			ClientPlayNetworking.registerGlobalReceiver(LobbyResultPayload.TYPE,
					(payload, context) -> onResult(context.client(), payload));
		} catch (RuntimeException ignored) {
		}
	}

	@Override
	protected boolean closeOnOpenKey() {
		return false;
	}

	/**
	 * Builds text from the key, the fallback and the arguments, and flattens it to a String at
	 * once so it can be passed straight to the Gfx drawing calls.
	 */
	private static String t(String key, String fallback, Object... args) {
		return class_2561.method_48322(key, fallback, args).getString();
	}

	private static void send(LobbyPayload p) {
		ClientPlayNetworking.send(p);
	}

	/**
	 * Returns an empty string when there is no player. Ownership and ready checks compare members
	 * by this name.
	 */
	private String myName() {
		class_310 mc = class_310.method_1551();
		return mc.field_1724 == null ? "" : mc.field_1724.method_5477().getString();
	}

	/**
	 * True when some member is both marked owner and carries this player's name.
	 */
	private boolean iAmOwner() {
		for (LobbyStatePayload.Member m : members) {
			if (m.owner() && m.name().equals(myName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a member with this player's name is marked ready; drawPick uses this to lock the
	 * picker.
	 */
	private boolean iAmReady() {
		for (LobbyStatePayload.Member m : members) {
			if (m.ready() && m.name().equals(myName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Overwrites any earlier message and restarts its 3 s display window.
	 */
	private void message(String text, boolean good) {
		this.msg = text;
		this.msgGood = good;
		this.msgNanos = System.nanoTime();
	}

	/* ----------------------------------------------------------- incoming data */

	public static void onState(class_310 mc, LobbyStatePayload p) {
		// The payload is applied only when a LobbyScreen is the open screen; otherwise it is
		// dropped.
		if (mc.field_1755 instanceof LobbyScreen s) {
			s.applyState(p);
		}
	}

	public static void onResult(class_310 mc, LobbyResultPayload p) {
		if (mc.field_1755 instanceof LobbyScreen s) {
			s.applyResult(p);
		}
	}

	/**
	 * Codes without a case of their own fall through to the battle error text.
	 */
	private String errText(int code) {
		return switch (code) {
			case LobbyStatePayload.ERR_BUSY -> t("mitezo.lobby.err_busy", "You are already in a lobby");
			case LobbyStatePayload.ERR_NOT_FOUND -> t("mitezo.lobby.err_notfound", "Lobby not found");
			case LobbyStatePayload.ERR_FULL -> t("mitezo.lobby.err_full", "Lobby is full");
			case LobbyStatePayload.ERR_MONEY -> t("mitezo.msg.no_money", "Not enough coins");
			case LobbyStatePayload.DISBANDED -> t("mitezo.lobby.disbanded", "Lobby was closed by the owner");
			case LobbyStatePayload.ERR_NEED_PLAYERS -> t("mitezo.lobby.err_need", "Need at least 2 players");
			default -> t("mitezo.battle.err_bad", "These cases can't be used in a battle");
		};
	}

	/**
	 * Applies a lobby snapshot, switching between BROWSE (negative id) and ROOM, and decides
	 * whether to keep the current picks.
	 */
	private void applyState(LobbyStatePayload p) {
		// Any arriving state counts as a reply, including one that is ignored below.
		awaiting = 0L;
		if (view == View.PLAY || view == View.DONE) {
			/* a lobby never touches a running fight */
			return;
		}
		// An id of -2 marks an error reply: only the message is shown, and the snapshot in use
		// stays as it was.
		if (p.lobbyId() == -2) {
			message(errText(p.code()), false);
			return;
		}
		// A disband notice shows its message and then still applies the rest of the snapshot.
		if (p.code() == LobbyStatePayload.DISBANDED) {
			message(errText(p.code()), false);
		}
		// The old phase and membership are captured before the fields are overwritten, so the
		// reset test below can compare old and new.
		int oldPhase = phase;
		boolean wasIn = this.lobbyId >= 0;
		lobbyId = p.lobbyId();
		members = p.members();
		list = p.list();
		// A negative id means the player is not in a lobby: back to the browser, with picks and
		// phase reset.
		if (lobbyId < 0) {
			view = View.BROWSE;
			picked.clear();
			phase = 0;
			return;
		}
		view = View.ROOM;
		phase = p.phase();
		lobbyRounds = p.rounds();
		lobbyMode = p.mode();
		// Picks are cleared when the player has just entered, when the room is waiting, or when
		// the phase changed. Updates within the same picking phase, such as another member
		// readying, keep them.
		if (!wasIn || phase == 0 || oldPhase != phase) {
			picked.clear();
			gridScroll = 0f;
		}
		/* never select more than allowed after the owner lowered the amount */
		while (picked.size() > lobbyRounds) {
			// Trims from the end, so with 7 picks and rounds lowered to 5, the two most recently
			// added go.
			picked.remove(picked.size() - 1);
		}
	}

	/**
	 * Turns the result into playback rounds. The arrays are player-major: entry pl * n + i belongs
	 * to player pl in round i, so with n = 5 player 1's round 3 sits at index 8.
	 */
	private void applyResult(LobbyResultPayload p) {
		int n = p.rounds();
		int pc = p.names().size();
		// A payload with fewer than two players, no rounds or array lengths that do not match is
		// ignored without any message.
		if (n <= 0 || pc < 2 || p.caseIds().length != pc * n
				|| p.drops().length != pc * n || p.totals().length != pc) {
			return;
		}
		// Rounds are built into a separate list, so an invalid case or drop found partway through
		// returns with the rounds shown and the view unchanged.
		List<Round> built = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			Round r = new Round();
			r.defs = new CaseDef[pc];
			r.drops = new int[pc];
			r.strips = new int[pc][];
			r.jit = new float[pc];
			// Landing index in the strip, shared by every player's reel in this round so that they
			// stop together: 28 to 32 for roulette, 18 to 21 for vertical.
			r.pos = p.mode() == 1 ? 28 + rng.nextInt(5) : 18 + rng.nextInt(4);
			for (int pl = 0; pl < pc; pl++) {
				int cid = p.caseIds()[pl * n + i];
				int drop = p.drops()[pl * n + i];
				// One bad case id or drop index discards the whole result.
				if (!Cases.isValid(cid)) {
					return;
				}
				CaseDef def = Cases.get(cid);
				if (drop < 0 || drop >= def.drops().size()) {
					return;
				}
				r.defs[pl] = def;
				r.drops[pl] = drop;
				r.strips[pl] = buildStrip(def, r.pos, drop);
				/* each reel lands a tiny bit off-center so they never look glued */
				r.jit[pl] = (rng.nextFloat() * 2f - 1f) * 0.32f;
			}
			built.add(r);
		}
		// Commit point, reached only after every round validated.
		rounds.clear();
		rounds.addAll(built);
		names = p.names();
		totals = p.totals();
		winner = p.winner();
		you = p.you();
		playMode = p.mode();
		startNanos = System.nanoTime();
		view = View.PLAY;
		// Local lobby state is dropped because the fight replaces the room; applyState ignores
		// states while PLAY or DONE is shown.
		lobbyId = -1;
		members = List.of();
		picked.clear();
		Sounds.click(1.4f);
	}

	/**
	 * Fills pos + 8 cells with def.rollIndex picks and then forces the winning drop at pos, so
	 * cells remain past the landing point. With pos 20 the strip has 28 cells and s[20] = win.
	 */
	private int[] buildStrip(CaseDef def, int pos, int win) {
		int[] s = new int[pos + 8];
		for (int i = 0; i < s.length; i++) {
			s[i] = def.rollIndex(rng);
		}
		s[pos] = win;
		return s;
	}

	/* --------------------------------------------------------------- item cache */

	private static long key(CaseDef def, int drop) {
		// Case index in the upper bits and drop index in the low 20 bits. Index 3 with drop 7
		// gives 3145735. Keys stay distinct while drop is between 0 and 1048575.
		return ((long) def.index << 20) | drop;
	}

	private class_1799 stack(CaseDef def, int drop) {
		// Stacks are created once per key and then reused on every frame.
		return stackCache.computeIfAbsent(key(def, drop), k -> def.drop(drop).newStack());
	}

	private String name(CaseDef def, int drop) {
		// The name comes from the cached stack, so it also creates the stack if needed.
		return nameCache.computeIfAbsent(key(def, drop),
				k -> stack(def, drop).method_7964().getString());
	}

	private long value(CaseDef def, int drop) {
		// When method_7960 is true for the stack the value is 0; otherwise Prices.stack decides
		// it.
		return valueCache.computeIfAbsent(key(def, drop), k -> {
			class_1799 s = stack(def, drop);
			return s.method_7960() ? 0L : Prices.stack(s);
		});
	}

	/* --------------------------------------------------------------------- ui */

	private void addHit(int x, int y, int w, int h, Runnable left, Runnable right) {
		// Hits are tested in the order they were added, so earlier-drawn areas take precedence.
		hits.add(new Hit(new int[]{x, y, w, h}, left, right));
	}

	private void button(class_332 g, int x, int y, int w, int h, String label,
						boolean enabled, Runnable action) {
		// Hover highlighting needs the button to be enabled. A disabled button still registers a
		// hit, but with a null action, so clicks on it are consumed without doing anything.
		drawGreenButton(g, x, y, w, h, label, enabled, enabled && inside(x, y, w, h));
		addHit(x, y, w, h, enabled ? action : null, null);
	}

	@Override
	protected void drawContent(class_332 g) {
		// Every branch below re-adds its hits, so only what is drawn in this frame is clickable.
		hits.clear();
		drawNav(g, -1);
		switch (view) {
			case BROWSE -> drawBrowse(g);
			case ROOM -> {
				if (phase == 0) {
					drawWaiting(g);
				} else {
					drawPick(g);
				}
			}
			case PLAY -> drawPlay(g);
			case DONE -> drawDone(g);
		}
		/* no mod on the server / dropped packet */
		if (awaiting != 0L && System.nanoTime() - awaiting > 3_000_000_000L) {
			// Fires once, 3 s after CREATE or JOIN set awaiting without a state arriving; clearing
			// it first stops the message from repeating.
			awaiting = 0L;
			message(t("mitezo.lobby.no_reply", "No reply from server (mod updated on server?)"), false);
		}
		// The status line is hidden during playback but still shown on the DONE screen.
		if (msg != null && System.nanoTime() - msgNanos < 3_000_000_000L && view != View.PLAY) {
			Gfx.textCentered(g, field_22793, msg, vw / 2f, vh - 12, msgGood ? 0xFF7FE38B : 0xFFFF6B6B, 0.85f);
		}
	}

	/**
	 * Any mode other than 1 is labelled vertical, matching how drawPlay picks its layout.
	 */
	private String modeName(int mode) {
		return mode == 1 ? t("mitezo.battle.mode_roulette", "ROULETTE") : t("mitezo.battle.mode_vertical", "VERTICAL");
	}

	/**
	 * Draws the lobby browser. It polls the list every 1.5 s while shown, and each row has a JOIN
	 * button that sends the lobby id.
	 */
	private void drawBrowse(class_332 g) {
		/* ~1.5 s polling */
		if (System.nanoTime() - lastPoll > POLL_NANOS) {
			lastPoll = System.nanoTime();
			send(LobbyPayload.of(LobbyPayload.LIST));
		}
		int top = 21;
		Gfx.textShadow(g, field_22793, t("mitezo.lobby.title", "Lobby"), 10, top, 0xFFFFFFFF, 1.2f);
		Gfx.text(g, field_22793, t("mitezo.lobby.sub", "Play CaseBattle against other players. Winner takes all items."), 10, top + 13,
				0xFF9AA4B0, 0.8f);

		// Width is capped at 420 and centred; the CREATE and BACK buttons share this row's edges.
		int w = Math.min(vw - 20, 420);
		int x = vw / 2 - w / 2;
		int y = top + 30;
		button(g, x, y, 130, 18, t("mitezo.lobby.create", "CREATE LOBBY"), true, () -> {
			Sounds.click(1.3f);
			awaiting = System.nanoTime();
			send(LobbyPayload.of(LobbyPayload.CREATE));
		});
		button(g, x + w - 90, y, 90, 18, t("mitezo.battle.close", "BACK"), true, this::method_25419);
		y += 28;
		if (list.isEmpty()) {
			Gfx.textCentered(g, field_22793, t("mitezo.lobby.empty", "No open lobbies. Create one!"), vw / 2f, y + 10, 0xFF7D8896, 0.9f);
			return;
		}
		for (LobbyStatePayload.Entry e : list) {
			// No scrolling here: rows that would cross the bottom margin are not drawn at all.
			if (y + 20 > vh - 16) {
				break;
			}
			g.method_25294(x, y, x + w, y + 20, Theme.panel(0xFF1A2027));
			g.method_73198(x, y, w, 20, 0xFF3B4450);
			Gfx.textShadow(g, field_22793, t("mitezo.lobby.of", "%s's lobby", e.owner()), x + 8, y + 4, 0xFFE8EBEF, 0.9f);
			Gfx.text(g, field_22793, e.players() + "/" + LobbyServer.MAX_PLAYERS + "  -  " + e.rounds() + " "
					+ t("mitezo.lobby.rounds_short", "rounds") + "  -  " + modeName(e.mode()), x + 8, y + 13, 0xFF9AA4B0, 0.65f);
			// The id is copied to a local so that each JOIN lambda captures its own row's lobby.
			int id = e.id();
			button(g, x + w - 70, y + 3, 64, 14, t("mitezo.lobby.join", "JOIN"), true, () -> {
				Sounds.click(1.3f);
				awaiting = System.nanoTime();
				send(LobbyPayload.of(LobbyPayload.JOIN, id));
			});
			y += 23;
		}
	}

	/**
	 * The box is sized for LobbyServer.MAX_PLAYERS rows whatever the member count. The owner row
	 * shows OWNER; with showReady, other rows show their ready state and a ready owner gets READY
	 * further left.
	 */
	private void drawMembers(class_332 g, int x, int y, int w, boolean showReady) {
		int h = LobbyServer.MAX_PLAYERS * 16 + 8;
		g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3B4450);
		g.method_25294(x, y, x + w, y + h, Theme.panel(0xFF1A2027));
		for (int i = 0; i < members.size(); i++) {
			LobbyStatePayload.Member m = members.get(i);
			int ry = y + 4 + i * 16;
			g.method_25294(x + 4, ry, x + w - 4, ry + 14, 0xFF272E37);
			Gfx.text(g, field_22793, m.name(), x + 8, ry + 4, m.name().equals(myName()) ? 0xFF7FE38B : 0xFFEFF2F6, 0.85f);
			if (m.owner()) {
				Gfx.textRight(g, field_22793, t("mitezo.lobby.owner", "OWNER"), x + w - 8, ry + 5, 0xFFE9D27A, 0.65f);
			} else if (showReady) {
				Gfx.textRight(g, field_22793, m.ready() ? "READY" : "...", x + w - 8, ry + 5, m.ready() ? 0xFF7FE38B : 0xFF7D8896, 0.65f);
			}
			if (m.owner() && showReady && m.ready()) {
				Gfx.textRight(g, field_22793, "READY", x + w - 50, ry + 5, 0xFF7FE38B, 0.65f);
			}
		}
	}

	/**
	 * Waiting room: members on the left, with the owner's controls for rounds, mode and start on
	 * the right; other members see the values as plain text.
	 */
	private void drawWaiting(class_332 g) {
		int top = 21;
		Gfx.textShadow(g, field_22793, t("mitezo.lobby.room", "Lobby #%s", lobbyId), 10, top, 0xFFFFFFFF, 1.2f);

		boolean owner = iAmOwner();
		int mw = Math.min(210, vw / 2 - 14);
		drawMembers(g, 10, top + 22, mw, false);

		int rx = 10 + mw + 14;
		int rw = Math.min(210, vw - rx - 10);
		int y = top + 22;
		Gfx.text(g, field_22793, t("mitezo.lobby.rounds", "Cases per player"), rx, y, 0xFFB8C2CC, 0.85f);
		y += 12;
		if (owner) {
			// r is a snapshot for the lambdas. The buttons stay inside 5..10: "-" is enabled only
			// above 5 and "+" only below 10.
			int r = lobbyRounds;
			button(g, rx, y, 18, 16, "-", r > 5,
					() -> send(LobbyPayload.of(LobbyPayload.SET_ROUNDS, r - 1)));
			Gfx.textCentered(g, field_22793, String.valueOf(r), rx + 18 + 22, y + 4, 0xFFFFFFFF, 1.1f);
			button(g, rx + 18 + 44, y, 18, 16, "+", r < 10,
					() -> send(LobbyPayload.of(LobbyPayload.SET_ROUNDS, r + 1)));
		} else {
			Gfx.textShadow(g, field_22793, String.valueOf(lobbyRounds), rx, y + 3, 0xFFFFFFFF, 1.1f);
		}
		y += 26;

		/* mode */
		int bw = (rw - 4) / 2;
		// Two mode toggles, 0 and 1. Only the owner gets hits for them, and clicking the mode
		// already selected sends nothing.
		for (int m = 0; m < 2; m++) {
			int mode = m;
			int bx = rx + m * (bw + 4);
			boolean sel = lobbyMode == m;
			boolean hover = owner && inside(bx, y, bw, 14);
			int bg = sel ? 0xFF2E9B44 : (hover ? 0xFF39424E : 0xFF272E37);
			g.method_25294(bx, y, bx + bw, y + 14, bg);
			g.method_25294(bx, y, bx + bw, y + 1, Gfx.shade(bg, 1.25f));
			g.method_25294(bx, y + 13, bx + bw, y + 14, Gfx.shade(bg, 0.7f));
			String label = modeName(m);
			float sc = Gfx.fitScale(field_22793, label, 0.8f, 0.5f, bw - 6);
			Gfx.textCentered(g, field_22793, label, bx + bw / 2f, y + (14 - 8 * sc) / 2f + 0.5f, sel ? 0xFFFFFFFF : 0xFFB8C2CC, sc);
			if (owner) {
				addHit(bx, y, bw, 14, () -> {
					if (lobbyMode != mode) {
						Sounds.click(1.2f);
						send(LobbyPayload.of(LobbyPayload.SET_MODE, mode));
					}
				}, null);
			}
		}
		y += 26;

		if (owner) {
			// START is enabled from 2 members, the same minimum named by the ERR_NEED_PLAYERS
			// text.
			boolean can = members.size() >= 2;
			button(g, rx, y, rw, 18, t("mitezo.lobby.start", "START"), can, () -> {
				Sounds.click(1.4f);
				send(LobbyPayload.of(LobbyPayload.START_PICK));
			});
			if (!can) {
				Gfx.text(g, field_22793, t("mitezo.lobby.waiting_players", "Waiting for players..."), rx, y + 23, 0xFF7D8896, 0.75f);
			}
		} else {
			Gfx.text(g, field_22793, t("mitezo.lobby.waiting_owner", "Waiting for the owner to start..."), rx, y + 5, 0xFF7D8896, 0.8f);
		}
		// LEAVE is anchored 40 px above the bottom, whoever is viewing.
		button(g, rx, vh - 40, rw, 16, t("mitezo.lobby.leave", "LEAVE"), true, () -> {
			Sounds.click(0.9f);
			send(LobbyPayload.of(LobbyPayload.LEAVE));
		});
	}

	/* ----------------------------------------------------------------- picking */

	private int selectedCost() {
		// Adds price plus KEY_PRICE (unless noKey) over every valid pick, in a long, then clamps
		// to Integer.MAX_VALUE. A noKey case at 100 and a keyed case at 250 cost 350 + KEY_PRICE.
		long total = 0;
		for (int idx : picked) {
			if (Cases.isValid(idx)) {
				CaseDef d = Cases.get(idx);
				total += d.price + (d.noKey ? 0 : Cases.KEY_PRICE);
			}
		}
		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	/**
	 * Picker phase: a scrolling grid of eligible cases, and a side panel with members, the current
	 * picks, the cost and the ready controls. Once the player is ready, picking is locked.
	 */
	private void drawPick(class_332 g) {
		int top = 21;
		boolean locked = iAmReady();
		Gfx.textShadow(g, field_22793, t("mitezo.lobby.pick_title", "Pick your cases"), 10, top, 0xFFFFFFFF, 1.2f);
		Gfx.text(g, field_22793, t("mitezo.lobby.pick_hint", "Pick exactly %s cases. Everyone picks their own. Left click adds, right click removes.", lobbyRounds), 10,
				top + 13, 0xFF9AA4B0, 0.8f);

		int panelW = Math.min(190, vw / 3);
		int panelX = vw - panelW - 8;
		/* --- case grid --- */
		gridX = 8;
		gridY = top + 26;
		// The grid takes the width left of the side panel and the height down to 18 px above the
		// bottom.
		gridW = panelX - 8 - gridX;
		gridH = vh - 18 - gridY;

		int cardW = 70;
		int cardH = 66;
		int gap = 4;
		// Whole columns that fit: gridW 300 gives 304 / 74 = 4. With 10 cases that is 3 rows of 70
		// px, so the scroll limit is 210 minus gridH, floored at 0.
		int cols = Math.max(1, (gridW + gap) / (cardW + gap));
		int rowsN = (eligible.size() + cols - 1) / cols;
		gridMaxScroll = Math.max(0, rowsN * (cardH + gap) - gridH);
		// Re-clamped every frame because a resize or a smaller grid can shrink gridMaxScroll below
		// the stored offset.
		gridScroll = Math.max(0, Math.min(gridScroll, gridMaxScroll));

		g.method_25294(gridX - 1, gridY - 1, gridX + gridW + 1, gridY + gridH + 1, 0xFF2A323D);
		g.method_25294(gridX, gridY, gridX + gridW, gridY + gridH, Theme.panel(0xFF12161C));
		// method_44379 and method_44380 bracket all card drawing with the grid's bounds.
		g.method_44379(gridX, gridY, gridX + gridW, gridY + gridH);
		for (int i = 0; i < eligible.size(); i++) {
			CaseDef def = eligible.get(i);
			int x = gridX + 2 + (i % cols) * (cardW + gap);
			int y = gridY + 2 + (i / cols) * (cardH + gap) - Math.round(gridScroll);
			// Cards wholly above or below the grid are skipped.
			if (y + cardH < gridY || y > gridY + gridH) {
				continue;
			}
			drawCard(g, def, x, y, cardW, cardH, locked);
			// The hit rectangle is cut to the visible part of the card, so a half-scrolled card
			// takes no clicks outside the grid.
			int cy0 = Math.max(y, gridY);
			int cy1 = Math.min(y + cardH, gridY + gridH);
			if (!locked && cy1 > cy0) {
				// Left click adds one more of this case; right click removes its most recent copy.
				addHit(x, cy0, cardW, cy1 - cy0, () -> add(def), () -> remove(def.index));
			}
		}
		g.method_44380();

		/* --- side panel: members, selection, cost, ready button --- */
		int py = gridY;
		int ph = gridH;
		g.method_25294(panelX - 1, py - 1, panelX + panelW + 1, py + ph + 1, 0xFF3B4450);
		g.method_25294(panelX, py, panelX + panelW, py + ph, Theme.panel(0xFF1A2027));

		/* member lines with ready state */
		for (int i = 0; i < members.size(); i++) {
			LobbyStatePayload.Member m = members.get(i);
			int ry = py + 4 + i * 9;
			Gfx.text(g, field_22793, Gfx.ellipsize(field_22793, m.name(), 0.7f, panelW - 60), panelX + 8, ry,
					m.name().equals(myName()) ? 0xFF7FE38B : 0xFFEFF2F6, 0.7f);
			Gfx.textRight(g, field_22793, m.ready() ? "READY" : "...", panelX + panelW - 8, ry, m.ready() ? 0xFF7FE38B : 0xFF7D8896, 0.7f);
		}
		// Space is reserved for MAX_PLAYERS member lines of 9 px each, so the picks list does not
		// move as members join.
		int listTop = py + 4 + LobbyServer.MAX_PLAYERS * 9 + 4;
		Gfx.textShadow(g, field_22793, t("mitezo.battle.selected", "Selected: %s/%s", picked.size(), lobbyRounds), panelX + 8, listTop, 0xFFE8EBEF, 0.9f);
		/* selected list */
		int bottom = 66;
		// Row height is sized for 10 rows and clamped to 8..13 px; 100 px available gives 10, and
		// 200 px gives 13.
		int rowsAvail = ph - (listTop - py) - 14 - bottom;
		int rowH = Math.max(8, Math.min(13, rowsAvail / 10));
		int ry = listTop + 12;
		for (int i = 0; i < picked.size(); i++) {
			int idx = picked.get(i);
			if (!Cases.isValid(idx)) {
				continue;
			}
			CaseDef def = Cases.get(idx);
			g.method_25294(panelX + 4, ry, panelX + panelW - 4, ry + rowH, 0xFF272E37);
			g.method_25294(panelX + 4, ry, panelX + 6, ry + rowH, Gfx.opaque(def.crateRgb));
			Gfx.text(g, field_22793, Gfx.ellipsize(field_22793, Gfx.tr(def.nameKey()), 0.7f, panelW - 60), panelX + 10,
					ry + (rowH - 6) / 2f, 0xFFEFF2F6, 0.7f);
			Gfx.textRight(g, field_22793, Gfx.money(def.price + (def.noKey ? 0 : Cases.KEY_PRICE)), panelX + panelW - 8,
					ry + (rowH - 6) / 2f, 0xFFF2C744, 0.7f);
			// Index captured for the lambdas. Either mouse button removes that row's pick.
			int at = i;
			if (!locked) {
				addHit(panelX + 4, ry, panelW - 8, rowH, () -> removeAt(at), () -> removeAt(at));
			}
			ry += rowH + 1;
		}
		/* cost + ready / leave */
		int cost = selectedCost();
		int by = py + ph - bottom;
		Gfx.text(g, field_22793, t("mitezo.battle.cost", "Cost:"), panelX + 8, by + 3, 0xFFB8C2CC, 0.85f);
		Gfx.moneyLabel(g, field_22793, cost, panelX + 8 + Gfx.width(field_22793, t("mitezo.battle.cost", "Cost:"), 0.85f) + 4,
				by + 2, 0xFFF2C744, 0.9f);
		if (locked) {
			button(g, panelX + 8, by + 18, panelW - 16, 18, t("mitezo.lobby.unready", "CANCEL READY"), true, () -> {
				Sounds.click(0.9f);
				send(LobbyPayload.of(LobbyPayload.UNREADY));
			});
			Gfx.textCentered(g, field_22793, t("mitezo.lobby.locked", "Waiting for other players..."), panelX + panelW / 2f, by + 40, 0xFF7D8896,
					0.7f);
		} else {
			// READY needs exactly lobbyRounds picks and a ClientState.balance that covers the
			// cost. It sends the indices in pick order.
			boolean can = picked.size() == lobbyRounds && ClientState.balance >= cost;
			button(g, panelX + 8, by + 18, panelW - 16, 18, t("mitezo.lobby.ready", "READY"), can, () -> {
				int[] ids = new int[picked.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = picked.get(i);
				}
				Sounds.click(1.4f);
				send(new LobbyPayload(LobbyPayload.READY, 0, ids));
			});
			if (picked.size() == lobbyRounds && ClientState.balance < cost) {
				Gfx.textCentered(g, field_22793, t("mitezo.msg.no_money", "Not enough coins"), panelX + panelW / 2f, by + 40, 0xFFFF6B6B, 0.7f);
			}
		}
		button(g, panelX + 8, by + 48, panelW - 16, 14, t("mitezo.lobby.leave", "LEAVE"), true, () -> {
			Sounds.click(0.9f);
			send(LobbyPayload.of(LobbyPayload.LEAVE));
		});
	}

	private void drawCard(class_332 g, CaseDef def, int x, int y, int w, int h, boolean locked) {
		// Hover needs the pointer over the card and inside the grid, so parts scrolled out of view
		// do not light up.
		boolean hover = !locked && inside(x, y, w, h) && inside(gridX, gridY, gridW, gridH);
		g.method_25294(x, y, x + w, y + h, hover ? 0xFF39424E : 0xFF232A33);
		g.method_25294(x, y, x + w, y + 2, Gfx.opaque(def.crateRgb));
		int ih = 30;
		int iw = CaseIcon.widthFor(def, ih);
		CaseIcon.draw(g, x + (w - iw) / 2, y + 7, iw, ih, def);
		Gfx.textCentered(g, field_22793, Gfx.ellipsize(field_22793, Gfx.tr(def.nameKey()), 0.65f, w - 4), x + w / 2f, y + 42,
				0xFFEFF2F6, 0.65f);
		Gfx.moneyLabel(g, field_22793, def.price + (def.noKey ? 0 : Cases.KEY_PRICE), x + 8, y + 53, 0xFFF2C744, 0.7f);
		/* selection badges */
		int n = 0;
		// Counts duplicate picks of this case for the "xN" badge.
		for (int idx : picked) {
			if (idx == def.index) {
				n++;
			}
		}
		if (n > 0) {
			g.method_73198(x, y, w, h, 0xFF39B955);
			Gfx.textRight(g, field_22793, "x" + n, x + w - 3, y + 4, 0xFF7FE38B, 0.8f);
		}
		if (locked) {
			g.method_25294(x, y, x + w, y + h, 0x66000000);
		}
	}

	/**
	 * With the list full, only a low click sound plays and nothing is added.
	 */
	private void add(CaseDef def) {
		if (picked.size() >= lobbyRounds) {
			Sounds.click(0.6f);
			return;
		}
		picked.add(def.index);
		Sounds.click(1.3f);
	}

	private void remove(int caseIndex) {
		// Scans from the end, so the last-added copy of the case is removed.
		for (int i = picked.size() - 1; i >= 0; i--) {
			if (picked.get(i) == caseIndex) {
				picked.remove(i);
				Sounds.click(0.9f);
				return;
			}
		}
	}

	private void removeAt(int i) {
		// Bounds check because the index was captured when the row was drawn, and the list can
		// shrink before the click lands.
		if (i >= 0 && i < picked.size()) {
			picked.remove(i);
			Sounds.click(0.9f);
		}
	}

	/* ----------------------------------------------------------------- playback */

	private long roundNanos() {
		// Full round length including idle time: 5 s for roulette, 2.5 s for vertical.
		return playMode == 1 ? 5_000_000_000L : 2_500_000_000L;
	}

	/** how many rounds are fully over (winner markers + live scores). */
	private int finishedRounds(long elapsed) {
		// Round r counts as finished once elapsed passes r * dur + 0.8 * dur. For vertical rounds
		// that is 2.0 s, then 4.5 s, so 4.6 s elapsed gives 2.
		long dur = roundNanos();
		int fin = 0;
		for (int r = 0; r < rounds.size(); r++) {
			if (elapsed >= r * dur + (long) (dur * SPIN_PART)) {
				fin = r + 1;
			}
		}
		return fin;
	}

	/**
	 * Sums the values of player p's drops over the first finished rounds, giving the live score
	 * shown in the headers.
	 */
	private long sideTotal(int p, int finished) {
		long sum = 0;
		for (int i = 0; i < finished && i < rounds.size(); i++) {
			Round r = rounds.get(i);
			sum += value(r.defs[p], r.drops[p]);
		}
		return sum;
	}

	/**
	 * Derives everything from the time elapsed since startNanos: the current round, spin progress,
	 * the live totals, win sounds and reel ticks.
	 */
	private void drawPlay(class_332 g) {
		long now = System.nanoTime();
		long elapsed = now - startNanos;
		long dur = roundNanos();
		int n = rounds.size();
		// After the last round's idle time, the view switches to DONE and plays the win or loss
		// sound once, since the next frame draws DONE.
		if (elapsed >= n * dur) {
			view = View.DONE;
			if (winner == you) {
				Sounds.win(Rarity.MYTHIC);
			} else {
				Sounds.click(0.5f);
			}
			return;
		}
		// Current round index, clamped to the last round.
		int ri = (int) Math.min(n - 1, elapsed / dur);
		Round round = rounds.get(ri);
		long local = elapsed - ri * dur;
		// Progress within the spinning 80% of the round, eased out with exponent 3 (vertical) or
		// 3.6 (roulette). With t = 0.5 and exponent 3, ease = 1 - 0.125 = 0.875.
		float t = Math.min(1f, local / (dur * SPIN_PART));
		float ease = 1f - (float) Math.pow(1f - t, playMode == 1 ? 3.6 : 3.0);
		boolean finished = t >= 1f;
		int fin = finishedRounds(elapsed);
		// The landing sound plays once per round, using the rarity of this player's own drop.
		if (finished && !round.soundDone) {
			round.soundDone = true;
			Sounds.win(round.defs[you].drop(round.drops[you]).rarity());
		}

		int top = 21;
		Gfx.textCenteredShadow(g, field_22793, t("mitezo.battle.round", "Round %s/%s", ri + 1, n), vw / 2f, top, 0xFFFFFFFF, 1.1f);

		int pc = names.size();
		// Sentinel until this player's reel reports the cell under its marker.
		int tickCell = Integer.MIN_VALUE;
		if (playMode != 1) {
			/* VERTICAL */
			int gapC = 10;
			// Column width is clamped to 60..130. With vw 400 and two players, (400 - 20 - 10) / 2
			// = 185 becomes 130, and x0 = (400 - 270) / 2 = 65 centres the columns.
			int colW = Math.max(60, Math.min(130, (vw - 20 - gapC * (pc - 1)) / pc));
			int x0 = (vw - (colW * pc + gapC * (pc - 1))) / 2;
			int reelTop = 49;
			int reelH = Math.max(80, vh - reelTop - 14);
			for (int p = 0; p < pc; p++) {
				int x = x0 + p * (colW + gapC);
				drawHeader(g, x, reelTop - 11, colW, p, sideTotal(p, fin));
				int c = drawReel(g, round, p, x, reelTop, colW, reelH, true, ease, finished);
				if (p == you) {
					tickCell = c;
				}
			}
		} else {
			/* ROULETTE */
			int stripH = Math.max(34, Math.min(52, (vh - 15 - 40) / pc - 16));
			// The strip height above is clamped to 34..52; with vh 250 and two players, 195 / 2 -
			// 16 = 81 becomes 52. Each strip is followed by 16 px for the next header.
			int y = 49;
			for (int p = 0; p < pc; p++) {
				drawHeader(g, 8, y - 11, vw - 16, p, sideTotal(p, fin));
				int c = drawReel(g, round, p, 8, y, vw - 16, stripH, false, ease, finished);
				if (p == you) {
					tickCell = c;
				}
				y += stripH + 16;
			}
		}
		/* ticks only drive "your" reel & stop when this round is over */
		if (!finished && tickCell != round.lastTick) {
			// A new cell under the marker ticks, except on the first one seen in a round, which is
			// only recorded. The pitch drops from 1.4 towards 0.9 as ease approaches 1.
			if (round.lastTick != Integer.MIN_VALUE) {
				Sounds.tick(0.9f + 0.5f * (1f - ease));
			}
			round.lastTick = tickCell;
		}
	}

	/**
	 * The name is shortened to leave 50 px; the total is right-aligned by reserving its text width
	 * plus 10 px.
	 */
	private void drawHeader(class_332 g, int x, int y, int w, int p, long total) {
		Gfx.textShadow(g, field_22793, Gfx.ellipsize(field_22793, names.get(p), 0.8f, w - 50), x, y,
				p == you ? 0xFF7FE38B : 0xFFE0B36B, 0.8f);
		String s = Gfx.money(total);
		float sw = Gfx.width(field_22793, s, 0.8f) + 10;
		Gfx.moneyLabel(g, field_22793, total, x + w - sw, y, 0xFFF2C744, 0.8f);
	}

	/** @return the strip index currently under the marker center */
	private int drawReel(class_332 g, Round round, int p, int x, int y, int w, int h,
						 boolean vert, float ease, boolean finished) {
		// Draws one player's reel for the round in either orientation and returns the strip index
		// under the marker.
		int[] strip = round.strips[p];
		CaseDef def = round.defs[p];
		int len = vert ? h : w;
		int cw, chh, step;
		if (vert) {
			cw = w - 8;
			chh = 44;
			step = chh + 4;
		} else {
			cw = h - 8;
			chh = h - 8;
			step = cw + 4;
		}
		float cellLen = vert ? chh : cw;
		/* marker position eased between start lane and landing position (+jitter) */
		float mStart = vert ? 1.6f : 2.2f;
		// Marker target in cell units: pos plus half a cell, plus jitter within ±0.32. For
		// vertical cells (44 px, step 48) with pos 20 that is about 20.46 plus jitter.
		float mEnd = round.pos + cellLen / 2f / step + round.jit[p];
		float marker = mStart + (mEnd - mStart) * ease;

		g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A414B);
		g.method_25294(x, y, x + w, y + h, 0xFF14171C);
		// Pixel offset that puts the marker position at the middle of the visible length.
		float clientScroll = marker * step - len / 2f;
		// Only cells between first and last are drawn, with one cell of margin on each side,
		// clamped to the strip's bounds.
		int first = Math.max(0, (int) Math.floor(clientScroll / step) - 1);
		int last = Math.min(strip.length - 1, (int) Math.floor((clientScroll + len) / step) + 1);
		g.method_44379(x, y, x + w, y + h);
		for (int i = first; i <= last; i++) {
			int off = Math.round(i * step - clientScroll);
			int cx = vert ? x + 4 : x + off;
			int cy = vert ? y + off : y + 4;
			// After the round finishes, every cell except the landing one is dimmed, and the
			// landing one gets a rarity-coloured outline.
			drawCell(g, def, strip[i], cx, cy, cw, chh, finished && i != round.pos);
			if (finished && i == round.pos) {
				g.method_73198(cx - 1, cy - 1, cw + 2, chh + 2, Gfx.rarityColor(def.drop(round.drops[p]).rarity()));
			}
		}
		/* edge fades so cells look like they disappear under the roller */
		if (vert) {
			g.method_25296(x, y, x + w, y + 14, 0xE014171C, 0x0014171C);
			g.method_25296(x, y + h - 14, x + w, y + h, 0x0014171C, 0xE014171C);
		} else {
			for (int i = 0; i < 10; i++) {
				// Ten 3 px bands from each edge inward, with alpha falling from 220 to 22, laid
				// over the reel's background colour.
				int a = (10 - i) * 22;
				int col = (a << 24) | 0x14171C;
				g.method_25294(x + i * 3, y, x + i * 3 + 3, y + h, col);
				g.method_25294(x + w - i * 3 - 3, y, x + w - i * 3, y + h, col);
			}
		}
		g.method_44380();
		/* marker */
		if (vert) {
			int markerY = y + h / 2;
			g.method_25294(x - 4, markerY - 1, x + w + 4, markerY + 1, GOLD);
		} else {
			int markerX = x + w / 2;
			g.method_25294(markerX - 1, y - 3, markerX + 1, y + h + 3, GOLD);
		}
		// The floor of the marker position is what drawPlay compares from frame to frame to
		// trigger ticks.
		return (int) Math.floor(marker);
	}

	/**
	 * One reel cell: a rarity-tinted gradient, the item, an "xN" count when above 1, the drop
	 * name, and an optional dark overlay.
	 */
	private void drawCell(class_332 g, CaseDef def, int dropIdx, int x, int y, int w, int h, boolean dim) {
		Drop d = def.drop(dropIdx);
		int rc = Gfx.rarityColor(d.rarity());
		g.method_25296(x, y, x + w, y + h, 0xFF3B414A, 0xFF23272E);
		g.method_25296(x, y + h / 2, x + w, y + h, Gfx.withAlpha(rc, 0), Gfx.withAlpha(rc, 120));
		Gfx.rarityBar(g, x, y + h - 3, x + w, y + h, d.rarity());
		// Item scale is the smaller of the width and height fits, floored at 0.5. A 116 by 44 cell
		// gives min(6.6, 1.375) = 1.375.
		float sc = Math.max(0.5f, Math.min((w - 10) / 16f, (h - 22) / 16f));
		Gfx.item(g, stack(def, dropIdx), x + (w - 16 * sc) / 2f, y + 3, sc);
		if (d.count() > 1) {
			Gfx.textRight(g, field_22793, "x" + d.count(), x + w - 3, y + 3, 0xFFFFFFFF, 0.7f);
		}
		Gfx.textCentered(g, field_22793, Gfx.ellipsize(field_22793, name(def, dropIdx), 0.5f, w - 4), x + w / 2f, y + h - 9,
				0xFFE6E9ED, 0.5f);
		if (dim) {
			g.method_25294(x, y, x + w, y + h, 0xAA0F1216);
		}
	}

	/**
	 * Final screen: a win or loss title, then one row per player with the total and the drops, and
	 * buttons back to the browser or to close.
	 */
	private void drawDone(class_332 g) {
		int cx = vw / 2;
		int top = 25;
		boolean won = winner == you;
		Gfx.textCenteredShadow(g, field_22793, won ? t("mitezo.battle.win", "YOU WON!") : t("mitezo.battle.lose", "YOU LOST"), cx, top,
				won ? 0xFF7FE38B : 0xFFFF6B6B, 2.0f);
		Gfx.textCentered(g, field_22793, won ? t("mitezo.lobby.took_all", "You take all items from every player")
				: t("mitezo.lobby.took_by", "%s takes everything", names.get(winner)), cx, top + 24, 0xFFB8C2CC, 0.9f);

		int pc = names.size();
		int w = Math.min(vw - 40, 460);
		int x = cx - w / 2;
		// Row height is clamped to 26..44 px, sharing the space below the title between the
		// players.
		int rowH = Math.max(26, Math.min(44, (vh - top - 90) / pc));
		int y = top + 40;
		for (int p = 0; p < pc; p++) {
			drawResultRow(g, x, y, w, rowH - 4, p);
			y += rowH;
		}
		int bw = 100;
		int by = y + 6;
		// Returns to the browser, drops the playback rounds and asks for a fresh list.
		button(g, cx - bw - 6, by, bw, 18, t("mitezo.lobby.to_lobby", "TO LOBBIES"), true, () -> {
			view = View.BROWSE;
			rounds.clear();
			Sounds.click(1.3f);
			send(LobbyPayload.of(LobbyPayload.LIST));
		});
		button(g, cx + 6, by, bw, 18, t("mitezo.battle.close", "CLOSE"), true, this::method_25419);
	}

	private void drawResultRow(class_332 g, int x, int y, int w, int h, int p) {
		boolean win = p == winner;
		g.method_25294(x, y, x + w, y + h, Theme.panel(0xFF1A2027));
		g.method_73198(x, y, w, h, win ? 0xFFE9D27A : 0xFF3B4450);
		Gfx.textShadow(g, field_22793, Gfx.ellipsize(field_22793, names.get(p), 0.9f, 110), x + 8, y + 4,
				p == you ? 0xFF7FE38B : 0xFFE0B36B, 0.9f);
		Gfx.moneyLabel(g, field_22793, totals[p], x + 8, y + 15, 0xFFF2C744, 0.8f);
		if (win) {
			Gfx.text(g, field_22793, t("mitezo.battle.winner", "WINNER"), x + 8, y + h - 9, 0xFFE9D27A, 0.65f);
		}
		/* the side's drop strip */
		int n = rounds.size();
		// Slot size is clamped to 8..22 px. A 460 px row with 5 rounds gives 330 / 5 = 66, so 22
		// px, and an icon scale of 1.125. The strip is right-aligned.
		int slot = Math.max(8, Math.min(22, (w - 130) / Math.max(1, n)));
		float sc = (slot - 4) / 16f;
		int ix0 = x + w - 8 - n * slot;
		int iy = y + (h - slot) / 2;
		for (int i = 0; i < n; i++) {
			Round r = rounds.get(i);
			int ix = ix0 + i * slot;
			g.method_25294(ix, iy, ix + slot - 2, iy + slot - 2, 0xFF272E37);
			Gfx.item(g, stack(r.defs[p], r.drops[p]), ix + 1, iy + 1, sc);
			Gfx.rarityBar(g, ix, iy + slot - 4, ix + slot - 2, iy + slot - 2, r.defs[p].drop(r.drops[p]).rarity());
		}
	}

	/* -------------------------------------------------------------- input */

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// Divided by ui to convert to the same layout units that the hit rectangles use.
		double mx = event.comp_4798() / ui;
		double my = event.comp_4799() / ui;
		// Navigation clicks are checked first, and only for button 0.
		if (event.method_74245() == 0 && navClicked(mx, my, -1)) {
			return true;
		}
		// Buttons 0 and 1 map to a hit's left and right actions. The first rectangle that contains
		// the pointer consumes the click, even when its action is null.
		if (event.method_74245() == 0 || event.method_74245() == 1) {
			for (Hit h : hits) {
				if (inside(mx, my, h.rect()[0], h.rect()[1], h.rect()[2], h.rect()[3])) {
					Runnable run = event.method_74245() == 0 ? h.left() : h.right();
					if (run != null) {
						run.run();
					}
					return true;
				}
			}
		}
		return super.method_25402(event, doubleClick);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Wheel scrolling moves the grid 24 px per unit, only in the room with phase exactly 1 and
		// only when there is anything to scroll.
		if (view == View.ROOM && phase == 1 && gridMaxScroll > 0 && scrollY != 0) {
			gridScroll = Math.max(0, Math.min(gridMaxScroll, gridScroll - (float) scrollY * 24f));
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public void method_25419() {
		/* return to the battle panel instead of dropping straight into the game */
		field_22787.method_1507(new BattleScreen());
	}

	/* --------------------------------------------------------------- data */

	@Environment(EnvType.CLIENT)
	private enum View {
		/**
		 * Which screen drawContent shows: lobby browser, lobby room, reel playback, or results.
		 */
		BROWSE, ROOM, PLAY, DONE
	}

	/**
	 * rect holds x, y, width and height; a null action means that button does nothing on this
	 * area.
	 */
	@Environment(EnvType.CLIENT)
	private record Hit(int[] rect, Runnable left, Runnable right) {
	}

	/**
	 * One round of playback. Each array is indexed by player; pos and soundDone are shared by
	 * every reel of the round.
	 */
	@Environment(EnvType.CLIENT)
	private static final class Round {
		CaseDef[] defs;
		int[] drops;
		int[][] strips;
		float[] jit;
		int pos;
		boolean soundDone;
		/**
		 * Last cell under this player's marker, starting at the sentinel that suppresses the first
		 * tick.
		 */
		int lastTick = Integer.MIN_VALUE;
	}
}

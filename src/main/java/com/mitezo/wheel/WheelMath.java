package com.mitezo.wheel;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.Rarity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Чистая математика Колеса Судьбы: секторы, веса, монеты, предметы и
 * 2-минутный тик.
 *
 * <ul>
 *   <li>Сектор выбирается <b>реальным RNG</b> {@link #roll} по
 *       {@link #WEIGHTS} (статичным весам).</li>
 *   <li>Предмет сектора с редкостью (RARE/EPIC/LEGENDARY/ARCANE) —
 *       <b>детерминирован</b> от общего {@code epoch} по индексу сектора
 *       ({@link #itemFor}): две одновременные сессии видят один и тот же
 *       предмет.</li>
 * </ul>
 *
 * <p>Пулы предметов собираются из {@code CaseDef.drops()} всех кейсов,
 * кроме {@code null_case}, без взрывов и ловушек.
 */
public final class WheelMath {

	private WheelMath() {
	}

	/** Секторов: 0, 1, 3 — монеты; 2 RARE, 4 EPIC, 7 LEGENDARY, 8 ARCANE — предметы;
	 ** 5, 6 — ни монет, ни предмета. */
	public static final int SECTORS = 9;
	public static final long COST = 350L;
	public static final long REROLL_MS = 120_000L;

	public static final String BOUGHT_KEY = "wheel_bought";
	public static final String USED_KEY = "wheel_used";

	/** Сколько прокрутов доступно: 1 + куплено - использовано, не меньше 0. */
	public static int available(Map<String, Integer> counters) {
		int bought = counters.getOrDefault(BOUGHT_KEY, 0);
		int used = counters.getOrDefault(USED_KEY, 0);
		// The floor of 0 covers the case where used exceeds 1 + bought.
		return Math.max(0, 1 + bought - used);
	}

	/** Статичные веса секторов, сумма 100. */
	public static final int[] WEIGHTS = {14, 9, 8, 10, 9, 20, 20, 6, 4};
	/** Монеты сектора (0 — сектор без монет). */
	public static final int[] COINS = {120, 240, 0, 450, 0, 0, 0, 0, 0};
	/** Редкость предмета сектора; null — сектор без предмета. */
	public static final Rarity[] RARITY = {null, null, Rarity.RARE, null, Rarity.EPIC, null, null, Rarity.LEGENDARY, Rarity.ARCANE};

	public static boolean isItem(int sector) {
		return RARITY[sector] != null;
	}

	public static boolean isCoins(int sector) {
		return COINS[sector] > 0;
	}

	/** Общий 2-минутный тик — одинаковый для всех сессий. */
	public static long epochNow() {
		return System.currentTimeMillis() / REROLL_MS;
	}

	public static long msLeft() {
		// The result ranges from 1 to 120000 and is never 0. At 30000 ms into a tick it returns
		// 90000.
		return REROLL_MS - System.currentTimeMillis() % REROLL_MS;
	}

	/** Честный RNG: взвешенный процентный бросок по сумме 100 (Кумулятивный). */
	public static int roll(Random rng) {
		// This is a cumulative walk. For example, r=14 passes sector 0 (sum 14) and lands in
		// sector 1 (sum 23), so each sector wins with probability weight/100.
		int r = rng.nextInt(100), s = 0;
		for (int i = 0; i < SECTORS; i++) {
			s += WEIGHTS[i];
			if (r < s) return i;
		}
		// This is reached only if WEIGHTS sum to less than 100. With the current sum of 100 the
		// loop always returns.
		return SECTORS - 1;
	}

	/** Предмет сектора — <b>детерминирован</b> от epoch (общий для всех сессий). */
	public static Drop itemFor(long epoch, int sector) {
		Rarity r = RARITY[sector];
		if (r == null) return null;
		List<Drop> pool = pools().get(r);
		if (pool == null || pool.isEmpty()) return null;
		// The seed depends only on epoch and sector. Every session in the same two-minute tick
		// gets the same drop for a sector, and the next epoch reseeds it.
		Random rng = new Random(epoch * 1_000_003L + sector * 7919L + 17L);
		return pool.get(rng.nextInt(pool.size()));
	}

	private static Map<Rarity, List<Drop>> POOLS;

	/**
	 * The map is built once, on the first call, and is synchronized so concurrent first calls do
	 * not build two maps. A rarity with no eligible drop gets no entry, and itemFor then returns
	 * null.
	 */
	private static synchronized Map<Rarity, List<Drop>> pools() {
		if (POOLS == null) {
			var map = new EnumMap<Rarity, List<Drop>>(Rarity.class);
			for (CaseDef def : Cases.all()) {
				if ("null_case".equals(def.id)) continue;
				for (Drop d : def.drops()) {
					if (d.explosion() || d.nullTrap()) continue; // не приз колеса
					map.computeIfAbsent(d.rarity(), k -> new ArrayList<>()).add(d);
				}
			}
			POOLS = map;
		}
		return POOLS;
	}
}

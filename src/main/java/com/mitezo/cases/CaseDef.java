/*
 * Immutable case definition built once from a Builder: it freezes the drop list, derives per-drop
 * weights, per-rarity index tables and an optional capped chance table. Chance queries and rolls
 * choose a mode in a fixed order: the capped table if present, then per-item weights, then
 * uniform, then rarity weight split evenly within the rarity. chancePercent, itemChancePercent and
 * rollIndex all follow that same order, so the odds shown match the odds rolled. rollIndexGacha
 * starts from the displayed per-item chances and rescales them before drawing.
 */
package com.mitezo.cases;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Определение одного кейса: палитра, цена, дроп-таблица. */
public final class CaseDef {

    /**
     * Value passed to Builder.build(int).
     */
    public final int index;          // позиция в реестре
    public final String id;          // стабильный id для языковых ключей
    public final CaseCategory category; // вкладка каталога
    public final int crateRgb;       // цвет корпуса
    public final int bgTopRgb, bgBottomRgb; // градиент фона экрана
    public final class_1792 emblem;  // иконка вкладки/кнопки
    public final int price;
    // Кол-во бесплатных открытий. 0 = кейс всегда платный. положительное число = N бесплатных открытий на игрока.
    public final int freeRolls;
    /**
     * Only affects odds when weighted is false and there is no capped table, because both are
     * checked before it.
     */
    public final boolean uniform;    // равновероятный дроп
    public final boolean noKey;      // открывается без ключа
    public final class_2960 iconTexture; // спрайт корпуса/кейса (null = стандартный)
    public final class_2960 openSound;   // звук начала открытия/анимации (null = без звука)

    /**
     * Unmodifiable copy of the builder's list; positions in it are the drop indices used by every
     * other member.
     */
    private final List<Drop> drops;
    /**
     * Every rarity gets an array, possibly empty, so count and indices never see null; indices
     * inside each array are ascending.
     */
    private final int[][] byRarity;        // rarity.ordinal() -> индексы дропов
    /**
     * Weights below 1 are raised to 1, so every drop keeps a nonzero share and weightSum is
     * positive whenever there is at least one drop.
     */
    private final int[] weights;           // веса для weighted-кейсов (иначе все 1)
    private final long weightSum;
    /**
     * Set by Builder.weighted(); when false, the weights given to addWeighted and similar methods
     * are ignored and each entry becomes 1.
     */
    public  final boolean weighted;

    // Потолок на кейс (кроме CAP_EXCLUDED): если суммарный шанс Arcane превышает 10% — Arcane получает фикс. 4%, Legendary делит между собой 11%, остальные делят остаток.
    public static final double ARCANE_CAP_THRESHOLD = 10.0;
    /**
     * With the cap applied, Arcane gets 4%, Legendary 11% and everything else the remaining 85%,
     * or 96% when the case has no Legendary drops.
     */
    public static final double ARCANE_CAPPED_PCT = 4.0;
    public static final double LEGENDARY_CAPPED_PCT = 11.0;

    /**
     * Cases with these ids never get a capped table, so their odds stay the base odds.
     */
    private static final Set<String> CAP_EXCLUDED = Set.of("null_case", "all_books");

    // Скорректированные шансы в % по индексу дропа. Если null — потолок не применяется.
    private final double[] adjusted;

    // Гача: вдвое сократить шанс Arcane и выше и перекинуть на остальные.
    public static final double GACHA_TOP_DIVISOR = 2.0;

    private CaseDef(int index, Builder b) {
        this.index = index;
        this.id = b.id;
        this.category = b.category;
        this.crateRgb = b.crateRgb;
        this.bgTopRgb = b.bgTopRgb;
        this.bgBottomRgb = b.bgBottomRgb;
        this.emblem = b.emblem;
        this.price = b.price;
        this.freeRolls = b.freeRolls;
        this.uniform = b.uniform;
        this.noKey = b.noKey;
        this.iconTexture = b.iconTexture;
        this.openSound = b.openSound;
        // List.copyOf makes later changes to the builder's list invisible here.
        this.drops = List.copyOf(b.drops);
        this.weighted = b.weighted;
        this.weights = new int[drops.size()];
        long sum = 0;
        for (int i = 0; i < weights.length; i++) {
            // Every add method appends exactly one weight, so b.weights lines up with drops by
            // index; a weight of 0 or -5 becomes 1.
            weights[i] = weighted ? Math.max(1, b.weights.get(i)) : 1;
            sum += weights[i];
        }
        this.weightSum = sum;

        // Groups drop indices by rarity so count, indices and the rarity roll avoid scanning the
        // whole list.
        Rarity[] rs = Rarity.values();
        this.byRarity = new int[rs.length][];
        for (Rarity r : rs) {
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < drops.size(); i++) {
                if (drops.get(i).rarity() == r) idx.add(i);
            }
            byRarity[r.ordinal()] = idx.stream().mapToInt(Integer::intValue).toArray();
        }
        // Must run last: computeAdjusted reads weights, weightSum and byRarity through
        // baseItemPercent and count.
        this.adjusted = computeAdjusted();
    }

    /** Единый потолок для всех кейсов, кроме CAP_EXCLUDED (null, если кейс исключён, Arcane ≤ 10% или прочих шансов нет). */
    private double[] computeAdjusted() {
        // Capping compares base chances grouped into Arcane, Legendary and the rest.
        if (CAP_EXCLUDED.contains(id)) return null;
        int n = drops.size();
        double[] p = new double[n];
        double arc = 0, leg = 0, rest = 0;
        for (int i = 0; i < n; i++) {
            // Example: base Arcane 20%, Legendary 30%, rest 50%; Arcane exceeds 10, so Arcane
            // drops are scaled by 4/20, Legendary by 11/30 and the rest by 85/50, giving 4 + 11 +
            // 85 = 100.
            p[i] = baseItemPercent(i);
            Rarity r = drops.get(i).rarity();
            if (r == Rarity.ARCANE) arc += p[i];
            else if (r == Rarity.LEGENDARY) leg += p[i];
            else rest += p[i];
        }
        // A null result leaves every chance at its base value; the rest check also keeps the rest
        // scaling below from dividing by zero.
        if (arc <= ARCANE_CAP_THRESHOLD || rest <= 0) return null;
        // Legendary делят LEGENDARY_CAPPED_PCT; всё остальное — остаток до 100% — между собой.
        double targetLeg = leg > 0 ? LEGENDARY_CAPPED_PCT : 0;
        double targetRest = 100.0 - ARCANE_CAPPED_PCT - targetLeg;
        for (int i = 0; i < n; i++) {
            Rarity r = drops.get(i).rarity();
            if (r == Rarity.ARCANE) p[i] *= ARCANE_CAPPED_PCT / arc;
            else if (r == Rarity.LEGENDARY) p[i] *= targetLeg / leg;
            else p[i] *= targetRest / rest;
        }
        // Each drop keeps its share within its group; only group totals change.
        return p;
    }

    /**
     * Language keys built from id, for example "mitezo.case.<id>.name".
     */
    public String nameKey() { return "mitezo.case." + id + ".name"; }
    public String descKey() { return "mitezo.case." + id + ".desc"; }

    /**
     * Returns the unmodifiable list; drop(index) throws for an index outside it.
     */
    public List<Drop> drops() { return drops; }
    public Drop drop(int index) { return drops.get(index); }

    /**
     * Returns the internal array without copying, so callers must not write into it.
     */
    public int count(Rarity r) { return byRarity[r.ordinal()].length; }
    public int[] indices(Rarity r) { return byRarity[r.ordinal()]; }

    /**
     * Adds the weight of each rarity that has at least one drop, so empty rarities are skipped and
     * their weight is spread over the others; for example, weights 60, 30 and 10 with the 30
     * rarity empty give 70.
     */
    private int totalWeight() {
        int total = 0;
        for (Rarity r : Rarity.values()) {
            if (count(r) > 0) total += r.weight;
        }
        return total;
    }

    /** Суммарный шанс рарности в % (на всю рарность). */
    public double chancePercent(Rarity r) {
        // A rarity with no drops reports 0 in every mode.
        if (count(r) == 0) return 0;
        if (adjusted != null) {
            double s = 0;
            for (int i : byRarity[r.ordinal()]) s += adjusted[i];
            return s;
        }
        if (weighted) {
            long s = 0;
            for (int i : byRarity[r.ordinal()]) s += weights[i];
            return 100.0 * s / weightSum;
        }
        // Example: 10 drops, 3 of this rarity, gives 30%.
        if (uniform) return 100.0 * count(r) / drops.size();
        // Example: rarity weight 30 out of a total of 70 gives about 42.9%.
        return 100.0 * r.weight / totalWeight();
    }

    /** Шанс конкретного предмета в %. */
    public double itemChancePercent(int dropIndex) {
        // Same per-item value rollIndex uses, so the displayed chance matches the roll.
        if (adjusted != null) return adjusted[dropIndex];
        return baseItemPercent(dropIndex);
    }

    private double baseItemPercent(int dropIndex) {
        // Example: weights 3 and 1 give 75% and 25%.
        if (weighted) return 100.0 * weights[dropIndex] / weightSum;
        Drop d = drops.get(dropIndex);
        if (uniform) return 100.0 / drops.size();
        int n = count(d.rarity());
        if (n == 0) return 0;
        // Rarity share split evenly: weight 30 of a total of 100 across 3 drops gives 10% each.
        return 100.0 * d.rarity().weight / totalWeight() / n;
    }

    /** Ролл дропа, индекс.
     *  weighted → шанс взвешен весом каждого предмета; uniform → шанс одинаков для всех предметов; обычный → шанс взвешен рарностью, потом поровну внутри рарности. */
    public int rollIndex(Random rng) {
        // Draws against the actual sum instead of assuming 100, so rounding in the table does not
        // bias the draw.
        if (adjusted != null) {
            double sum = 0;
            for (double v : adjusted) sum += v;
            double rand = rng.nextDouble() * sum;
            for (int i = 0; i < adjusted.length; i++) {
                rand -= adjusted[i];
                if (rand < 0) return i;
            }
            // Reached only if floating-point rounding leaves rand not below zero after the last
            // entry.
            return adjusted.length - 1;
        }
        if (weighted) {
            // Example: weights 3 and 1, weightSum 4; the truncated value is 0 to 3, where 0–2 pick
            // index 0 and 3 picks index 1.
            long rand = (long) (rng.nextDouble() * weightSum);
            for (int i = 0; i < weights.length; i++) {
                rand -= weights[i];
                if (rand < 0) return i;
            }
            return weights.length - 1;
        }
        if (uniform) return rng.nextInt(drops.size());

        // Rarities are walked in declaration order, skipping empty ones, the same set totalWeight
        // summed; then a drop is picked evenly from the chosen rarity's indices.
        int rand = rng.nextInt(totalWeight());
        Rarity chosen = Rarity.RARE;
        for (Rarity r : Rarity.values()) {
            if (count(r) == 0) continue;
            rand -= r.weight;
            if (rand < 0) { chosen = r; break; }
        }
        int[] pool = byRarity[chosen.ordinal()];
        if (pool.length == 0) return rng.nextInt(drops.size());
        return pool[rng.nextInt(pool.length)];
    }

    /** Ролл для гача-кейса: шанс Arcane и выше рубится надвое, излишек
     *  перекидывается на остальные предметы. Если таких предметов или остальных нет — обычный ролл. */
    public int rollIndexGacha(Random rng) {
        // Works from itemChancePercent, so the capped table, if any, is the starting point.
        int n = drops.size();
        double[] p = new double[n];
        double topSum = 0, restSum = 0;
        for (int i = 0; i < n; i++) {
            p[i] = itemChancePercent(i);
            Rarity r = drops.get(i).rarity();
            // NULL counts with the rest whatever its ordinal; every other rarity at or past
            // ARCANE's ordinal counts as top.
            if (r == Rarity.NULL || r.ordinal() < Rarity.ARCANE.ordinal()) restSum += p[i];
            else topSum += p[i];
        }
        // With no top drops or no other drops there is nothing to move, so the normal roll is
        // used.
        if (topSum <= 0 || restSum <= 0) return rollIndex(rng);
        // Example: top 20% and rest 80%; top drops become 10% in total and the rest are scaled by
        // 90/80 = 1.125, so the total is still 100.
        double newTop = topSum / GACHA_TOP_DIVISOR;
        double restScale = (100.0 - newTop) / restSum;
        double topScale = 1.0 / GACHA_TOP_DIVISOR;
        double total = 0;
        for (int i = 0; i < n; i++) {
            Rarity r = drops.get(i).rarity();
            boolean top = r != Rarity.NULL && r.ordinal() >= Rarity.ARCANE.ordinal();
            p[i] *= top ? topScale : restScale;
            total += p[i];
        }
        // Draws against the recomputed total instead of 100 to absorb rounding.
        double rand = rng.nextDouble() * total;
        for (int i = 0; i < n; i++) {
            rand -= p[i];
            if (rand < 0) return i;
        }
        return n - 1;
    }

    // ============================== Builder ==============================

    public static Builder builder(String id, CaseCategory category, int crateRgb, int bgTopRgb, int bgBottomRgb, class_1792 emblem, int price) {
        return new Builder(id, category, crateRgb, bgTopRgb, bgBottomRgb, emblem, price);
    }

    /**
     * Mutable collector; drops and weights always grow together, one entry per add call, and build
     * copies them into an immutable CaseDef.
     */
    public static final class Builder {
        private final String id;
        private final CaseCategory category;
        private final int crateRgb, bgTopRgb, bgBottomRgb;
        private final class_1792 emblem;
        private final int price;
        /**
         * Defaults describe a paid, key-required, rarity-weighted case with no custom icon or
         * sound.
         */
        private int freeRolls = 0;
        private boolean uniform = false;
        private boolean noKey = false;
        private class_2960 iconTexture = null;
        private class_2960 openSound = null;
        private boolean weighted = false;
        private final List<Drop> drops = new ArrayList<>();
        private final List<Integer> weights = new ArrayList<>();

        private Builder(String id, CaseCategory category, int crateRgb, int bgTopRgb, int bgBottomRgb, class_1792 emblem, int price) {
            this.id = id;
            this.category = category;
            this.crateRgb = crateRgb;
            this.bgTopRgb = bgTopRgb;
            this.bgBottomRgb = bgBottomRgb;
            this.emblem = emblem;
            this.price = price;
        }

        /** Сделать кейс бесплатным N раз на игрока. */
        public Builder free(int rolls) {
            // 0 keeps the case always paid; a positive N gives N free opens per player.
            this.freeRolls = rolls;
            return this;
        }

        public Builder noKey() {
            this.noKey = true;
            return this;
        }

        /** Спрайт корпуса/кейса из ассетов. */
        public Builder icon(class_2960 texture) {
            this.iconTexture = texture;
            return this;
        }

        public Builder openSound(class_2960 sound) {
            this.openSound = sound;
            return this;
        }

        /** Равновероятный дроп: шанс предмета = 1/число_предметов, независимо от рарности. */
        public Builder uniform() {
            this.uniform = true;
            return this;
        }

        /** Перейти в режим взвешенного дропа. */
        public Builder weighted() {
            this.weighted = true;
            return this;
        }

        /**
         * The weight only counts if weighted() is also called; otherwise every drop is treated as
         * weight 1.
         */
        public Builder addWeighted(Rarity rarity, ItemKind kind, class_1792 item, int count, int weight) {
            drops.add(new Drop(item, count, kind, rarity));
            weights.add(weight);
            return this;
        }

        public Builder add(Rarity rarity, ItemKind kind, class_1792 item, int count) {
            drops.add(new Drop(item, count, kind, rarity));
            weights.add(1);
            return this;
        }

        /** Предмет с зачарованием, накладывается при создании стека. */
        public Builder addEnchanted(Rarity rarity, ItemKind kind, class_1792 item, int count, class_5321<class_1887> ench, int level) {
            // book is false, so the enchantment is applied as a normal enchantment on the item.
            drops.add(new Drop(item, count, kind, rarity, ench, level, false));
            weights.add(1);
            return this;
        }

        public Builder addEnchantedWeighted(Rarity rarity, ItemKind kind, class_1792 item, int count, class_5321<class_1887> ench, int level, int weight) {
            drops.add(new Drop(item, count, kind, rarity, ench, level, false));
            weights.add(weight);
            return this;
        }

        /** Книга зачарования (хранимые зачарования). */
        public Builder addBook(Rarity rarity, class_1792 item, class_5321<class_1887> ench, int level) {
            // Count is fixed at 1, and book is true so newStack stores the enchantment as a book
            // enchantment.
            drops.add(new Drop(item, 1, ItemKind.BOOK, rarity, ench, level, true));
            weights.add(1);
            return this;
        }

        public Builder addBook(Rarity rarity, class_1792 item, class_5321<class_1887> ench, int level, int weight) {
            drops.add(new Drop(item, 1, ItemKind.BOOK, rarity, ench, level, true));
            weights.add(weight);
            return this;
        }

        /** Предмет, заданный SNBT. displayItem/kind/rarity — для отображения. */
        public Builder addRaw(Rarity rarity, ItemKind kind, class_1792 displayItem, int count, String snbt) {
            // The SNBT defines the real reward; displayItem and count are what the catalog shows.
            drops.add(Drop.raw(displayItem, count, kind, rarity, snbt));
            weights.add(1);
            return this;
        }

        public Builder addRawWeighted(Rarity rarity, ItemKind kind, class_1792 displayItem, int count, String snbt, int weight) {
            drops.add(Drop.raw(displayItem, count, kind, rarity, snbt));
            weights.add(weight);
            return this;
        }

        /** Взрывной дроп. */
        public Builder addBoom(Rarity rarity, class_1792 displayItem) {
            drops.add(Drop.boom(displayItem, rarity));
            weights.add(1);
            return this;
        }

        /** Null-ловушка с заданным весом. */
        public Builder addNullTrap(Rarity rarity, class_1792 displayItem, int weight) {
            // The weight matters only in weighted mode, like every other add method.
            drops.add(Drop.nullTrap(displayItem, rarity));
            weights.add(weight);
            return this;
        }

        /**
         * Package-private, so only code in this package can turn a builder into a CaseDef and
         * assign its index.
         */
        CaseDef build(int index) { return new CaseDef(index, this); }
    }
}

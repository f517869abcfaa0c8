package com.mitezo.server;

import com.mitezo.ach.Achievement;
import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.RarityText;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.CaseRollPayload;
import com.mitezo.net.ShopMsgPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1541;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Серверная часть открытия: проверяет право на прокрутку, платит ключом/кейсом,
 * выбирает дроп и выдаёт его (в инвентарь / взрыв TNT / ловушка).
 *
 * Выдача и анимация разведены: при открытии дроп только выбирается и запоминается,
 * а выдаётся один раз в {@link #claim} — по подтверждению клиента или по таймауту.
 */
public final class CaseServer {
    private CaseServer() {}

    private record Pending(int caseId, int dropIndex, int startTick) {}

    /** Сколько тиков ждём «клика» клиента до авто-выдачи (страховка от залипания). */
    private static final int CLAIM_TIMEOUT_TICKS = 25 * 20;

    private static final java.util.Random RNG = new java.util.Random();

    /** Расстояние спавна активной TNT от игрока в «чёрной дыре». */
    private static final double TNT_DISTANCE = 2.5D;

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    public static void open(MinecraftServer server, class_3222 player, int caseId) {
        if (!Cases.isValid(caseId)) {
            // Неизвестный кейс: явно закрываем «залипший» центр на клиенте, кредит НЕ списываем.
            ServerPlayNetworking.send(player, new CaseRollPayload(caseId, -1));
            return;
        }
        // Если прошлая прокрутка ещё не выдана — выдаём её до новой.
        claim(player);

        CaseDef def = Cases.get(caseId);
        Account acc = EconManager.get(player);

        // «Null»-кейс открывается только с достижением Null Villagers
        // либо пока у игрока активно null-состояние.
        if ("null_case".equals(def.id) && !acc.nullActive
                && !acc.achievements.contains(Achievement.NULL_VILLAGERS.id)) {
            ServerPlayNetworking.send(player, new CaseRollPayload(caseId, -1)); // закрыть «залипший» центр
            NullDirector.notifyLocked(player, Achievement.NULL_VILLAGERS);
            return;
        }

        // Порядок списания: сначала бесплатные прокрутки; иначе нужен кейс в запасе
        // и ключ (если кейс не помечен noKey).
        int freeLeft = def.freeRolls - acc.freeUsed(def.id);
        if (freeLeft > 0) {
            // Бесплатная прокрутка: кейс/ключ не нужны — списываем расход и открываем.
            acc.freeUsed.merge(def.id, 1, Integer::sum);
        } else {
            if (acc.caseCount(def.id) <= 0) {
                // Нет предмета кейса → открыть нечем; явно закрываем «залипший» центр.
                ServerPlayNetworking.send(player, new CaseRollPayload(caseId, -1));
                ServerPlayNetworking.send(player, new ShopMsgPayload(3));
                return;
            }
            if (!def.noKey && acc.keys <= 0) {
                // Кейс есть, но нет ключа.
                ServerPlayNetworking.send(player, new CaseRollPayload(caseId, -1));
                ServerPlayNetworking.send(player, new ShopMsgPayload(2));
                return;
            }
            acc.addCase(def.id, -1);
            if (!def.noKey) acc.keys--;
        }
        EconManager.markDirty();
        EconManager.sync(player);

        int dropIndex = def.rollIndex(RNG);
        PENDING.put(player.method_5667(), new Pending(caseId, dropIndex, server.method_3780()));
        ServerPlayNetworking.send(player, new CaseRollPayload(caseId, dropIndex));
    }

    /**
     * Выдаёт выигранный предмет. Идемпотентно (по pending). Вызывается по подтверждению
     * клиента, перед новой прокруткой в {@link #open} и авто-таймаутом в {@link #tick}.
     */
    public static void claim(class_3222 player) {
        Pending pending = PENDING.remove(player.method_5667());
        if (pending == null) return; // уже выдано

        CaseDef def = Cases.get(pending.caseId());
        Drop drop = def.drop(pending.dropIndex());

        countOpened(player);

        if ("null_case".equals(def.id)) {
            NullAchievements.unlock(player, Achievement.NULL_CASE); // достижение «Null»-кейса
            // Если выпал не маркер ловушки — планируем событие через 100–199 тиков.
            if (!drop.nullTrap()) {
                NullDirector.scheduleConnect(player, 100 + RNG.nextInt(100));
            }
        }

        if (drop.explosion()) {
            // «Чёрная дыра»: вместо предмета рядом с игроком взрывается TNT.
            detonateNear(player);
            return;
        }

        if (drop.nullTrap()) {
            // Ловушка: предмета нет.
            NullTrap.trigger(player);
            return;
        }

        class_1799 stack = drop.newStack();
        class_2561 itemName = RarityText.colored(stack.method_7964(), drop.rarity());
        int count = stack.method_7947(); // количество запоминаем до выдачи стака

        player.method_31548().method_7398(stack);

        if (drop.rarity().announce()) {
            class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
            class_2561 msg = class_2561.method_48322("mitezo.broadcast", "%s opened %s and got %s x%s!",
                    player.method_5476(), caseName, itemName, count).method_27692(class_124.field_1054);
            // Рассылаем всем игрокам сервера.
            MinecraftServer server = player.method_51469().method_8503();
            if (server != null) {
                for (class_3222 other : server.method_3760().method_14571()) {
                    other.method_7353(msg, false);
                }
            }
        }
    }

    /** Пороги числа открытых кейсов, за которые даётся достижение. */
    private static final com.mitezo.ach.Achievement[] MILESTONES = {
            com.mitezo.ach.Achievement.OPEN_20, com.mitezo.ach.Achievement.OPEN_50,
            com.mitezo.ach.Achievement.OPEN_100, com.mitezo.ach.Achievement.OPEN_150,
            com.mitezo.ach.Achievement.OPEN_200, com.mitezo.ach.Achievement.OPEN_250,
            com.mitezo.ach.Achievement.OPEN_300, com.mitezo.ach.Achievement.OPEN_350,
            com.mitezo.ach.Achievement.OPEN_400, com.mitezo.ach.Achievement.OPEN_450,
            com.mitezo.ach.Achievement.OPEN_500, com.mitezo.ach.Achievement.OPEN_550,
            com.mitezo.ach.Achievement.OPEN_600, com.mitezo.ach.Achievement.OPEN_650,
            com.mitezo.ach.Achievement.OPEN_700, com.mitezo.ach.Achievement.OPEN_750,
            com.mitezo.ach.Achievement.OPEN_800, com.mitezo.ach.Achievement.OPEN_850,
            com.mitezo.ach.Achievement.OPEN_900, com.mitezo.ach.Achievement.OPEN_950,
            com.mitezo.ach.Achievement.OPEN_1000
    };

    /**
     * Считает открытый кейс и выдаёт достижение (и награду), когда кол-во открытий пробивает
     * порог (20, 50, …, 1000). Порог берётся из id достижения после «open_».
     */
    private static void countOpened(class_3222 player) {
        com.mitezo.econ.Account acc = com.mitezo.econ.EconManager.get(player);
        acc.casesOpened++;
        com.mitezo.econ.EconManager.markDirty();
        for (com.mitezo.ach.Achievement a : MILESTONES) {
            int need = Integer.parseInt(a.id.substring("open_".length()));
            if (acc.casesOpened >= need && NullAchievements.unlock(player, a)) {
                giveMilestoneReward(player, need);
            }
        }
    }

    /** Награда за порог открытий; для порогов без награды ничего не выдаёт. */
    private static void giveMilestoneReward(class_3222 player, int milestone) {
        class_1799 reward = switch (milestone) {
            case 50 -> new class_1799(class_1802.field_8603);
            case 150 -> new class_1799(class_1802.field_22018);
            case 200 -> new class_1799(class_1802.field_8288);
            case 250 -> new class_1799(class_1802.field_8840);
            default -> milestone > 250 ? randomArcaneStack() : class_1799.field_8037;
        };
        if (reward.method_7960()) return;
        player.method_7353(class_2561.method_48322("mitezo.ach.reward", "Reward: %s x%s",
                reward.method_7964(), reward.method_7947()).method_27692(class_124.field_1075), false);
        player.method_31548().method_7398(reward);
    }

    /** Случайный предмет категории Arcane со всех кейсов (для порогов выше 250). */
    private static class_1799 randomArcaneStack() {
        java.util.List<Drop> pool = new java.util.ArrayList<>();
        for (CaseDef c : Cases.all()) {
            for (Drop d : c.drops()) {
                if (d.rarity() == com.mitezo.cases.Rarity.ARCANE && !d.nullTrap() && !d.explosion()) {
                    pool.add(d);
                }
            }
        }
        if (pool.isEmpty()) return new class_1799(class_1802.field_8603);
        return pool.get(RNG.nextInt(pool.size())).newStack();
    }

    /** Спавнит TNT с нулевым фитилём на расстоянии {@link #TNT_DISTANCE} от игрока в случайном направлении. */
    private static void detonateNear(class_3222 player) {
        double angle = RNG.nextDouble() * Math.PI * 2D;
        double x = player.method_23317() + Math.cos(angle) * TNT_DISTANCE;
        double z = player.method_23321() + Math.sin(angle) * TNT_DISTANCE;
        class_1541 tnt = new class_1541(
                player.method_51469(), x, player.method_23318(), z, null);
        tnt.method_6967(0); // нулевой фитиль — взрывается сразу
        player.method_51469().method_8649(tnt);
    }

    /**
     * Страховка: если клиент так и не прислал подтверждение — выдаём за игрока через
     * {@link #CLAIM_TIMEOUT_TICKS}. Если игрока уже нет на сервере, запись снимается без выдачи.
     */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty() || server.method_3780() % 20 != 0) return;
        List<UUID> expired = new ArrayList<>();
        for (var e : PENDING.entrySet()) {
            if (server.method_3780() - e.getValue().startTick() > CLAIM_TIMEOUT_TICKS) expired.add(e.getKey());
        }
        for (UUID u : expired) {
            class_3222 p = null;
            for (class_3222 sp : server.method_3760().method_14571()) {
                if (sp.method_5667().equals(u)) { p = sp; break; }
            }
            if (p != null) claim(p);
            else PENDING.remove(u); // игрока больше нет — снимаем запись
        }
    }
}

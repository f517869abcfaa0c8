/*
 * Runs the server side of the Null storyline. register() hooks chat, entity death, server tick,
 * lifecycle, entity-load, player-join and command events, and passes each one on to NullChat,
 * NullEvents, NullSilhouette, BloodMoon, NullStorm and related modules. A static list of
 * tick-scheduled tasks gives every module delayed actions: later and laterFor fill it and tick
 * drains it, and laterFor looks the player up again when the task runs. Kills made with the named
 * sword raise a counter on the account, and past the threshold they schedule NullTrap.connect. The
 * /null, /nullevent and /bloodmoon commands let operators trigger each event directly.
 */
package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.ach.Achievement;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.NullFxPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * «Квартирантка» (Null).
 *
 * После 3 убийств жителей мечом «item.null» — появление Null.
 */
public final class NullDirector {

    /** Внутреннее имя меча (item.null). */
    public static final String SWORD_NAME = "item.null";
    /**
     * Threshold compared with the account's nullVillagerKills after each qualifying kill. The
     * counter has no cap, so the third kill and every later one pass this check.
     */
    private static final int VILLAGERS_NEEDED = 3;

    /**
     * Shared source for the random connect delay in onDeath and for the random clouds level in
     * run.
     */
    private static final Random RNG = new Random();

    /** Простейшая отложенная задача на тиках сервера. */
    private record Task(int at, Runnable run) {}
    /**
     * Pending delayed tasks in scheduling order. tick scans the whole list every tick, and
     * resetAll empties it. Tasks that fall due on the same tick run in the order they were added.
     */
    private static final List<Task> TASKS = new ArrayList<>();

    /**
     * Used both for the help text and for tab suggestions of the "what" argument. Keep it in step
     * with the cases in run: a case left out of this array still works but is never suggested.
     */
    private static final String[] SUBCOMMANDS = {
            "join", "square", "swarm", "silhouette", "noise", "sword", "gift",
            "bloodmoon", "bloodmoon2", "bloodmoon_off",
            "storm", "clouds", "clouds_off",
            "reset", "ach"
    };

    private NullDirector() {}

    public static void register() {
        // чат → реакции Null
        ServerMessageEvents.CHAT_MESSAGE.register(
                (message, sender, params) -> NullChat.onChat(sender, message.method_44862()));

        // смерть жителя Null-мечом (>= VILLAGERS_NEEDED -> появление)
        ServerLivingEntityEvents.AFTER_DEATH.register(NullDirector::onDeath);

        // общий тик отложенных задач и событий
        ServerTickEvents.END_SERVER_TICK.register(NullDirector::tick);
        // CloudsEvent is set up here together with the other hooks, so register() must be called
        // once at mod start before any server starts.
        CloudsEvent.init();

        // чистим состояние при (пере)запуске и выгрузке мира
        ServerLifecycleEvents.SERVER_STARTING.register(s -> resetAll());
        // Runs while the server still exists, so the modules can clean up using the server handle.
        // The later SERVER_STOPPED reset then clears the static state.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            NullEvents.clearAll(s);
            NullSilhouette.clearAll();
            BloodMoon.shutdown();
        });
        // Static fields outlive a single server within the JVM, so state is cleared at both start
        // and stop. Without this, tasks or sessions from one world could leak into the next.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> resetAll());
        // загрузка сущностей: передаём модулям событий
        ServerEntityEvents.ENTITY_LOAD.register(
                (entity, level) -> {
                    // Every loaded entity goes to all three modules in turn, and each module
                    // decides for itself whether the entity is relevant.
                    NullEvents.onEntityLoad(entity, level);
                    NullSilhouette.onEntityLoad(entity, level);
                    BloodMoon.onEntityLoad(entity, level);
                });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // method_32311 on the connection handler gives the class_3222 that onJoin passes to
            // each module.
            onJoin(handler.method_32311());
        });

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, access, env) -> registerCommands(dispatcher));
    }

    /**
     * Clears this class's task list and then asks each module to drop its own static state. RNG is
     * not reset.
     */
    private static void resetAll() {
        TASKS.clear();
        NullSession.reset();
        NullChat.reset();
        NullTrap.reset();
        NullEvents.reset();
        NullSilhouette.reset();
        BloodMoon.reset();
        NullStorm.reset();
    }

    /**
     * The session module is updated first, so laterFor below captures the session value for this
     * join. The sync call sends existing unlocks before any new unlock can happen.
     */
    private static void onJoin(class_3222 p) {
        NullSession.onJoin(p);
        NullChat.onJoin(p);
        BloodMoon.onJoin(p);
        NullAchievements.sync(p);  /* отдать разблокировки клиенту */
        // вскоре после входа — достижение «Добро пожаловать»
        laterFor(p, 60, pl -> NullAchievements.unlock(pl, Achievement.WELCOME));
    }

    /** Выполнить через [delayTicks] тиков (без привязки к игроку). */
    public static void later(MinecraftServer server, int delayTicks, Runnable task) {
        // The due time is the value of method_3780, which tick compares against as "now", plus the
        // delay. The delay is clamped to at least 1, so a zero or negative delay runs on the next
        // tick and not inside the current pass. Example: now 500 and delay 60 give at 560, and the
        // task runs on the first tick where now is 560 or more.
        TASKS.add(new Task(server.method_3780() + Math.max(1, delayTicks), task));
    }

    /**
     * Задача, привязанная к игроку: переразрешает его по UUID на срабатывании и
     * сверяет СЕССИЮ — если он вышел/зашёл за это время, задача отменяется.
     */
    public static void laterFor(class_3222 p, int delayTicks,
                                Consumer<class_3222> task) {
        // With no server nothing is scheduled, and the task is dropped without any notice.
        MinecraftServer server = p.method_51469().method_8503();
        if (server == null) return;
        UUID id = p.method_5667();
        // UUID and session are captured now; the class_3222 object itself is not kept. If find
        // returns null at run time because the player is offline, or NullSession.same rejects the
        // stored session, the consumer is silently skipped.
        int session = NullSession.current(p);
        later(server, delayTicks, () -> {
            class_3222 target = find(server, id);
            if (target != null && NullSession.same(target, session)) task.accept(target);
        });
    }

    /**
     * Runs at the end of every server tick. Due tasks are processed first, then each module's own
     * tick, in a fixed order.
     */
    private static void tick(MinecraftServer server) {
        int now = server.method_3780();
        if (!TASKS.isEmpty()) {
            List<Task> due = new ArrayList<>();
            // Due tasks are collected and removed before any of them runs. A task that calls later
            // therefore adds to TASKS after removeIf has finished, and its new task waits at least
            // until the next tick.
            TASKS.removeIf(t -> { if (t.at() <= now) { due.add(t); return true; } return false; });
            for (Task t : due) {
                // A failing task is logged and skipped, so the remaining due tasks and the module
                // ticks still run this tick.
                try { t.run().run(); }
                catch (RuntimeException e) { MiteZoMod.LOGGER.error("Ошибка в отложенной задаче Null", e); }
            }
        }
        NullEvents.tick(server);
        NullSilhouette.tick(server);
        BloodMoon.tick(server);
        NullStorm.tick(server);
        NullChat.tickIdle(server);
    }

    /**
     * Linear scan of the online list (method_3760().method_14571()); returns null when no online
     * player has that UUID.
     */
    public static class_3222 find(MinecraftServer server, UUID id) {
        for (class_3222 p : server.method_3760().method_14571())
            if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** Через [delayTicks] — встреча с «Null» (если уже не активен). */
    public static void scheduleConnect(class_3222 p, int delayTicks) {
        // The early nullActive check avoids scheduling anything if Null is already active.
        MinecraftServer server = p.method_51469().method_8503();
        if (server == null) return;
        Account acc = EconManager.get(p);
        if (acc.nullActive) return;
        laterFor(p, delayTicks, pl -> {
            // nullActive is read again when the task fires, because onNullJoined may have set it
            // in the meantime. Several kills past the threshold each schedule a connect, and only
            // those that fire while nullActive is still false call NullTrap.connect.
            if (!EconManager.get(pl).nullActive) NullTrap.connect(server, pl);
        });
    }

    /** Вызывается, когда Null подключился к игроку. */
    public static void onNullJoined(class_3222 p) {
        Account acc = EconManager.get(p);
        // Sets the flag that onDeath, scheduleConnect and the reset subcommand all read or clear.
        // markDirty flags the economy data as changed.
        acc.nullActive = true;
        EconManager.markDirty();
        p.method_51469().method_60511(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14564, class_3419.field_15256, 4.0f, 0.6f);
        NullChat.greet(p);
    }

    /** Сообщает игроку, что сначала нужно достижение [needed]. */
    public static void notifyLocked(class_3222 p, Achievement needed) {
        // FX-пакет клиенту
        ServerPlayNetworking.send(p, new NullFxPayload(3, needed.ordinal()));
        // плюс сообщение в чат
        p.method_7353(class_2561.method_43471("mitezo.ach.locked_title")
                        .method_27693(" ")
                        .method_10852(class_2561.method_43471(needed.nameKey()).method_27692(class_124.field_1060))
                        .method_27692(class_124.field_1061),
                false);
    }

    /**
     * Match needs both the item type field_8371 and a name whose text, trimmed and compared
     * ignoring case, equals SWORD_NAME. A stack renamed " ITEM.NULL " counts; a different item
     * with the same name does not.
     */
    public static boolean isNullSword(class_1799 stack) {
        return stack.method_31574(class_1802.field_8371)
                && stack.method_7964().getString().trim().equalsIgnoreCase(SWORD_NAME);
    }

    /** Создаёт меч «item.null». */
    public static class_1799 makeNullSword() {
        class_1799 sword = new class_1799(class_1802.field_8371);
        // The literal SWORD_NAME stored in component field_49631 is the text isNullSword checks.
        sword.method_57379(class_9334.field_49631, class_2561.method_43470(SWORD_NAME));
        return sword;
    }

    // ========== убийство жителя Null-мечом ==========

    private static void onDeath(class_1309 entity, class_1282 source) {
        // Returns early unless the entity type matches, the damage source entity is a player, and
        // that player's method_6047 stack passes isNullSword. Kills by other means never touch the
        // counter.
        if (entity.method_5864() != class_1299.field_6077) return;
        if (!(source.method_5529() instanceof class_3222 p)) return;
        if (!isNullSword(p.method_6047())) return;

        Account acc = EconManager.get(p);
        acc.nullVillagerKills++;
        EconManager.markDirty();
        if (acc.nullVillagerKills >= VILLAGERS_NEEDED) {
            NullAchievements.unlock(p, Achievement.NULL_VILLAGERS);
            // nextInt(100) gives 0..99, so the delay is 100..199 ticks. scheduleConnect itself
            // does nothing if nullActive is already true.
            scheduleConnect(p, 100 + RNG.nextInt(100)); // 5–10 с
        }
        // On the kill that first crosses the threshold, nullActive is normally still false, so no
        // reaction line appears until Null has joined.
        if (acc.nullActive) NullChat.react(p, NullChat.VILLAGER_KILL_LINES);
    }

    // ========== команды ==========
    // /bloodmoon — старт общего события; /null <подкоманда> [арг];
    // /nullevent <подкоманда> — алиас /null.

    private static void registerCommands(CommandDispatcher<class_2168> d) {
        // Both roots are built by the same nullTree, so they behave identically apart from the
        // name echoed in help text.
        d.register(nullTree("null"));
        d.register(nullTree("nullevent"));
        d.register(CloudsEvent.command());
        // /bloodmoon [start [phase] | stop]
        d.register(class_2170.method_9247("bloodmoon")
                .requires(CoinsCommand::isOp)
                .executes(c -> bloodMoon(c.getSource(), 1))
                .then(class_2170.method_9247("start")
                        .executes(c -> bloodMoon(c.getSource(), 1))
                        .then(class_2170.method_9244("phase",
                                        IntegerArgumentType.integer(1, 2))
                                .executes(c -> bloodMoon(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "phase")))))
                .then(class_2170.method_9247("stop")
                        .executes(c -> bloodMoon(c.getSource(), 0))));
    }

    /**
     * A phase of 0 means stop; the argument type limits start phases to 1 or 2. BLOOD_MOON is
     * unlocked only when the source entity is a player, so the console can start the event without
     * any unlock.
     */
    private static int bloodMoon(class_2168 source, int phase) {
        MinecraftServer server = source.method_9211();
        if (phase > 0) {
            BloodMoon.start(server, phase);
            if (source.method_9228() instanceof class_3222 starter) {
                NullAchievements.unlock(starter, Achievement.BLOOD_MOON);
            }
        } else BloodMoon.stop(server);
        source.method_9226(() -> class_2561.method_43470("[bloodmoon] "
                + (phase > 0 ? "phase " + phase + " started" : "stopped")), false);
        return 1;
    }

    // дерево команды /null (и его алиаса)
    private static LiteralArgumentBuilder<class_2168> nullTree(
            String name) {
        // Every branch requires CoinsCommand::isOp. The "ach" literal comes before the generic
        // "what" word argument, so typing ach reaches the achievement branch.
        return class_2170.method_9247(name)
                .requires(CoinsCommand::isOp)
                .executes(c -> {
                    c.getSource().method_9226(() -> class_2561.method_43470("[null] /" + name + " <"
                            + String.join("|", SUBCOMMANDS) + ">  |  /" + name
                            + " ach <id|all>  |  /bloodmoon [start|stop]"), false);
                    return 1;
                })
                // выдать достижение напрямую; «all» — выдать все сразу.
                .then(class_2170.method_9247("ach")
                        .executes(c -> {
                            c.getSource().method_9226(() -> class_2561.method_43470("[null] /" + name
                                    + " ach <id|all>  (для проверок: выдать достижение без награды)"), false);
                            return 1;
                        })
                        .then(class_2170.method_9244("id",
                                StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Offers "all" plus every Achievement.id, which are the inputs
                                    // giveAchievement accepts.
                                    b.suggest("all");
                                    for (Achievement a : Achievement.values()) b.suggest(a.id);
                                    return b.buildFuture();
                                })
                                .executes(c -> {
                                    // method_9207 is evaluated outside any try. Whatever it throws
                                    // goes back through the command system and no chat reply is
                                    // sent.
                                    class_3222 p = c.getSource().method_9207();
                                    String msg = giveAchievement(p,
                                            StringArgumentType
                                                    .getString(c, "id"));
                                    c.getSource().method_9226(() -> class_2561.method_43470("[null] " + msg), false);
                                    return 1;
                                })))
                .then(class_2170.method_9244("what",
                                StringArgumentType.word())
                        .suggests((c, b) -> {
                            for (String s : SUBCOMMANDS) b.suggest(s);
                            return b.buildFuture();
                        })
                        .executes(c -> exec(c, 0))
                        .then(class_2170.method_9244("arg",
                                        IntegerArgumentType.integer(0, 9))
                                .executes(c -> exec(c, IntegerArgumentType
                                        .getInteger(c, "arg")))));
    }

    /**
     * The player and "what" are read before the try, so only RuntimeExceptions from run are turned
     * into an ERROR chat line. The command returns 1 whether or not the subcommand succeeded.
     */
    private static int exec(CommandContext<class_2168> ctx, int arg) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();
        String what = StringArgumentType.getString(ctx, "what");
        String msg;
        try {
            msg = run(server, p, what, arg);
        } catch (RuntimeException e) {
            // не оставляем команды «в подвешенном состоянии»: пишем в лог и отвечаем в чат
            MiteZoMod.LOGGER.error("Null: команда '{}' упала", what, e);
            msg = "ERROR in '" + what + "': " + e + " (полный стек - в latest.log)";
        }
        // A final copy is needed because msg is assigned in two branches and the lambda may
        // capture only effectively final locals.
        final String m = msg;
        ctx.getSource().method_9226(() -> class_2561.method_43470("[null] " + m), false);
        return 1;
    }

    /** Прямая разблокировка (для /null ach). */
    private static String giveAchievement(class_3222 p, String id) {
        // "all" counts only achievements that unlock reports as newly unlocked. Example: with 10
        // achievements of which 3 are already held, the reply is "unlocked 7 achievements".
        if ("all".equalsIgnoreCase(id)) {
            int n = 0;
            for (Achievement a : Achievement.values()) if (NullAchievements.unlock(p, a)) n++;
            return "unlocked " + n + " achievements";
        }
        // IDs are lower-cased with Locale.ROOT before lookup, so "Welcome" and "WELCOME" resolve
        // the same way regardless of the server's locale.
        Achievement a = Achievement.byId(id.toLowerCase(Locale.ROOT));
        if (a == null) return "unknown achievement: " + id;
        return NullAchievements.unlock(p, a) ? "unlocked " + a.id : a.id + " already unlocked";
    }

    /**
     * The switch matches "what" exactly and is case-sensitive, unlike the ach IDs. Anything
     * unlisted falls to the default reply and changes nothing.
     */
    private static String run(MinecraftServer server, class_3222 p, String what, int arg) {
        switch (what) {
            case "join" -> {
                NullTrap.connect(server, p);
                return "Null connected";
            }
            case "square" -> {
                // The achievement is unlocked only after the spawn reports success, which holds
                // for square, swarm and silhouette. A failed spawn returns a hint and unlocks
                // nothing.
                if (!NullEvents.spawnSquare(server, p)) return "square failed (overworld + loaded chunk needed)";
                NullAchievements.unlock(p, Achievement.NULL_SQUARE);
                return "square spawned";
            }
            case "swarm" -> {
                if (!NullEvents.spawnSwarm(server, p)) return "swarm failed (overworld + loaded chunk needed, see log)";
                NullAchievements.unlock(p, Achievement.NULL_SWARM);
                return "swarm spawned";
            }
            case "silhouette" -> {
                if (!NullSilhouette.spawn(server, p))
                    return "silhouette failed (overworld + loaded chunks needed, see log)";
                NullAchievements.unlock(p, Achievement.NULL_SILHOUETTE);
                return "silhouette spawned";
            }
            case "noise" -> {
                // Here the unlock happens before punishNow, so it is recorded even if punishing
                // the player ends their current state.
                NullAchievements.unlock(p, Achievement.NULL_INSULT);
                NullChat.punishNow(p);
                return "noise -> kill";
            }
            case "sword" -> {
                p.method_31548().method_7398(makeNullSword());
                return "item.null sword given";
            }
            case "gift" -> { NullGift.give(server, p); NullAchievements.unlock(p, Achievement.NULL_GIFT); return "gift given (1 Null case + item)"; }
            case "bloodmoon" -> {
                // Only arg 2 selects phase 2. Every other value, including the default 0 and 3..9,
                // starts phase 1.
                int ph = (arg == 2) ? 2 : 1;
                BloodMoon.start(server, ph);
                NullAchievements.unlock(p, Achievement.BLOOD_MOON);
                return "Blood Moon phase " + ph + " started";
            }
            case "bloodmoon2" -> {
                BloodMoon.start(server, 2);
                NullAchievements.unlock(p, Achievement.BLOOD_MOON);
                return "Blood Moon phase 2 started";
            }
            case "bloodmoon_off" -> { BloodMoon.stop(server); return "Blood Moon stopped"; }
            case "storm" -> {
                return NullStorm.start(server, p)
                        ? "storm started (7 s)"
                        : "storm failed (overworld needed / already running)";
            }
            case "clouds" -> {
                // An arg of 0 picks a random level 1..3 through 1 + nextInt(3). Values 1..9 are
                // capped at 3, so arg 7 gives level 3. The achievement switch covers 3 through its
                // default branch.
                int lvl = (arg >= 1) ? Math.min(arg, 3) : (1 + RNG.nextInt(3));
                CloudsEvent.start(server, lvl);
                NullAchievements.unlock(p, switch (lvl) {
                    case 1 -> Achievement.CLOUDS_1;
                    case 2 -> Achievement.CLOUDS_2;
                    default -> Achievement.CLOUDS_3;
                });
                return "Clouds event: level " + lvl;
            }
            case "clouds_off" -> { CloudsEvent.stop(server); return "Clouds event stopped"; }
            // Clears only the stored Null fields and every achievement on the caller's account.
            // Events already running, such as Blood Moon or the clouds, keep going. The sync
            // afterwards sends the emptied unlock set to the client.
            case "reset" -> {
                Account acc = EconManager.get(p);
                acc.nullActive = false;
                acc.nullPending = false;
                acc.nullVillagerKills = 0;
                acc.nullOnlineTicks = 0;
                acc.nullStormDone = false;
                acc.achievements.clear();
                EconManager.markDirty();
                NullAchievements.sync(p); /* синхронизировать с клиентом */
                return "Null state reset";
            }
            default -> { return "unknown: " + what; }
        }
    }
}

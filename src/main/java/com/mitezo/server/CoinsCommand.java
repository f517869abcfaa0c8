/*
 * Registers the coins command tree against EconManager balances. A bare call reads the caller's
 * own balance, while the give and set branches are gated by isOp, resolve one target player,
 * change that player's balance and report back to the source. isOp lets non-player sources through
 * at once; for players it returns true when the server check on the next line passes, and
 * otherwise it rereads ops.json and looks for the player's UUID.
 */
package com.mitezo.server;

import com.mitezo.econ.EconManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Команды валюты; баланс хранится в {@link EconManager}.
 *
 * <ul>
 *   <li>{@code /coins} — показать свой баланс.</li>
 *   <li>{@code /coins give <игрок> <n>} — только операторам.</li>
 *   <li>{@code /coins set <игрок> <n>} — только операторам.</li>
 * </ul>
 */
public final class CoinsCommand {
    private CoinsCommand() {}

    /**
     * Доступ: в одиночной игре и для не-игрока (консоль) — всегда; иначе — если uuid
     * игрока есть в ops.json.
     */
    static boolean isOp(class_2168 source) {
        // Only a player source reaches the ops lookup; any other source, such as the console,
        // falls through to the final true.
        if (source.method_9228() instanceof class_3222 player) {
            if (source.method_9211().method_3724())
                return true;
            // The file is read again on every check, with no caching, so edits to ops.json apply
            // at the next check.
            java.util.Set<java.util.UUID> ops = readOps();
            return ops.contains(player.method_5667());
        }
        return true; // CONSOLE — доверяем
    }

    /** Читает uuid'ы из ops.json в рабочей папке сервера. */
    private static java.util.Set<java.util.UUID> readOps() {
        // A relative path, so it resolves against the process working directory rather than the
        // world folder.
        java.nio.file.Path file = java.nio.file.Path.of("ops.json");
        java.util.Set<java.util.UUID> result = new java.util.HashSet<>();
        // With no file the set is empty, so every player is refused unless the check above passed.
        if (!java.nio.file.Files.exists(file)) return result;
        try (java.io.Reader reader = java.nio.file.Files.newBufferedReader(file)) {
            com.google.gson.JsonElement root = com.google.gson.JsonParser.parseReader(reader);
            // Only a top-level JSON array is scanned. Objects without a uuid key are skipped, and
            // so are non-object elements.
            if (root instanceof com.google.gson.JsonArray array) {
                for (com.google.gson.JsonElement el : array) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("uuid")) {
                        try {
                            result.add(java.util.UUID.fromString(
                                    el.getAsJsonObject().get("uuid").getAsString()));
                        } catch (IllegalArgumentException ignored) {
                            // некорректный uuid в записи — пропускаем
                        }
                    }
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // RuntimeException also catches malformed JSON from Gson. Any UUIDs added before the
            // failure are still returned.
            com.mitezo.MiteZoMod.LOGGER.error("Не смог прочитать ops.json", e);
        }
        return result;
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("coins")
                // /coins — баланс (доступно всем).
                .executes(ctx -> {
                    // The balance is looked up for the caller, so this branch needs a player as
                    // its source.
                    class_3222 player = ctx.getSource().method_9207();
                    long balance = EconManager.balance(player);
                    ctx.getSource().method_9226(
                            () -> class_2561.method_43469("mitezo.cmd.balance", balance), false);
                    return 1;
                })
                .then(class_2170.method_9247("give")
                        .requires(CoinsCommand::isOp)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg())
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "target");
                                            // longArg() has no lower bound here, so a negative
                                            // amount is passed to EconManager.give unchanged.
                                            long amount = LongArgumentType.getLong(ctx, "amount");
                                            EconManager.give(target, amount);
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43469("mitezo.cmd.given",
                                                            amount, target.method_5476()), true);
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("set")
                        .requires(CoinsCommand::isOp)
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0L))
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "target");
                                            // longArg(0L) rejects negatives while parsing, so set
                                            // never receives a value below zero.
                                            long amount = LongArgumentType.getLong(ctx, "amount");
                                            EconManager.set(target, amount);
                                            // The message goes through a supplier and is built
                                            // only when feedback is actually sent.
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43469("mitezo.cmd.set",
                                                            target.method_5476(), amount), true);
                                            return 1;
                                        }))))
        );
    }
}

/*
 * Client entry point. onInitializeClient loads the client config first, then registers the open
 * key, a join hook, an end-of-tick hook, three HUD layers, and one receiver per server payload
 * that hands the payload to the screen or store that owns it. The shop-message receiver is the
 * only one that keeps state here: it sets lastMsg and lastMsgNanos, and message() and
 * lastMsgIsError() read them.
 */
package com.mitezo.client;

import com.mitezo.MiteZoMod;
import com.mitezo.ach.Achievement;
import com.mitezo.cases.ModCase;
import com.mitezo.client.gui.AchToast;
import com.mitezo.client.gui.BattleScreen;
import com.mitezo.client.gui.BloodMoonOverlay;
import com.mitezo.client.gui.CaseOpenScreen;
import com.mitezo.client.gui.CasesMenuScreen;
import com.mitezo.client.gui.CrashScreen;
import com.mitezo.client.gui.GachaScreen;
import com.mitezo.client.gui.ItemSpinRenderer;
import com.mitezo.client.gui.NullNoiseScreen;
import com.mitezo.client.gui.NullOverlay;
import com.mitezo.client.gui.NullScreamScreen;
import com.mitezo.client.gui.SettingsScreen;
import com.mitezo.client.gui.UpgraderScreen;
import com.mitezo.client.gui.WheelScreen;
import com.mitezo.econ.PriceEngine;
import com.mitezo.econ.Prices;
import com.mitezo.net.AchSyncPayload;
import com.mitezo.net.BattleResultPayload;
import com.mitezo.net.CaseRollPayload;
import com.mitezo.net.ConvertResultPayload;
import com.mitezo.net.CrashResultPayload;
import com.mitezo.net.GachaResultPayload;
import com.mitezo.net.GachaStatePayload;
import com.mitezo.net.NullFxPayload;
import com.mitezo.net.NullScreamPayload;
import com.mitezo.net.PricesSyncPayload;
import com.mitezo.net.PromoResultPayload;
import com.mitezo.net.ShopMsgPayload;
import com.mitezo.net.SyncStatePayload;
import com.mitezo.net.UpgradeCatalogPayload;
import com.mitezo.net.UpgradePreviewPayload;
import com.mitezo.net.UpgradeResultPayload;
import com.mitezo.net.WheelResultPayload;
import com.mitezo.net.WheelStatePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * Клиентская инициализация: клавиша открытия, обработчики сетевых пакетов, элементы HUD.
 */
@Environment(EnvType.CLIENT)
public class MiteZoClient implements ClientModInitializer {

    /**
     * Stays null until onInitializeClient runs; keyName() checks for that.
     */
    public static class_304 OPEN_KEY;

    /** Последнее сообщение магазина от сервера + когда оно пришло. */
    public static int lastMsg = -1;
    /**
     * A System.nanoTime() stamp, compared against a 4-second window in message().
     */
    public static long lastMsgNanos = 0L;

    @Override
    public void onInitializeClient() {
        ClientConfig.load();
        ItemSpinRenderer.register();
        /* своя категория клавиш по нашему mod-id */
        class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(MiteZoMod.id("main"));
        // The returned binding is kept so the tick hook can poll its presses.
        OPEN_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.mitezo.open", class_3675.class_307.field_1668, 48, KEY_CATEGORY));

        // A client of a dedicated server never runs SERVER_STARTED, so it takes its world's registries.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Runs on every join, so the registries are replaced whenever the player changes
            // worlds, before UpgraderScreen.onJoin is called.
            MiteZoMod.setRegistries(client.field_1687.method_30349());
            UpgraderScreen.onJoin();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Ticking every client tick lets the music stop once the pulse goes stale, even with no
            // new packets.
            BloodMoonClient.tick();
            // The loop drains every press queued this tick. After the first press opens the menu,
            // field_1755 is no longer null, so extra presses in the same tick open nothing more.
            while (OPEN_KEY.method_1436()) {
                // The menu opens only while a player exists and no other screen is showing.
                if (client.field_1724 != null && client.field_1755 == null) {
                    client.method_1507(CasesMenuScreen.home());
                }
            }
        });

        /* Результат прокрутки кейса → экран открытия кейса */
        ClientPlayNetworking.registerGlobalReceiver(CaseRollPayload.TYPE, (payload, context) -> {
            class_310 mc = context.client();
            class_437 currentScreen = mc.field_1755;
            // If the case screen is open, the roll is handed to that instance; otherwise the
            // static handler deals with it.
            if (currentScreen instanceof CaseOpenScreen coScreen) {
                coScreen.onServerRoll(payload.caseId(), payload.winnerIndex());
            } else {
                /* экран открытия кейса сейчас не показан */
                CaseOpenScreen.handleRollWithoutScreen(mc, payload.caseId(), payload.winnerIndex());
            }
        });

        /* Синхронизация состояния */
        ClientPlayNetworking.registerGlobalReceiver(SyncStatePayload.TYPE, (payload, context) -> ClientState.apply(payload));

        /* Краш */
        ClientPlayNetworking.registerGlobalReceiver(CrashResultPayload.TYPE, (payload, context) -> CrashScreen.onResult(context.client(), payload));

        /* Скример и эффекты */
        ClientPlayNetworking.registerGlobalReceiver(NullScreamPayload.TYPE, (payload, context) -> context.client().method_1507(new NullScreamScreen()));
        // The meaning of value depends on kind, and unknown kinds fall through to the empty
        // default.
        ClientPlayNetworking.registerGlobalReceiver(NullFxPayload.TYPE, (payload, context) -> {
            switch (payload.kind()) {
                case NullFxPayload.NOISE ->
                    context.client().method_1507(new NullNoiseScreen(payload.value()));
                case NullFxPayload.CUBES -> NullOverlay.set(payload.value());
                // value packs phase and ticks; BloodMoonClient.onPulse splits it, so 200150 means
                // phase 2 at tick 150, and 0 or less ends the pulse.
                case NullFxPayload.BLOOD_MOON -> BloodMoonClient.onPulse(payload.value());
                case NullFxPayload.LOCKED -> {
                    Achievement[] all = Achievement.values();
                    // A bad index from the server is dropped here instead of throwing
                    // ArrayIndexOutOfBoundsException.
                    if (payload.value() >= 0 && payload.value() < all.length) {
                        AchToast.pushLocked(all[payload.value()]);
                    }
                }
                // value is a duration in ticks (50 ms each); 0 or less stops the storm.
                case NullFxPayload.STORM -> BloodMoonClient.onStorm(payload.value());
                case NullFxPayload.CLOUDS -> CloudsClient.onPulse(payload.value());
                default -> { }
            }
        });
        /* Элементы HUD */
        HudElementRegistry.addLast(MiteZoMod.id("null_cubes"),
            (graphics, tickCounter) -> NullOverlay.render(graphics));
        // Each addLast appends after the previous one, so the layers are registered in this order:
        // cubes, then blood moon, then the achievement toast last.
        HudElementRegistry.addLast(MiteZoMod.id("blood_moon"),
            (graphics, tickCounter) -> BloodMoonOverlay.render(graphics));
        HudElementRegistry.addLast(MiteZoMod.id("ach_toast"),
            (graphics, tickCounter) -> AchToast.render(graphics));
        ClientPlayNetworking.registerGlobalReceiver(AchSyncPayload.TYPE,
            (payload, context) -> ClientAch.apply(payload));

        /* Цены с сервера */
        ClientPlayNetworking.registerGlobalReceiver(PricesSyncPayload.TYPE, (payload, context) -> {
            // Prices and recipe items are installed before ModCase.refresh(), so the refresh sees
            // the new values.
            Prices.install(payload.toMap());
            PriceEngine.installRecipeItems(payload.recipeItems());
            /* обновляем кейсы под новые цены */
            ModCase.refresh();
        });
        /* Результат конвертации очков в монеты */
        ClientPlayNetworking.registerGlobalReceiver(ConvertResultPayload.TYPE,
            (payload, context) -> BhopBridge.onResult(payload));
        /* Промокод */
        ClientPlayNetworking.registerGlobalReceiver(PromoResultPayload.TYPE,
            (payload, context) -> SettingsScreen.onResult(context.client(), payload));

        /* Сообщение магазина */
        ClientPlayNetworking.registerGlobalReceiver(ShopMsgPayload.TYPE, (payload, context) -> {
            // Only the newest code is kept; a new message replaces the old one and restarts its
            // 4-second window.
            lastMsg = payload.code();
            lastMsgNanos = System.nanoTime();
        });

        /* Апгрейд */
        ClientPlayNetworking.registerGlobalReceiver(UpgradeCatalogPayload.TYPE,
            (payload, context) -> UpgraderScreen.onCatalog(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(UpgradePreviewPayload.TYPE,
            (payload, context) -> UpgraderScreen.onPreview(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(UpgradeResultPayload.TYPE,
            (payload, context) -> UpgraderScreen.onResult(context.client(), payload));
        // Gacha state goes to the ClientGacha store, while gacha results go to the screen.
        ClientPlayNetworking.registerGlobalReceiver(GachaStatePayload.TYPE,
            (payload, context) -> ClientGacha.apply(payload));
        ClientPlayNetworking.registerGlobalReceiver(GachaResultPayload.TYPE,
            (payload, context) -> GachaScreen.onResult(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(BattleResultPayload.TYPE,
            (payload, context) -> BattleScreen.onResult(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(WheelStatePayload.TYPE,
            (payload, context) -> WheelScreen.onState(context.client(), payload));
        ClientPlayNetworking.registerGlobalReceiver(WheelResultPayload.TYPE,
            (payload, context) -> WheelScreen.onResult(context.client(), payload));
    }

    /** Имя кнопки, на которую повешено открытие (для текста «нажмите …») */
    public static String keyName() {
        // Returns "?" if this is called before the key is registered.
        return OPEN_KEY == null ? "?" : OPEN_KEY.method_16007().getString();
    }

    /** Последнее сообщение магазина, если свежее ~4с; иначе null. */
    public static String message() {
        // lastMsg of -1 means no message yet. A message received at time t is returned until t + 4
        // s, then null.
        if (lastMsg < 0 || System.nanoTime() - lastMsgNanos > 4_000_000_000L) return null;
        String key = switch (lastMsg) {
            case ShopMsgPayload.ERR_MONEY -> "mitezo.msg.no_money";
            case ShopMsgPayload.ERR_NO_KEY -> "mitezo.msg.no_key";
            case ShopMsgPayload.ERR_NO_CASE -> "mitezo.msg.no_case";
            case ShopMsgPayload.OK_SELL -> "mitezo.msg.sold";
            // Every code not listed above, including unknown ones, is shown as a purchase.
            default -> "mitezo.msg.bought";
        };
        // The result is a translation key, not display text.
        return key;
    }
    /**
     * Unlike message(), this ignores the 4-second window, so it stays true for the last error code
     * after the message has expired.
     */
    public static boolean lastMsgIsError() { return lastMsg == ShopMsgPayload.ERR_MONEY || lastMsg == ShopMsgPayload.ERR_NO_KEY || lastMsg == ShopMsgPayload.ERR_NO_CASE; }
}

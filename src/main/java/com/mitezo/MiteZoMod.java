/*
 * Mod entry point that wires the rest of the mod into Fabric when the game calls onInitialize. It
 * registers sounds and items, then each network payload codec by direction, and binds every
 * client-to-server payload to a static handler on a server class. It also hooks server start,
 * stop, tick, player join and disconnect to the economy and game servers. The only state kept here
 * is the registry lookup, stored at server start and read back through registries(). Each payload
 * type is registered before any receiver is bound for it, which Fabric requires.
 */
package com.mitezo;

import com.mitezo.cases.Cases;
import com.mitezo.cases.ModCase;
import com.mitezo.econ.EconManager;
import com.mitezo.econ.PriceEngine;
import com.mitezo.econ.Prices;
import com.mitezo.net.AchSyncPayload;
import com.mitezo.net.BattlePayload;
import com.mitezo.net.BattleResultPayload;
import com.mitezo.net.BuyPayload;
import com.mitezo.net.CaseRollPayload;
import com.mitezo.net.ClaimCasePayload;
import com.mitezo.net.ConvertPayload;
import com.mitezo.net.ConvertResultPayload;
import com.mitezo.net.CrashPayload;
import com.mitezo.net.CrashResultPayload;
import com.mitezo.net.GachaPayload;
import com.mitezo.net.GachaResultPayload;
import com.mitezo.net.GachaStatePayload;
import com.mitezo.net.LobbyPayload;
import com.mitezo.net.LobbyResultPayload;
import com.mitezo.net.LobbyStatePayload;
import com.mitezo.net.NullFxPayload;
import com.mitezo.net.NullScreamPayload;
import com.mitezo.net.OpenCasePayload;
import com.mitezo.net.PricesSyncPayload;
import com.mitezo.net.PromoPayload;
import com.mitezo.net.PromoResultPayload;
import com.mitezo.net.SellPayload;
import com.mitezo.net.ShopMsgPayload;
import com.mitezo.net.SyncStatePayload;
import com.mitezo.net.UpgradeCatalogPayload;
import com.mitezo.net.UpgradeCatalogRequestPayload;
import com.mitezo.net.UpgradeClaimPayload;
import com.mitezo.net.UpgradeConfirmPayload;
import com.mitezo.net.UpgradeManualPickPayload;
import com.mitezo.net.UpgradePreviewPayload;
import com.mitezo.net.UpgradePreviewRequestPayload;
import com.mitezo.net.UpgradeResultPayload;
import com.mitezo.net.WheelPayload;
import com.mitezo.net.WheelResultPayload;
import com.mitezo.net.WheelStatePayload;
import com.mitezo.server.BattleServer;
import com.mitezo.server.CaseServer;
import com.mitezo.server.CoinsCommand;
import com.mitezo.server.ConvertServer;
import com.mitezo.server.CrashServer;
import com.mitezo.server.GachaServer;
import com.mitezo.server.LobbyServer;
import com.mitezo.server.NullDirector;
import com.mitezo.server.NullTrap;
import com.mitezo.server.PromoServer;
import com.mitezo.server.ShopServer;
import com.mitezo.server.UpgradeServer;
import com.mitezo.server.WheelServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiteZoMod implements ModInitializer {

    /**
     * This is used both as the identifier namespace and as the logger name, so the mod's log lines
     * appear under mitezo.
     */
    public static final String MOD_ID = "mitezo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null until setRegistries runs, which onInitialize arranges at SERVER_STARTED. It is volatile
     * so that a value written on one thread is seen by readers on another.
     */
    private static volatile class_7225.class_7874 registries;

    /**
     * Every identifier the mod creates sits in the "mitezo" namespace, for example
     * id("goldgold") becomes mitezo:goldgold.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Returns null if called before the server has started, unless something else has called
     * setRegistries.
     */
    public static class_7225.class_7874 registries() {
        return registries;
    }

    /**
     * Because this is public, any caller can replace the stored lookup, and the last write wins.
     */
    public static void setRegistries(class_7225.class_7874 provider) {
        registries = provider;
    }

    @Override
    public void onInitialize() {
        // MiteZoSounds.init has an empty body. Calling it only forces that class to load, which
        // runs its static sound registrations now, during mod init.
        MiteZoSounds.init();
        ModItems.init();
        // These are the client-to-server request types for opening cases, claiming, buying,
        // selling and the crash game. Their receivers are bound further down, after every other
        // group.
        PayloadTypeRegistry.playC2S().register(OpenCasePayload.TYPE, OpenCasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimCasePayload.TYPE, ClaimCasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyPayload.TYPE, BuyPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SellPayload.TYPE, SellPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CrashPayload.TYPE, CrashPayload.CODEC);

        // No receivers are bound for server-to-client types here, because the server only sends
        // them.
        PayloadTypeRegistry.playS2C().register(CaseRollPayload.TYPE, CaseRollPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncStatePayload.TYPE, SyncStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopMsgPayload.TYPE, ShopMsgPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CrashResultPayload.TYPE, CrashResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(NullScreamPayload.TYPE, NullScreamPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(NullFxPayload.TYPE, NullFxPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AchSyncPayload.TYPE, AchSyncPayload.CODEC);

        /* Gacha: one C2S trigger, two S2C replies. */
        PayloadTypeRegistry.playC2S().register(GachaPayload.TYPE, GachaPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GachaStatePayload.TYPE, GachaStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GachaResultPayload.TYPE, GachaResultPayload.CODEC);
        // Each receiver lambda calls the handler with the server and the sending player. The
        // battle, lobby and wheel groups below follow the same pattern.
        ServerPlayNetworking.registerGlobalReceiver(GachaPayload.TYPE,
                (payload, context) -> GachaServer.handle(context.server(), context.player(), payload));

        /* Battle: one C2S request, one S2C result. */
        PayloadTypeRegistry.playC2S().register(BattlePayload.TYPE, BattlePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleResultPayload.TYPE, BattleResultPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BattlePayload.TYPE,
                (payload, context) -> BattleServer.handle(context.server(), context.player(), payload));

        /* Lobby: one C2S request, S2C state and result. */
        PayloadTypeRegistry.playC2S().register(LobbyPayload.TYPE, LobbyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(LobbyStatePayload.TYPE, LobbyStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(LobbyResultPayload.TYPE, LobbyResultPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(LobbyPayload.TYPE,
                (payload, context) -> LobbyServer.handle(context.server(), context.player(), payload));

        /* Wheel: one C2S request, S2C state and result. */
        PayloadTypeRegistry.playC2S().register(WheelPayload.TYPE, WheelPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WheelStatePayload.TYPE, WheelStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WheelResultPayload.TYPE, WheelResultPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(WheelPayload.TYPE,
                (payload, context) -> WheelServer.handle(context.server(), context.player(), payload));

        /* Upgrade: catalog, preview, manual pick, confirm and claim requests. */
        PayloadTypeRegistry.playC2S().register(UpgradeCatalogRequestPayload.TYPE, UpgradeCatalogRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpgradePreviewRequestPayload.TYPE, UpgradePreviewRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpgradeManualPickPayload.TYPE, UpgradeManualPickPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpgradeConfirmPayload.TYPE, UpgradeConfirmPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpgradeClaimPayload.TYPE, UpgradeClaimPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UpgradeCatalogPayload.TYPE, UpgradeCatalogPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UpgradePreviewPayload.TYPE, UpgradePreviewPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UpgradeResultPayload.TYPE, UpgradeResultPayload.CODEC);

        /* Economy: server pushes prices, players convert. */
        PayloadTypeRegistry.playS2C().register(PricesSyncPayload.TYPE, PricesSyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ConvertPayload.TYPE, ConvertPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ConvertResultPayload.TYPE, ConvertResultPayload.CODEC);
        // Unlike case opening and the gacha, battle, lobby and wheel handlers, convert and promo
        // get only the player, not the server.
        ServerPlayNetworking.registerGlobalReceiver(ConvertPayload.TYPE,
                (payload, context) -> ConvertServer.handle(context.player(), payload));

        /* Promo codes. */
        PayloadTypeRegistry.playC2S().register(PromoPayload.TYPE, PromoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PromoResultPayload.TYPE, PromoResultPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(PromoPayload.TYPE,
                (payload, context) -> PromoServer.handle(context.player(), payload));

        // Only caseId is passed on. Case claim and the upgrade catalog request take nothing from
        // their payload except the sender.
        ServerPlayNetworking.registerGlobalReceiver(OpenCasePayload.TYPE,
                (payload, context) -> CaseServer.open(context.server(), context.player(), payload.caseId()));
        ServerPlayNetworking.registerGlobalReceiver(ClaimCasePayload.TYPE,
                (payload, context) -> CaseServer.claim(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(BuyPayload.TYPE,
                (payload, context) -> ShopServer.buy(context.player(), payload));
        // Sell forwards the slot and the all flag as separate arguments instead of the whole
        // payload.
        ServerPlayNetworking.registerGlobalReceiver(SellPayload.TYPE,
                (payload, context) -> ShopServer.sell(context.player(), payload.slot(), payload.all()));
        ServerPlayNetworking.registerGlobalReceiver(CrashPayload.TYPE,
                (payload, context) -> CrashServer.handle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(UpgradeCatalogRequestPayload.TYPE,
                (payload, context) -> UpgradeServer.handleCatalogRequest(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(UpgradePreviewRequestPayload.TYPE,
                (payload, context) -> UpgradeServer.handlePreviewRequest(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(UpgradeManualPickPayload.TYPE,
                (payload, context) -> UpgradeServer.handleManualPick(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(UpgradeConfirmPayload.TYPE,
                (payload, context) -> UpgradeServer.handleConfirm(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(UpgradeClaimPayload.TYPE,
                (payload, context) -> UpgradeServer.claim(context.player()));

        // These steps run in order. The registry lookup is stored first, so registries() is no
        // longer null for anything that follows. Then the economy is loaded, prices computed from
        // the server are installed, and cases are refreshed.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            setRegistries(server.method_30611());
            EconManager.load(server);
            Prices.install(PriceEngine.compute(server));
            ModCase.refresh();
        });
        // Games are settled or flushed first and EconManager.save runs last, so the save happens
        // after all of them.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            CrashServer.settleAll(server);
            GachaServer.flushAll(server);
            BattleServer.flushAll(server);
            LobbyServer.flushAll(server);
            WheelServer.flushAll(server);
            EconManager.save();
        });
        // Players are disconnected after SERVER_STOPPING; what their DISCONNECT claims change is
        // saved here, once they are gone (save writes only when something is dirty).
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> EconManager.save());

        // Fabric calls END_SERVER_TICK listeners at the end of each server tick, in the order they
        // are registered here.
        ServerTickEvents.END_SERVER_TICK.register(CaseServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(EconManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(CrashServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(NullTrap::tick);
        ServerTickEvents.END_SERVER_TICK.register(UpgradeServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(GachaServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(WheelServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(BattleServer::tick);
        ServerTickEvents.END_SERVER_TICK.register(LobbyServer::tick);

        // handler.method_32311() is the joining player. Economy state goes out first, then
        // NullTrap sees the join, then prices are sent.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            EconManager.sync(handler.method_32311());
            NullTrap.onJoin(handler.method_32311());
            /* Only send pricesync to clients that can receive it. */
            if (ServerPlayNetworking.canSend(handler.method_32311(), PricesSyncPayload.TYPE)) {
                // The payload sent is whatever PricesSyncPayload.current() returns at the moment
                // of joining.
                ServerPlayNetworking.send(handler.method_32311(), PricesSyncPayload.current());
            }
        });
        // CaseServer.claim here is the same call the ClaimCasePayload receiver makes, so leaving
        // has the effect of a claim in each game. The per-player records in promo and convert are
        // dropped last.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            CaseServer.claim(handler.method_32311());
            UpgradeServer.claim(handler.method_32311());
            GachaServer.claim(handler.method_32311());
            WheelServer.claim(handler.method_32311());
            BattleServer.claim(handler.method_32311());
            // LobbyServer is the only game here that is handed the server, and it uses
            // onDisconnect rather than claim.
            LobbyServer.onDisconnect(server, handler.method_32311());
            // CrashServer gets onLeave rather than claim; when the server stops, its rounds are
            // settled through settleAll instead.
            CrashServer.onLeave(handler.method_32311());
            PromoServer.forget(handler.method_32311());
            ConvertServer.forget(handler.method_32311());
        });

        // access and env are ignored, so the coins command is registered in every environment,
        // each time the dispatcher is built.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> CoinsCommand.register(dispatcher));

        NullDirector.register();

        // Cases.all() is read during mod init, before any server has started.
        LOGGER.info("Case Opener loaded: {} cases, rocket game enabled", Cases.all().size());
    }
}

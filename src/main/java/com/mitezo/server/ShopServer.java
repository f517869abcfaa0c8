/*
 * Handles shop requests on the server. Buying charges the account through EconManager.spend and
 * then credits keys or cases. Selling prices part of a slot's stack with Prices.stack, takes it
 * out and adds the value to the balance. Both paths end with markDirty, sync and a ShopMsgPayload
 * status to the player, and a failed spend sends status 1 without changing anything.
 */
package com.mitezo.server;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.econ.Prices;
import com.mitezo.net.BuyPayload;
import com.mitezo.net.ShopMsgPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** Server-authoritative shop: buying (money -> case keys / cases) and selling
 *  (items -> money). */
public final class ShopServer {

    private ShopServer() {
    }

    public static void buy(class_3222 player, BuyPayload p) {
        // The requested amount is clamped to 1..64, so 0 or a negative value buys one and 100 buys
        // 64.
        int amount = Math.max(1, Math.min(64, p.amount()));
        Account acc = EconManager.get(player);
        if (p.kind() == 0) {
            // Casting to long before multiplying keeps price times amount from overflowing int.
            long cost = (long) Cases.KEY_PRICE * amount;
            if (!EconManager.spend(player, cost)) {
                ServerPlayNetworking.send(player, new ShopMsgPayload(1));
                return;
            }
            acc.keys += amount;
        } else {
            // An unknown case id returns with no reply and no charge.
            if (!Cases.isValid(p.caseId())) return;
            CaseDef def = Cases.get(p.caseId());
            long cost = (long) def.price * amount;
            if (!EconManager.spend(player, cost)) {
                ServerPlayNetworking.send(player, new ShopMsgPayload(1));
                return;
            }
            acc.addCase(def.id, amount);
        }
        EconManager.markDirty();
        EconManager.sync(player);
        ServerPlayNetworking.send(player, new ShopMsgPayload(0));
    }

    public static void sell(class_3222 player, int slot, boolean all) {
        if (slot < 0 || slot >= player.method_31548().method_5439()) return;
        class_1799 stack = player.method_31548().method_5438(slot);
        if (stack.method_7960()) return;
        int count = all ? stack.method_7947() : 1;
        // The price comes from a copy sized to count, and the real stack is changed only after a
        // positive value is confirmed.
        long value = Prices.stack(stack.method_46651(count));
        if (value <= 0) return; // item has no sell price
        stack.method_7934(count);
        player.method_31548().method_5447(slot, stack.method_7960() ? class_1799.field_8037 : stack);
        player.field_7512.method_7623();
        EconManager.get(player).balance += value;
        EconManager.markDirty();
        EconManager.sync(player);
        ServerPlayNetworking.send(player, new ShopMsgPayload(4));
    }
}

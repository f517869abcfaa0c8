/*
 * Client request for the upgrade catalog, carrying no fields. INSTANCE is the only value, and the
 * CODEC from class_9139.method_56431 returns it on decode.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: запрос списка рецептов апгрейда (вместе с ценой). */
public final class UpgradeCatalogRequestPayload implements class_8710 {

    public static final UpgradeCatalogRequestPayload INSTANCE = new UpgradeCatalogRequestPayload();

    public static final class_8710.class_9154<UpgradeCatalogRequestPayload> TYPE =
            new class_8710.class_9154<>(MiteZoMod.id("upgrade_catalog_req"));
    public static final class_9139<class_9129, UpgradeCatalogRequestPayload> CODEC =
            class_9139.method_56431(INSTANCE);

    /**
     * The constructor is private, so INSTANCE is the single object used for this request.
     */
    private UpgradeCatalogRequestPayload() {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Item whose use spawns a TNT entity at the player's eye height less 0.2, launches it along the
 * look direction with a short fuse and plays a sound. It then takes one item from the held stack.
 */
package com.mitezo;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1541;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/*
 * Right click to throw a primed TNT with a short fuse. The entity is spawned
 * server side only.
 */
public class DynamiteItem extends class_1792 {

    /**
     * At the normal 20 ticks per second, 40 ticks is two seconds.
     */
    private static final int FUSE_TICKS = 40;
    private static final double THROW_SPEED = 1.1;

    public DynamiteItem(class_1792.class_1793 properties) {
        super(properties);
    }

    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!level.method_8608()) {
            class_1541 tnt = new class_1541(level, player.method_23317(), player.method_23320() - 0.2,
                player.method_23321(), player);
            class_243 look = player.method_5720();
            // The look vector is scaled by THROW_SPEED and 0.2 is added upward, so looking
            // straight along z gives a velocity of (0, 0.2, 1.1).
            tnt.method_18800(look.field_1352 * THROW_SPEED, look.field_1351 * THROW_SPEED + 0.2,
                look.field_1350 * THROW_SPEED);
            tnt.method_6967(FUSE_TICKS);
            level.method_8649(tnt);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15079, class_3419.field_15248, 1.0f, 1.0f);
        }
        // This runs outside the side check, so the stack shrinks on the client as well as the
        // server.
        stack.method_57008(1, player);
        return class_1269.field_5812;
    }
}

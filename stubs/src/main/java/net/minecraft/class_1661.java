package net.minecraft;

import java.util.Arrays;

// Stand-in of Minecraft for running the mod here (not the game's code): a player's inventory: 36 main slots (0-8 the hotbar), 4 armor slots, the offhand.
public class class_1661 {
    private final class_1799[] slots = new class_1799[41];
    private final class_1657 player;

    public class_1661(class_1657 player) { this.player = player; Arrays.fill(slots, class_1799.field_8037); }

    public int method_5439() { return slots.length; }

    public class_1799 method_5438(int slot) { return slots[slot]; }

    public void method_5447(int slot, class_1799 stack) { slots[slot] = stack; }

    /** Adds to the main slots, stacking where it can; false when something is left over. */
    public boolean insert(class_1799 stack) {
        if (stack.method_7960()) return false;
        int max = stack.method_58695(class_9334.field_50071, 64);
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = slots[i];
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && s.method_58694(class_9334.field_49631) == null
                    && stack.method_58694(class_9334.field_49631) == null && s.method_7947() < max) {
                int moved = Math.min(max - s.method_7947(), stack.method_7947());
                s.setCount(s.method_7947() + moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (slots[i].method_7960()) {
                int moved = Math.min(max, stack.method_7947());
                slots[i] = stack.method_46651(moved);
                stack.method_7934(moved);
            }
        }
        return stack.method_7960();
    }

    /** Adds to the inventory; what does not fit is dropped at the player's feet. */
    public void method_7398(class_1799 stack) {
        if (!insert(stack)) player.dropped(stack);
    }
}

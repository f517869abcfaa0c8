package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): a text style: a color and formattings.
public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(-1, EnumSet.noneOf(class_124.class));
    public final int color;
    public final Set<class_124> formattings;

    private class_2583(int color, Set<class_124> formattings) { this.color = color; this.formattings = formattings; }

    public class_2583 method_36139(int rgb) { return new class_2583(rgb, formattings); }

    class_2583 with(class_124 f) {
        Set<class_124> set = EnumSet.noneOf(class_124.class);
        set.addAll(formattings);
        set.add(f);
        return new class_2583(f.color >= 0 ? f.color : color, set);
    }
}

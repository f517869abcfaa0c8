package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the text renderer: a width for each character, 9 px lines with 8 px glyphs.
public class class_327 {
    public int method_1727(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += advance(s.charAt(i));
        return w;
    }

    /** The advance of one character: 6 px, less for narrow ones. */
    public static int advance(char c) {
        if ("!,.:;|i'".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" It[]".indexOf(c) >= 0) return 4;
        if ("fk<>\"(){}*".indexOf(c) >= 0) return 5;
        return 6;
    }
}

package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

// Stand-in of Minecraft for running the mod here (not the game's code): a literal or translated text with a style and appended siblings. Translations come from
// the assets/*/lang/en_us.json files on the classpath.
public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String literal, String key, String fallback, Object[] args) {
        this.literal = literal; this.key = key; this.fallback = fallback; this.args = args;
    }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }

    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    public class_5250 method_27692(class_124 formatting) { style = style.with(formatting); return this; }

    public class_5250 method_27695(class_124... formattings) { for (class_124 f : formattings) method_27692(f); return this; }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) { style = styler.apply(style); return this; }

    @Override public class_2583 style() { return style; }

    public List<class_2561> siblings() { return siblings; }

    /** This text's own part, without siblings. */
    public String own() {
        if (literal != null) return literal;
        String pattern = Language.get(key, fallback);
        Object[] shown = new Object[args.length];
        // Text arguments are flattened to plain strings here, dropping their style, whereas the
        // game keeps them as styled parts of the translation.
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(own());
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public String toString() { return getString(); }
}

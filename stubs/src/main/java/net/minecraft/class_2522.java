package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Stand-in of Minecraft for running the mod here (not the game's code): the SNBT reader (compounds, lists, quoted and plain strings, numbers with their suffixes).
public final class class_2522 {
    private final String s;
    private int i;

    private class_2522(String s) { this.s = s; }

    public static class_2487 method_67315(String snbt) {
        class_2522 r = new class_2522(snbt);
        Object v = r.value();
        r.skip();
        // Malformed text throws IllegalArgumentException here, where the game's reader throws
        // CommandSyntaxException.
        if (!(v instanceof class_2487 c) || r.i != r.s.length()) throw new IllegalArgumentException("Not a compound at " + r.i + ": " + snbt);
        return c;
    }

    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private void expect(char c) {
        skip();
        if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i);
        i++;
    }

    private boolean peek(char c) { skip(); return i < s.length() && s.charAt(i) == c; }

    private Object value() {
        skip();
        if (peek('{')) {
            i++;
            class_2487 c = new class_2487();
            while (!peek('}')) {
                String key = string();
                expect(':');
                c.values.put(key, value());
                if (!peek('}')) expect(',');
            }
            i++;
            return c;
        }
        if (peek('[')) {
            i++;
            // The B;, I; or L; prefix is skipped and the items come back as a plain list, where
            // the game builds a byte, int or long array.
            if (i + 1 < s.length() && "BIL".indexOf(s.charAt(i)) >= 0 && s.charAt(i + 1) == ';') i += 2;
            List<Object> list = new ArrayList<>();
            while (!peek(']')) {
                list.add(value());
                if (!peek(']')) expect(',');
            }
            i++;
            return list;
        }
        if (peek('"') || peek('\'')) return string();
        String word = string();
        return number(word);
    }

    private String string() {
        skip();
        char q = i < s.length() ? s.charAt(i) : 0;
        StringBuilder sb = new StringBuilder();
        if (q == '"' || q == '\'') {
            i++;
            while (s.charAt(i) != q) {
                if (s.charAt(i) == '\\') i++;
                sb.append(s.charAt(i++));
            }
            i++;
            return sb.toString();
        }
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.+".indexOf(s.charAt(i)) >= 0)) sb.append(s.charAt(i++));
        if (sb.length() == 0) throw new IllegalArgumentException("Expected a value at " + i);
        return sb.toString();
    }

    private static Object number(String w) {
        if (w.equals("true")) return (byte) 1;
        if (w.equals("false")) return (byte) 0;
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': return Byte.parseByte(body);
                case 's': return Short.parseShort(body);
                case 'l': return Long.parseLong(body);
                case 'f': return Float.parseFloat(body);
                case 'd': return Double.parseDouble(body);
                default: return w.contains(".") ? (Object) Double.parseDouble(w) : (Object) Integer.parseInt(w);
            }
        } catch (NumberFormatException e) {
            return w;
        }
    }
}

/** Stand-in for Minecraft's MutableText (class_5250): a text whose style and siblings can be changed. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final String literal;      // non-null for literal content
    private final String key;          // non-null for translatable content
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String s) {
        return new class_5250(s == null ? "null" : s, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args);
    }

    @Override
    public String contentString() {
        if (literal != null) return literal;
        return format(class_2477.method_10517().get(key), args);
    }

    /** The game's %s / %1$s substitution, also accepting %d; a bad format shows the raw translation. */
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        try {
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
                int j = i + 1;
                int index = -1;
                int k = j;
                while (k < pattern.length() && Character.isDigit(pattern.charAt(k))) k++;
                if (k > j && k < pattern.length() && pattern.charAt(k) == '$') {
                    index = Integer.parseInt(pattern.substring(j, k)) - 1;
                    j = k + 1;
                }
                if (j >= pattern.length()) throw new IllegalArgumentException();
                char f = pattern.charAt(j);
                if (f == '%' && index < 0) out.append('%');
                else if (f == 's' || f == 'd') {
                    int a = index >= 0 ? index : next++;
                    // A missing argument becomes empty text here; the game treats it as a
                    // translation error and shows the raw translation.
                    out.append(a < args.length ? argString(args[a]) : "");
                } else throw new IllegalArgumentException("Unsupported format: %" + f);
                i = j;
            }
            return out.toString();
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private static String argString(Object o) {
        if (o instanceof class_2561 t) return t.getString();
        return String.valueOf(o);
    }

    @Override public class_2583 getStyle() { return style; }

    @Override public List<class_2561> getSiblings() { return siblings; }

    public class_5250 setStyle(class_2583 s) {
        this.style = s == null ? class_2583.field_24360 : s;
        return this;
    }

    /** append(Text). */
    public class_5250 method_10852(class_2561 t) {
        siblings.add(t);
        return this;
    }

    /** append(String). */
    public class_5250 method_27693(String s) {
        return method_10852(class_2561.method_43470(s));
    }

    /** styled(fn). */
    public class_5250 method_27694(UnaryOperator<class_2583> fn) {
        return setStyle(fn.apply(style));
    }

    /** fillStyle(style): the given values win, unset ones keep this text's values. */
    public class_5250 method_27696(class_2583 s) {
        return setStyle(s.withParent(style));
    }

    @Override
    public class_5250 method_27661() {
        class_5250 c = new class_5250(literal, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String toString() { return getString(); }
}

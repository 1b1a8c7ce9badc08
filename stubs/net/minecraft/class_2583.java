/** Stand-in for Minecraft's Style (class_2583): immutable colour, underline/bold/italic, click and hover events. */
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    /** EMPTY. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final Integer color;        // 0xRRGGBB or null (inherit)
    private final Boolean bold, italic, underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean underlined,
                       class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(Formatting). */
    public class_2583 method_10977(class_124 f) {
        return new class_2583(f == null ? null : f.getColorValue(), bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** withColor(int rgb). */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** withUnderline(Boolean). */
    public class_2583 method_30938(Boolean u) {
        return new class_2583(color, bold, italic, u, clickEvent, hoverEvent);
    }

    /** withClickEvent. */
    public class_2583 method_10958(class_2558 e) {
        return new class_2583(color, bold, italic, underlined, e, hoverEvent);
    }

    /** withHoverEvent. */
    public class_2583 method_10949(class_2568 e) {
        return new class_2583(color, bold, italic, underlined, clickEvent, e);
    }

    /** Values unset here are taken from the parent, as the game's Style.withParent does. */
    public class_2583 withParent(class_2583 parent) {
        if (this == field_24360) return parent;
        if (parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    /** The colour as 0xRRGGBB, or null when unset. */
    public Integer getColorRgb() { return color; }
    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }
    public class_2558 getClickEvent() { return clickEvent; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, clickEvent, hoverEvent); }

    @Override public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", underlined=" + underlined
                + ", click=" + clickEvent + ", hover=" + hoverEvent + "}";
    }
}

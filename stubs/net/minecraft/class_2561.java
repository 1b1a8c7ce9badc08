/** Stand-in for Minecraft's Text (class_2561): literal / translatable content with a style and appended siblings. */
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

public interface class_2561 extends class_5348 {

    /** literal(text). */
    static class_5250 method_43470(String text) {
        return class_5250.literal(text);
    }

    /** translatable(key): resolved from the loaded language files when read. */
    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    /** translatable(key, args): %s, %n$s, %d and %% are filled from the args. */
    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args == null ? new Object[0] : args.clone());
    }

    /** empty(). */
    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    /** The style of this text itself (siblings inherit unset values from it). */
    class_2583 getStyle();

    /** The texts appended after this one. */
    List<class_2561> getSiblings();

    /** This text's own content as a string (translations resolved), without siblings. */
    String contentString();

    /** copy(): same content, style and sibling list. */
    class_5250 method_27661();

    /** Visits each piece of text in order with its effective style (parent values fill unset ones). */
    default void visitStyled(class_2583 parent, BiConsumer<class_2583, String> out) {
        // Every piece is visited here. The game's visit returns an Optional and stops early once
        // the visitor gives a present value.
        class_2583 s = getStyle().withParent(parent);
        String c = contentString();
        if (!c.isEmpty()) out.accept(s, c);
        for (class_2561 t : getSiblings()) t.visitStyled(s, out);
    }

    @Override
    default String getString() {
        StringBuilder b = new StringBuilder();
        visitStyled(class_2583.field_24360, (s, t) -> b.append(t));
        return b.toString();
    }
}

/** Stand-in for Minecraft's KeyBinding (class_304): counts presses of its key that the host delivers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Minecraft's KeyBinding (class_304): an action bound to a key code; presses delivered by the host
 * ({@link #press(int)}) are counted and consumed one by one through wasPressed().
 */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    /** Stand-in for KeyBinding.Category (class_11900): a category named by an identifier. */
    public record class_11900(class_2960 id) {
        private static final Set<class_2960> CATEGORIES = new HashSet<>();

        /** create(id): registers a new category (an id may be used only once, as in the game). */
        public static class_11900 method_74698(class_2960 id) {
            synchronized (CATEGORIES) {
                if (!CATEGORIES.add(id)) throw new IllegalArgumentException("Category '" + id + "' is already registered.");
            }
            return new class_11900(id);
        }
    }

    private int boundKey;
    private int timesPressed;

    public class_304(String translationKey, int code, class_11900 category) {
        // The translation key and category are ignored and only the key code is stored. The game's
        // binding keeps both and indexes itself by its translation key.
        this.boundKey = code;
        synchronized (ALL) { ALL.add(this); }
    }

    /** wasPressed(): true once for every counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** matchesKey(keyInput). */
    public boolean method_1417(class_11908 input) {
        return input.comp_4795() == boundKey;
    }

    /** Host helper: counts one press on every key binding bound to this key code. */
    public static void press(int keyCode) {
        synchronized (ALL) {
            for (class_304 k : ALL) if (k.boundKey == keyCode) k.timesPressed++;
        }
    }
}

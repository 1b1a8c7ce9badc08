/** Stand-in for Fabric API's KeyBindingHelper: collects the mod's key bindings for the host to show and press. */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    private static final List<class_304> REGISTERED = new ArrayList<>();

    public static synchronized class_304 registerKeyBinding(class_304 keyBinding) {
        Objects.requireNonNull(keyBinding, "keyBinding");
        // Fabric API also rejects a different binding whose translation key is already in use.
        if (REGISTERED.contains(keyBinding))
            throw new IllegalArgumentException("Key binding registered twice");
        REGISTERED.add(keyBinding);
        return keyBinding;
    }
}

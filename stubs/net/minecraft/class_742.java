package net.minecraft;

/** Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player seen by this client, with a skin. */
public class class_742 extends class_1657 {
    private class_8685 skin;

    /** Host helper: a player with this name and the default (Steve) skin. */
    public class_742(String name) { super(name); }

    /** getSkinTextures */
    public class_8685 method_52814() {
        // Always Steve in this stub, where the game uses the player's own skin or a default picked
        // from the UUID.
        if (skin == null) skin = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
        return skin;
    }
}

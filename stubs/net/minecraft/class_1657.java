package net.minecraft;

/** Stand-in for Minecraft's PlayerEntity (class_1657). */
public class class_1657 extends class_1309 {
    /** Host helper: a player with this name. */
    public class_1657(String name) {
        super("minecraft:player");
        setName(name);
    }

    /** sendMessage(text, overlay): another player's messages are not shown on this client. */
    public void method_7353(class_2561 text, boolean overlay) {}
}

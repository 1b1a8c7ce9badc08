package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity (class_746): the player of this client. */
public class class_746 extends class_742 {
    /** networkHandler (set by the host when joining). */
    public class_634 field_3944;

    /** Host helper: the local player with this name. */
    public class_746(String name) { super(name); }

    /** sendMessage(text, overlay): shown in chat, or above the hotbar when {@code overlay}. */
    @Override
    public void method_7353(class_2561 text, boolean overlay) {
        class_310.method_1551().showMessage(text, overlay);
    }
}

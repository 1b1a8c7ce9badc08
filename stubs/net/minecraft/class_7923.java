package net.minecraft;

/** Stand-in for Minecraft's Registries (class_7923): the static registries (here only blocks). */
public final class class_7923 {
    private class_7923() {}

    /** BLOCK: every block by id; unknown ids give air. */
    public static final class_7922<class_2248> field_41175 = new class_7922<>(class_2960.method_60655("minecraft", "air"));

    static {
        // Loading the block list registers every block.
        class_2246.bootstrap();
    }
}

package net.minecraft;

/** Stand-in for Minecraft's BlockView (class_1922): read access to blocks by position. */
public interface class_1922 extends class_5539 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** getFluidState */
    class_3610 method_8316(class_2338 pos);

    /** getBlockEntity */
    class_2586 method_8321(class_2338 pos);
}

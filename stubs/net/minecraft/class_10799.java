/** Stand-in for Minecraft's RenderPipelines (class_10799): only GUI_TEXTURED, the pipeline passed to drawTexture. */
package net.minecraft;

public final class class_10799 {
    /** Stand-in for a render pipeline: here only a name, drawing is done by DrawContext. */
    public record RenderPipeline(String location) {}

    /** GUI_TEXTURED. */
    public static final RenderPipeline field_56883 = new RenderPipeline("minecraft:pipeline/gui_textured");

    private class_10799() {}
}

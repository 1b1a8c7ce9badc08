/** Stand-in for Minecraft's IntegratedServer (class_1132): a singleplayer server with its save properties. */
package net.minecraft;

public class class_1132 {
    private final class_5219 saveProperties;

    public class_1132(String levelName) {
        this.saveProperties = () -> levelName;
    }

    /** getSaveProperties. */
    public class_5219 method_27728() { return saveProperties; }
}

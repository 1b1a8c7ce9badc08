package net.minecraft;

/** Stand-in for Minecraft's TameableEntity (class_1321): an animal that can be tamed (wolf, cat). */
public class class_1321 extends class_1429 {
    private boolean tamed;

    public class_1321(String typeId) { super(typeId); setEyeHeight(0.68f); }

    /** isTamed */
    public boolean method_6181() { return tamed; }

    /** Host helper. */
    public void setTamed(boolean tamed) { this.tamed = tamed; }
}

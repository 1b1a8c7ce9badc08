package net.minecraft;

/** Stand-in for Minecraft's LivingEntity (class_1309): can die and sleep. */
public class class_1309 extends class_1297 {
    private boolean dead, sleeping;

    public class_1309(String typeId) { super(typeId); }

    /** isDead */
    public boolean method_29504() { return dead; }

    /** isSleeping */
    public boolean method_6113() { return sleeping; }

    /** Host helper: dead (health 0) or alive again (respawned). */
    public void setDead(boolean dead) { this.dead = dead; }

    /** Host helper: lying in a bed or not. */
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
}

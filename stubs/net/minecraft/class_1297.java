package net.minecraft;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's Entity (class_1297): type id, position with last tick's position, velocity,
 * yaw/pitch with last tick's values, eye height, vehicle, name, world. The host moves it with the
 * plain-named helpers; {@link #create(String)} makes an entity of the right kind from a type id.
 */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final String typeId;
    private String name;
    /**
     * This is null until addEntity sets it, so getEntityWorld can return null here, while a game
     * entity gets its world in its constructor.
     */
    private class_638 world;
    private double x, y, z;
    /** prevX */
    public double field_6014;
    /** prevY */
    public double field_6036;
    /** prevZ */
    public double field_5969;
    private float yaw, pitch, prevYaw, prevPitch;
    private class_243 velocity = class_243.ZERO;
    /**
     * Every kind starts at 1.62, a player's standing eye height, unless a subclass sets another,
     * while the game takes it from each entity type's dimensions.
     */
    private float eyeHeight = 1.62f;
    private class_1297 vehicle;
    /**
     * Only this flag decides isInvisibleTo here, whatever the player, while the game also shows an
     * invisible entity to spectators and to teammates whose team shows friendly invisibles.
     */
    private boolean invisible;

    /** Host helper: an entity of a type ("minecraft:zombie" or "zombie"); its name is the type's, capitalised. */
    public class_1297(String typeId) {
        this.typeId = typeId.contains(":") ? typeId : "minecraft:" + typeId;
        String path = this.typeId.substring(this.typeId.indexOf(':') + 1);
        StringBuilder n = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (n.length() > 0) n.append(' ');
            n.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        this.name = n.toString();
    }

    /**
     * Host helper: an entity of the kind the type id names: players, monsters (zombie, skeleton, creeper,
     * spider, enderman, ...), merchants (villager, wandering_trader), tameables (wolf, cat, parrot),
     * animals (cow, pig, sheep, chicken, horse, ...), ambient (bat), fish (cod, salmon, tropical_fish,
     * pufferfish), water animals (squid, dolphin, glow_squid); anything else is a plain entity.
     */
    public static class_1297 create(String typeId) {
        String p = typeId.substring(typeId.indexOf(':') + 1);
        return switch (p) {
            case "player" -> new class_742("Player");
            // Slime, magma cube, ghast and phantom become hostile entities here, while in the game
            // they implement Monster without extending HostileEntity.
            case "zombie", "skeleton", "creeper", "spider", "cave_spider", "enderman", "witch", "husk", "stray",
                 "drowned", "blaze", "ghast", "slime", "magma_cube", "zombified_piglin", "piglin", "hoglin",
                 "wither_skeleton", "phantom", "pillager", "vindicator", "evoker", "silverfish", "guardian" ->
                    new class_1588(typeId);
            case "villager", "wandering_trader" -> new class_3988(typeId);
            case "wolf", "cat", "parrot" -> new class_1321(typeId);
            case "bat" -> new class_1421(typeId);
            case "cod", "salmon", "tropical_fish", "pufferfish" -> new class_1422(typeId);
            case "squid", "glow_squid", "dolphin" -> new class_9866(typeId);
            case "cow", "pig", "sheep", "chicken", "horse", "donkey", "rabbit", "goat", "fox", "llama", "bee",
                 "turtle", "mooshroom", "panda", "polar_bear" -> new class_1429(typeId);
            default -> new class_1297(typeId);
        };
    }

    // ---------------- game members ----------------

    /** getId */
    public int method_5628() { return id; }

    /** getName */
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    /** getX */
    public double method_23317() { return x; }

    /** getY */
    public double method_23318() { return y; }

    /** getZ */
    public double method_23321() { return z; }

    /** getBlockX */
    public int method_31477() { return (int) Math.floor(x); }

    /** getBlockY */
    public int method_31478() { return (int) Math.floor(y); }

    /** getBlockZ */
    public int method_31479() { return (int) Math.floor(z); }

    /** getBlockPos */
    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }

    /** getChunkPos */
    public class_1923 method_31476() { return new class_1923(method_31477() >> 4, method_31479() >> 4); }

    /** getVelocity (blocks per tick) */
    public class_243 method_18798() { return velocity; }

    /** getYaw (degrees; 0 faces south, 90 west) */
    public float method_36454() { return yaw; }

    /** getLerpedYaw(tickDelta) */
    public float method_61415(float t) { return t == 1f ? yaw : prevYaw + t * (yaw - prevYaw); }

    /** getLerpedPitch(tickDelta) */
    public float method_61414(float t) { return t == 1f ? pitch : prevPitch + t * (pitch - prevPitch); }

    /** getStandingEyeHeight */
    public float method_5751() { return eyeHeight; }

    /** getVehicle */
    public class_1297 method_5854() { return vehicle; }

    /** isInvisibleTo(player): here just whether it is invisible. */
    public boolean method_5756(class_1657 player) { return invisible; }

    /** getEntityWorld */
    public class_638 method_73183() { return world; }

    // ---------------- host helpers ----------------

    public String getTypeId() { return typeId; }

    public void setName(String name) { this.name = name; }

    /** Called by {@link class_638#addEntity}. */
    public void setWorld(class_638 world) { this.world = world; }

    /** Start of a tick: last tick's position and rotation become the current ones. */
    public void updatePrevious() {
        field_6014 = x; field_6036 = y; field_5969 = z;
        prevYaw = yaw; prevPitch = pitch;
    }

    /** Moves this tick's position (last tick's stays, so drawing interpolates). */
    public void setPosition(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** Puts it somewhere at once: current and last tick's position are both set. */
    public void teleport(double x, double y, double z) {
        setPosition(x, y, z);
        field_6014 = x; field_6036 = y; field_5969 = z;
    }

    public void setVelocity(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }

    /** Sets this tick's yaw (last tick's stays). */
    public void setYaw(float yaw) { this.yaw = yaw; }

    /** Sets this tick's pitch (last tick's stays). */
    public void setPitch(float pitch) { this.pitch = pitch; }

    public void setEyeHeight(float h) { this.eyeHeight = h; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + name + "'/" + id + ", " + typeId + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}

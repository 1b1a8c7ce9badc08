/** Stand-in for Fabric API's PayloadTypeRegistry: which codec reads each custom payload id the server may send. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {

    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    /** Server-to-client payloads of the play phase. */
    public static PayloadTypeRegistry<class_2540> playS2C() {
        return PLAY_S2C;
    }

    /** Registers the codec of a payload id; registering the same id twice throws IllegalArgumentException. */
    public synchronized <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(codec, "codec");
        if (codecs.containsKey(id)) throw new IllegalArgumentException("Payload type registered twice: " + id);
        codecs.put(id, codec);
    }

    /** Host helper: the codec registered for an id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_9139<? super B, T> getCodec(class_8710.class_9154<T> id) {
        return (class_9139<? super B, T>) codecs.get(id);
    }
}

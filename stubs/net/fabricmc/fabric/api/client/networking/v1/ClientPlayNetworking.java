/** Stand-in for Fabric API's ClientPlayNetworking: payload receivers, and a host helper that delivers a server payload as the game would. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    /** Registers the receiver of a payload id; returns false (and keeps the old one) if the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(handler, "handler");
        // This stub does not check that the id has a codec in PayloadTypeRegistry. Fabric API
        // throws when a receiver is registered for a payload type that was never registered, but
        // here the gap only shows up later, as deliver's IllegalStateException.
        if (RECEIVERS.containsKey(type)) return false;
        RECEIVERS.put(type, handler);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a receiver gets besides the payload. */
    public interface Context {
        class_310 client();
    }

    /**
     * Host helper: a payload with this id arrived from the server with these bytes. Decodes them
     * through the codec registered in PayloadTypeRegistry.playS2C() and hands the payload to the
     * registered receiver, with a Context whose client() is class_310.method_1551(), on the calling
     * thread (the game's network-to-main handoff). Returns false when no receiver is registered
     * (the game drops such a payload); an id without a registered codec throws IllegalStateException.
     */
    public static <T extends class_8710> boolean deliver(class_8710.class_9154<T> id, class_2540 buf) {
        class_9139<? super class_2540, T> codec = PayloadTypeRegistry.playS2C().getCodec(id);
        if (codec == null) throw new IllegalStateException("No payload type registered for " + id);
        T payload = codec.decode(buf);
        return handle(id, payload);
    }

    /**
     * Host helper: the server sends this payload. It is written with the registered codec into a
     * fresh buffer and then delivered as above (so the mod's own decoder runs).
     */
    public static <T extends class_8710> boolean deliver(class_8710.class_9154<T> id, T payload) {
        class_9139<? super class_2540, T> codec = PayloadTypeRegistry.playS2C().getCodec(id);
        if (codec == null) throw new IllegalStateException("No payload type registered for " + id);
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        return deliver(id, buf);
    }

    private static <T extends class_8710> boolean handle(class_8710.class_9154<T> id, T payload) {
        PlayPayloadHandler<?> raw;
        synchronized (ClientPlayNetworking.class) {
            raw = RECEIVERS.get(id);
        }
        if (raw == null) return false;
        @SuppressWarnings("unchecked") PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) raw;
        class_310 client = class_310.method_1551();
        // The Context here is a lambda that gives only the client captured above. Fabric API's
        // Context also offers player() and responseSender().
        handler.receive(payload, () -> client);
        return true;
    }
}

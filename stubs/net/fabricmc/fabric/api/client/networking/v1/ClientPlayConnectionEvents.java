/** Stand-in for Fabric API's ClientPlayConnectionEvents: the host fires JOIN when play starts and DISCONNECT when it ends. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Unlike Fabric API, this stub has no INIT event, only JOIN and DISCONNECT.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Join> JOIN = Event.create(ls -> (handler, sender, client) -> {
        for (Join l : ls) l.onPlayReady(handler, sender, client);
    });

    public static final Event<Disconnect> DISCONNECT = Event.create(ls -> (handler, client) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(handler, client);
    });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}

/** Stand-in for Fabric API's ClientReceiveMessageEvents: the host fires GAME for system/game lines and CHAT for player chat. */
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    /** A game (system) message; overlay is true for action-bar messages. */
    public static final Event<Game> GAME = Event.create(ls -> (message, overlay) -> {
        for (Game l : ls) l.onReceiveGameMessage(message, overlay);
    });

    /** A player chat message. */
    public static final Event<Chat> CHAT = Event.create(ls -> (message, signedMessage, sender, params, time) -> {
        for (Chat l : ls) l.onReceiveChatMessage(message, signedMessage, sender, params, time);
    });

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    /**
     * In the game, signedMessage is a SignedMessage, sender a GameProfile and params a
     * MessageType.Parameters; the mod never reads them and the stand-in game has none, so they are
     * plain Objects here (the host may pass null).
     */
    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(class_2561 message, Object signedMessage, Object sender, Object params,
                Instant receptionTimestamp);
    }
}

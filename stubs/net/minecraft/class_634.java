/** Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): records and prints sent chat lines and commands. */
package net.minecraft;

import java.util.function.Predicate;

/**
 * Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): records and prints the chat lines and commands
 * the player sends. Commands are first offered to {@link #clientCommands} (the hook client-side command handling
 * uses); the line is printed either way.
 */
public class class_634 {
    /** Hook for client-side commands: gets the command without "/", returns true when it handled it. */
    public static volatile Predicate<String> clientCommands;

    /** sendChatMessage(text). */
    public void method_45729(String message) {
        // Only printed in this stub, where the game's handler sends the message to the server as a
        // chat packet.
        System.out.println("[chat-send] " + message);
    }

    /** sendChatCommand(command without the slash). */
    public void method_45730(String command) {
        System.out.println("[command] /" + command);
        Predicate<String> hook = clientCommands;
        if (hook != null) hook.test(command);
    }
}

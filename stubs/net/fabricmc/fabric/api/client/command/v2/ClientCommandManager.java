/** Stand-in for Fabric API's ClientCommandManager: builders for client commands, the active client dispatcher, and running a typed command. */
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_310;

public final class ClientCommandManager {
    private ClientCommandManager() {}

    private static volatile CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Host helper: makes a fresh dispatcher, fires ClientCommandRegistrationCallback.EVENT on it
     * (registryAccess null) and makes it the active one. The game does this on every join.
     */
    public static synchronized CommandDispatcher<FabricClientCommandSource> registerCommands() {
        CommandDispatcher<FabricClientCommandSource> d = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(d, null);
        activeDispatcher = d;
        return d;
    }

    /**
     * Host helper, for a command line the player sent (a leading '/' is dropped). Returns false when
     * its first word is no client command (the game would send it to the server). Otherwise runs it
     * on the active dispatcher with a source for class_310.method_1551() and returns true; a line
     * that does not parse throws CommandSyntaxException (the game shows it as a red chat line).
     */
    public static boolean executeCommand(String command) throws CommandSyntaxException {
        CommandDispatcher<FabricClientCommandSource> d = activeDispatcher;
        String line = command.startsWith("/") ? command.substring(1) : command;
        int space = line.indexOf(' ');
        String first = space < 0 ? line : line.substring(0, space);
        if (d == null || d.getRoot().getChild(first) == null) return false;
        // Any parse failure after a matching first word is thrown from here. Fabric API instead
        // lets the server handle unknown-command and unknown-argument errors, and shows other
        // errors in chat.
        d.execute(line, class_310::method_1551);
        return true;
    }
}

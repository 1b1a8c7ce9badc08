/** Stand-in for Fabric API's ClientCommandRegistrationCallback: mods add their client commands to the dispatcher here. */
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    /** Fired by ClientCommandManager.registerCommands() (in the game: when joining a world). */
    Event<ClientCommandRegistrationCallback> EVENT = Event.create(ls -> (dispatcher, registryAccess) -> {
        for (ClientCommandRegistrationCallback l : ls) l.register(dispatcher, registryAccess);
    });

    /**
     * In the game registryAccess is a CommandRegistryAccess; the mod does not use it and the
     * stand-in game has none, so it is a plain Object (null from the host).
     */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}

/** Stand-in for Fabric API's ClientChunkEvents: the host fires CHUNK_LOAD when a chunk is loaded into the client world. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_638;

public final class ClientChunkEvents {
    private ClientChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD = Event.create(ls -> (world, chunk) -> {
        for (Load l : ls) l.onChunkLoad(world, chunk);
    });

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_638 world, class_2818 chunk);
    }
}

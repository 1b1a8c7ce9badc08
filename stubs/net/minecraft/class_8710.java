/** Stand-in for Minecraft's CustomPayload (class_8710): a plugin-channel payload with its channel id. */
package net.minecraft;

public interface class_8710 {
    /** getId. */
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for CustomPayload.Id (class_9154): the channel identifier. */
    record class_9154<T extends class_8710>(class_2960 id) {}
}

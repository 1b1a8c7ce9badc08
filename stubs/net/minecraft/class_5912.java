/** Stand-in for Minecraft's ResourceFactory (class_5912): finds a resource by identifier. */
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
    /** getResource(id). */
    Optional<class_3298> method_14486(class_2960 id);
}

/** Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint of fabric.mod.json (the host gets it via FabricLoader.getEntrypoints). */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory for the mod's settings screen; by default none (creates null). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}

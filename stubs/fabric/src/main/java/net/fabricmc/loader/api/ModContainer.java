/* Stand-in for Fabric Loader's ModContainer, not the real loader. */
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public class ModContainer {
    private final ModMetadata metadata;

    public ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}

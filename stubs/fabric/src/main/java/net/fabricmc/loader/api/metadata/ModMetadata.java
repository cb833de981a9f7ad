/* Stand-in for Fabric Loader's ModMetadata, not the real loader. */
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public class ModMetadata {
    private final String id;
    private final Version version;

    public ModMetadata(String id, String version) {
        this.id = id;
        this.version = new Version(version);
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }
}

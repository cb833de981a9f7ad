/*
 * Stand-in for Fabric Loader, not the real loader: it reads the fabric.mod.json files on the
 * class path. The config folder is config/ under the working directory.
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Paths.get(System.getProperty("user.dir"), "config");
    }

    /**
     * Only class-path fabric.mod.json files are seen, so ids such as minecraft or java, which the
     * real loader provides, give an empty Optional.
     */
    public Optional<ModContainer> getModContainer(String id) {
        return mods().stream()
            .filter(mod -> mod.get("id").getAsString().equals(id))
            .findFirst()
            .map(mod -> new ModContainer(new ModMetadata(mod.get("version").getAsString())));
    }

    /** Makes an instance of every class the mods list under that entrypoint. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject declared = mod.getAsJsonObject("entrypoints");
            if (declared != null && declared.has(key)) {
                // Only class-name strings work here, while Fabric Loader also accepts an object
                // with an adapter.
                for (JsonElement className : declared.getAsJsonArray(key)) {
                    try {
                        entrypoints.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Could not create entrypoint " + className, e);
                    }
                }
            }
        }
        return entrypoints;
    }

    private List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }
}

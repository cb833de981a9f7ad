/*
 * Holds the mod's settings as public fields with their defaults, read from leashmaster.json in the
 * Fabric config folder with Gson. The class has a no-argument constructor, so Gson starts from the
 * field defaults and keys missing from the file keep them. load() reads the file, clamps the
 * numbers with validate(), and writes the result back pretty-printed.
 */
package me.jalveza.leashmaster.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import me.jalveza.leashmaster.LeashMasterMod;

import net.fabricmc.loader.api.FabricLoader;

public final class LeashMasterConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean playerLeashingEnabled = true;
    public boolean extendedEntityLeashingEnabled = true;
    public boolean unbreakableLeashEnabled = true;
    public boolean safeLeashEnabled = true;

    public int leashCooldownMillis = 500;
    public double maxLeashLength = 5.0D;
    public boolean teleportOnFar = true;
    public double teleportDistance = 20.0D;
    public int stuckTeleportTicks = 20;
    public boolean sendActionMessages = true;

    public static LeashMasterConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("leashmaster.json");
        LeashMasterConfig config = new LeashMasterConfig();

        // If there is no file, the defaults are validated and then written out as a new file.
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                LeashMasterConfig loaded = GSON.fromJson(reader, LeashMasterConfig.class);
                // fromJson returns null for an empty file, and in that case the defaults are kept.
                if (loaded != null) {
                    config = loaded;
                }
            } catch (IOException | RuntimeException exception) {
                // The unreadable file is left as it is, so the user's settings can still be fixed.
                LeashMasterMod.LOGGER.error("Could not read {}. Using safe defaults.", path, exception);
                // This returns before validate() and the write, so a bad file is never
                // overwritten.
                return new LeashMasterConfig();
            }
        }

        // Invalid values are clamped before the file is rewritten, so the file on disk holds the
        // values actually used.
        config.validate();

        // A failed write is only logged; the settings in memory are still returned and used.
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            LeashMasterMod.LOGGER.error("Could not write {}.", path, exception);
        }

        return config;
    }

    /**
     * The order matters: teleportDistance's lower bound uses the already-clamped maxLeashLength.
     * For example, maxLeashLength 12 becomes 10, then teleportDistance 8 is raised to 11. Boolean
     * fields are not checked.
     */
    void validate() {
        maxLeashLength = clampFinite(maxLeashLength, 5.0D, 1.0D, 10.0D);
        teleportDistance = clampFinite(teleportDistance, 20.0D, maxLeashLength + 1.0D, 256.0D);
        stuckTeleportTicks = clamp(stuckTeleportTicks, 5, 200);
        leashCooldownMillis = clamp(leashCooldownMillis, 0, 10000);
    }

    private static double clampFinite(double value, double fallback, double minimum, double maximum) {
        // NaN would pass straight through Math.min and Math.max, so non-finite values are replaced
        // by the fallback before clamping.
        if (!Double.isFinite(value)) {
            value = fallback;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * For example, stuckTeleportTicks 0 becomes 5 and a leashCooldownMillis of 20000 becomes
     * 10000.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}

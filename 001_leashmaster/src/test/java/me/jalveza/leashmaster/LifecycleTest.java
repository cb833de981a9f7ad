/*
 * Starts the plugin against config files written beforehand, then reads back the saved config.yml,
 * the registered permissions and the singleton. These checks cover enable, migration to
 * config-version 2, disable, and the calls exposed through LeashMaster.getInstance(). writeConfig
 * must run before start so the plugin reads the prepared file. When a test restarts the plugin
 * over the same folder, it disables the running copy first.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;

/** Enabling and disabling the plugin, and the calls it offers other plugins. */
class LifecycleTest extends PluginHarness {

    private File configFile() {
        // The plugin's data folder sits under plugins/LeashMaster inside the temporary folder.
        return new File(folder, "plugins/LeashMaster/config.yml");
    }

    private YamlConfiguration savedConfig() {
        return YamlConfiguration.loadConfiguration(configFile());
    }

    private void writeConfig(String yaml) throws Exception {
        File config = configFile();
        // Creates plugins/LeashMaster so the file can be written before the plugin has ever run.
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), yaml);
    }

    @Test
    void enableSavesTheDefaultConfigAndRegistersOnePermissionPerLivingType() throws Exception {
        start();
        YamlConfiguration config = savedConfig();
        assertEquals(2, config.getInt("config-version", 0));
        assertEquals(5.0, config.getDouble("max-leash-length", 0));
        // Passive types such as cow default to TRUE and hostile ones such as zombie to FALSE; item
        // is not a living type, so it gets no permission at all.
        assertEquals(PermissionDefault.TRUE, server.getPluginManager().getPermission("leashmaster.leash.cow").getDefault());
        assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("leashmaster.leash.zombie").getDefault());
        assertNull(server.getPluginManager().getPermission("leashmaster.leash.item"));
        assertTrue(server.dispatchCommand(server.getConsoleSender(), "lmdebug"));
        assertNotNull(LeashMaster.getInstance());
    }

    @Test
    void legacyDefaultsAreMigratedAndSaved() throws Exception {
        // These values equal the old defaults, so migration replaces them: the leash length goes
        // from 10 to 5 and the teleport distance from 10 to 20.
        writeConfig("max-leash-length: 10.0\nteleport-on-far:\n  enabled: true\n  distance: 10.0\n");
        start();
        YamlConfiguration config = savedConfig();
        assertEquals(2, config.getInt("config-version", 0));
        assertEquals(5.0, config.getDouble("max-leash-length", 0));
        assertEquals(20.0, config.getDouble("teleport-on-far.distance", 0));
    }

    @Test
    void legacyCustomLengthSurvivesMigrationAndCurrentVersionOrBrokenFileIsLeftAlone() throws Exception {
        // 7 is not an old default, so it is kept, while the missing teleport distance is filled in
        // with 20.
        writeConfig("max-leash-length: 7.0\n");
        start();
        assertEquals(7.0, savedConfig().getDouble("max-leash-length", 0));
        assertEquals(20.0, LeashMaster.getInstance().getConfigManager().getTeleportOnFarDistance());
        server.getPluginManager().disablePlugin(plugin);

        // Already at version 2, so 10.0 is taken as a chosen value and not migrated.
        writeConfig("config-version: 2\nmax-leash-length: 10.0\n");
        start();
        assertEquals(10.0, LeashMaster.getInstance().getConfigManager().getMaxLeashLength());
        server.getPluginManager().disablePlugin(plugin);

        // YAML that fails to parse is left on disk byte for byte instead of being overwritten with
        // defaults.
        writeConfig("max-leash-length: [7\n");
        start();
        assertEquals("max-leash-length: [7\n", Files.readString(configFile().toPath()));
    }

    @Test
    void disableEndsPlayerLeashesWithTheLeadBack() throws Exception {
        start();
        Player leasher = player("Alex", 0, 1);
        leasher.setOp(true);
        // Sam is a player, so the click leashes him through a slime and uses up Alex's only lead.
        click(leasher, player("Sam", 3, 0));
        assertEquals(0, leads(leasher));

        server.getPluginManager().disablePlugin(plugin);
        // Disabling hands the lead back, removes the slime and clears the instance.
        assertEquals(1, leads(leasher));
        assertFalse(world.getEntities().stream().anyMatch(Slime.class::isInstance));
        assertNull(LeashMaster.getInstance());
    }

    @Test
    void otherPluginsCanQueryAndEndPlayerLeashesAndReloadTheConfig() throws Exception {
        start();
        Player leasher = player("Alex", 0, 1);
        leasher.setOp(true);
        Player target = player("Sam", 3, 0);
        click(leasher, target);

        LeashMaster api = LeashMaster.getInstance();
        assertTrue(api.getPlayerLeashManager().isPlayerLeashed(target));
        // unleashPlayer returns true only when it ended a leash; the second call finds none and
        // returns false.
        assertTrue(api.getPlayerLeashManager().unleashPlayer(target));
        assertFalse(api.getPlayerLeashManager().isPlayerLeashed(target));
        assertFalse(api.getPlayerLeashManager().unleashPlayer(target));
        assertEquals(1, leads(leasher));

        writeConfig("config-version: 2\nmax-leash-length: 3.0\nsafe-leash:\n  enabled: false\n");
        // Reloading reads the file written just above; no slime remains, since the only leash was
        // already ended.
        api.getConfigManager().reloadConfig();
        assertEquals(3.0, api.getConfigManager().getMaxLeashLength());
        assertFalse(api.getConfigManager().isSafeLeashEnabled());
        assertFalse(world.getEntities().stream().anyMatch(Slime.class::isInstance));
    }
}

/* Stand-in for Bukkit's PluginDescriptionFile, not the real API: what a plugin.yml declares. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * Skips Bukkit's load-time checks, so a missing version reads as "null", and ignores the top-level
 * default-permission key that Bukkit uses for permissions without their own default.
 */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** Permissions without a default get Bukkit's default, op. */
    @SuppressWarnings("unchecked")
    public List<Permission> getPermissions() {
        List<Permission> permissions = new ArrayList<>();
        Map<String, Map<String, Object>> declared =
            (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
        declared.forEach((name, values) -> permissions.add(new Permission(name,
            (String) values.get("description"),
            PermissionDefault.getByName(String.valueOf(values.getOrDefault("default", "op"))))));
        return permissions;
    }
}

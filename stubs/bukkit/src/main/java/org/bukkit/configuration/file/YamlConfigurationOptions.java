/* Stand-in for Bukkit's YamlConfigurationOptions, not the real API. */
package org.bukkit.configuration.file;

/**
 * Only stores values, unlike Bukkit, whose options act on their configuration.
 */
public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}

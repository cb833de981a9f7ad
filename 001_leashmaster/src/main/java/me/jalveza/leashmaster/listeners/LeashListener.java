package me.jalveza.leashmaster.listeners;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.event.Listener;

/**
 * Listener for leash-related events.
 */
public class LeashListener implements Listener {

    private final LeashMaster plugin;

    public LeashListener(LeashMaster plugin) {
        this.plugin = plugin;
    }

    // Currently no events to handle
}

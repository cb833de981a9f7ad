/*
 * Stand-in for a Bukkit player, not the real API. It records what it is sent (messages, titles,
 * sounds) so a caller can read it. A permission set on the player wins, else the registered
 * permission's default against op, else op only.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private boolean op;
    private boolean flying;
    private GameMode gameMode = GameMode.SURVIVAL;
    private float walkSpeed = 0.2f;

    public Player(String name) {
        this.name = name;
        setType(EntityType.PLAYER);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) {
            return set;
        }
        Permission registered = Bukkit.getServer().getPluginManager().getPermission(permission);
        return registered == null ? op : registered.getDefault().getValue(op);
    }

    public PermissionAttachment addAttachment(Plugin plugin, String permission, boolean value) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, permissions);
        attachment.setPermission(permission, value);
        return attachment;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(getUniqueId()) == this;
    }

    /** Fires PlayerTeleportEvent; a cancelled teleport leaves the player where it is. */
    @Override
    public boolean teleport(Location to) {
        // The event holds only the player, so a listener cannot change the destination as it can
        // with Bukkit's setTo.
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        Bukkit.getServer().getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(to);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Title and subtitle are only recorded, joined with no separator ("Hi" and "there" give
        // "Hithere"); the timings are ignored.
        titles.add(title + subtitle);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // Only the sound is recorded; location, category, volume and pitch are ignored, and
        // nothing plays.
        sounds.add(sound);
    }

    /**
     * Both swing methods do nothing here, while Bukkit plays the arm swing animation.
     */
    public void swingMainHand() {
    }

    public void swingOffHand() {
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<Sound> getSounds() {
        return sounds;
    }
}

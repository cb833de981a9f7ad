/*
 * Handles the lmdebug command for checking leash permissions. Senders without leashmaster.debug
 * are refused first. With no arguments it prints a help list. The "permissions" subcommand prints
 * every entry of the permission manager's entity-to-permission map with its default. The "test"
 * subcommand resolves an entity type name and reports whether the sending player passes
 * hasLeashPermission for that type. Tab completion draws on the same map, so it only suggests
 * names that the "permissions" subcommand would also list. Every branch returns true, so Bukkit
 * never prints the command's usage text.
 */
package me.jalveza.leashmaster.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.jalveza.leashmaster.LeashMaster;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

/**
 * Debug command for testing and troubleshooting LeashMaster permissions.
 */
public class DebugCommand implements CommandExecutor, TabCompleter {

    private final LeashMaster plugin;

    public DebugCommand(LeashMaster plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before the argument checks, so senders without it do not see
        // the help text either.
        if (!sender.hasPermission("leashmaster.debug")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§6LeashMaster Debug Commands:");
            sender.sendMessage("§e/lmdebug permissions §7- List all registered permissions");
            sender.sendMessage("§e/lmdebug test <entity> §7- Test permission for entity type");
            return true;
        }

        // The subcommand is matched without regard to case, so "TEST" and "Permissions" both work.
        switch (args[0].toLowerCase()) {
            case "permissions":
                listPermissions(sender);
                break;
            
            case "test":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /lmdebug test <entity>");
                    return true;
                }
                testPermission(sender, args[1]);
                break;
            
            default:
                sender.sendMessage("§cUnknown subcommand. Use /lmdebug for help.");
                break;
        }

        return true;
    }

    private void listPermissions(CommandSender sender) {
        Map<EntityType, Permission> permissions = plugin.getPermissionManager().getEntityPermissions();
        
        sender.sendMessage("§6Registered Entity Permissions (" + permissions.size() + "):");
        
        for (Map.Entry<EntityType, Permission> entry : permissions.entrySet()) {
            EntityType entityType = entry.getKey();
            Permission permission = entry.getValue();
            
            // PermissionDefault names such as TRUE, FALSE, OP or NOT_OP show who has the node when
            // no plugin or config grants it.
            String defaultStatus = permission.getDefault().name();
            sender.sendMessage("§e" + entityType.name().toLowerCase() + " §7- §f" + 
                permission.getName() + " §7(default: §f" + defaultStatus + "§7)");
        }
    }

    private void testPermission(CommandSender sender, String entityName) {
        // Consoles are refused because hasLeashPermission needs a Player to check against.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return;
        }

        Player player = (Player) sender;
        
        try {
            // valueOf needs the exact enum constant, so the input is uppercased first:
            // "iron_golem" becomes IRON_GOLEM. Any name that matches no constant throws
            // IllegalArgumentException, which the catch block below handles.
            EntityType entityType = EntityType.valueOf(entityName.toUpperCase());
            boolean hasPermission = plugin.getPermissionManager().hasLeashPermission(player, entityType);
            
            sender.sendMessage("§6Permission Test Results:");
            sender.sendMessage("§eEntity: §f" + entityType.name());
            // The permission name is built here from the type name, for example
            // leashmaster.leash.iron_golem; it is not read from the permission map.
            sender.sendMessage("§ePermission: §fleashmaster.leash." + entityType.name().toLowerCase());
            sender.sendMessage("§eHas Permission: §f" + hasPermission);
            sender.sendMessage("§eIs Alive: §f" + entityType.isAlive());
            
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§cInvalid entity type: " + entityName);
            sender.sendMessage("§7Available entity types:");
            
            // List first 10 entity types that have permissions
            List<String> availableTypes = plugin.getPermissionManager().getEntityPermissions().keySet().stream()
                    .map(EntityType::name)
                    .map(String::toLowerCase)
                    .collect(Collectors.toList());
            
            // At most ten names are shown. With 25 entries it prints ten lines, then "... and 15
            // more".
            for (int i = 0; i < Math.min(10, availableTypes.size()); i++) {
                sender.sendMessage("§7- " + availableTypes.get(i));
            }
            
            if (availableTypes.size() > 10) {
                sender.sendMessage("§7... and " + (availableTypes.size() - 10) + " more");
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // The first word gets both subcommand names whatever has been typed so far. The second
        // word only gets suggestions after "test", and any other shape returns the empty list.
        if (args.length == 1) {
            completions.add("permissions");
            completions.add("test");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("test")) {
            // Suggest entity type names
            plugin.getPermissionManager().getEntityPermissions().keySet().stream()
                    .map(EntityType::name)
                    .map(String::toLowerCase)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .forEach(completions::add);
        }

        return completions;
    }
}

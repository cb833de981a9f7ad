/*
 * Drives /lmdebug through dispatchCommand and tabComplete, and compares the exact colour-coded
 * lines sent back to the console or to a player. Each test gets a fresh server and an op named
 * Admin from setUp. run clears the sender's message list before dispatching, so what it returns
 * holds only that command's replies. Console and player senders are checked separately because
 * some subcommands are refused for one kind of sender.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /lmdebug command. */
class DebugCommandTest extends PluginHarness {
    private Player admin;

    @BeforeEach
    void setUp() throws Exception {
        start();
        admin = player("Admin", 0, 0);
        admin.setOp(true);
    }

    /**
     * Clearing first keeps replies to earlier commands, or to setUp, out of the result.
     */
    private List<String> run(Player sender, String line) {
        sender.getMessages().clear();
        server.dispatchCommand(sender, line);
        return sender.getMessages();
    }

    @Test
    void listsPermissionsAndTestsAType() {
        server.dispatchCommand(server.getConsoleSender(), "lmdebug permissions");
        List<String> console = server.getConsoleSender().getMessages();
        // 17 permissions are registered, so the header plus one line per permission gives the 18
        // console lines checked next.
        assertEquals("§6Registered Entity Permissions (17):", console.get(0));
        assertEquals(18, console.size());
        assertTrue(console.contains("§ezombie §7- §fleashmaster.leash.zombie §7(default: §fFALSE§7)"));

        assertEquals(List.of("§6Permission Test Results:", "§eEntity: §fIRON_GOLEM",
            "§ePermission: §fleashmaster.leash.iron_golem", "§eHas Permission: §ftrue", "§eIs Alive: §ftrue"),
            run(admin, "lmdebug test iron_golem"));
        assertEquals("§6LeashMaster Debug Commands:", run(admin, "lmdebug").get(0));
    }

    @Test
    void eachErrorPathGetsItsOwnMessage() {
        List<String> unknownType = run(admin, "lmdebug test dragon");
        assertEquals("§cInvalid entity type: dragon", unknownType.get(0));
        // An unknown type prints the error and then a capped list of valid types: 13 lines in all,
        // with the last one saying that 7 more were left out.
        assertEquals(13, unknownType.size());
        assertEquals("§7... and 7 more", last(unknownType));

        assertEquals(List.of("§cUsage: /lmdebug test <entity>"), run(admin, "lmdebug test"));
        assertEquals(List.of("§cUnknown subcommand. Use /lmdebug for help."), run(admin, "lmdebug list"));
        // Guest is not op, so the permission check fails before any subcommand is looked at.
        assertEquals(List.of("§cYou don't have permission to use this command."), run(player("Guest", 1, 0), "lmdebug"));

        server.getConsoleSender().getMessages().clear();
        server.dispatchCommand(server.getConsoleSender(), "lmdebug test cow");
        // The test subcommand needs a player sender, so the console gets only this refusal.
        assertEquals(List.of("§cThis command can only be used by players."), server.getConsoleSender().getMessages());
    }

    @Test
    void tabCompletionOffersSubcommandsThenMatchingTypes() {
        assertEquals(List.of("permissions", "test"),
            server.getPluginCommand("lmdebug").tabComplete(admin, "lmdebug", new String[] {""}));
        // Both the subcommand and the prefix match regardless of case: TEST with S still yields
        // lowercase type names that start with s.
        List<String> types = server.getPluginCommand("lmdebug").tabComplete(admin, "lmdebug", new String[] {"TEST", "S"});
        // Sorted before comparing, so the check does not depend on the order in which types come
        // back.
        types.sort(null);
        assertEquals(List.of("sheep", "shulker", "skeleton", "slime", "snow_golem", "spider"), types);
    }
}

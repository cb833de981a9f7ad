/*
 * Checks when leash sessions end and the unleash-all command. A disconnect ends the sessions that
 * involve the departing player, stopping the server ends all of them, and each ended session gives
 * its lead back. The command works under both labels and refuses a player without permission and
 * the console. The singleplayer owner passes every check. The cooldown is 0, and Alex is a game
 * master with 4 leads.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Disconnect and server stop, /leashmaster unleash all, and the singleplayer owner. */
class SessionsTest extends ModHarness {
    private ServerPlayer master;

    @BeforeEach
    void setUp() throws Exception {
        start("{\"leashCooldownMillis\": 0}");
        master = gameMaster("Alex", 0, 4);
    }

    @Test
    void disconnectEndsThePlayersSessionsAndStoppingEndsAll() {
        ServerPlayer target = player("Sam", 3, 0);
        Mob cow = mob(EntityTypes.COW, 2);
        // Leashing Sam and the cow uses 2 of 4 leads; Sam's disconnect ends only his session, so
        // his proxy goes, the lead returns (3) and the cow stays held.
        click(master, target);
        click(master, cow);
        server.disconnect(target);
        assertNull(proxy());
        assertSame(master, cow.getLeashHolder());
        assertEquals(3, leads(master));

        ServerPlayer holder = gameMaster("Lee", 0, 1);
        Mob zombie = mob(EntityTypes.ZOMBIE, 2);
        click(holder, zombie);
        // When a holder disconnects, his mob is freed and the lead goes back to his own inventory.
        server.disconnect(holder);
        assertNull(zombie.getLeashHolder());
        assertEquals(1, leads(holder));

        // Kim's leash takes the count to 2; stopping the server ends both remaining sessions, so
        // the player and the cow are released and all 4 leads are back.
        click(master, player("Kim", 3, 0));
        server.stopServer();
        assertNull(proxy());
        assertNull(cow.getLeashHolder());
        assertEquals(4, leads(master));
    }

    @Test
    void unleashAllReleasesEveryLeashUnderBothNames() {
        click(master, player("Sam", 3, 0));
        click(master, mob(EntityTypes.ZOMBIE, 2));
        // One player leash and one mob leash count as 2 released.
        assertEquals(2, run(master, "leashmaster unleash all"));
        assertEquals("Released 2 active leash(es).", lastMessage(master));
        assertEquals(4, leads(master));

        click(master, mob(EntityTypes.COW, 2));
        assertEquals(1, run(master, "lm unleash all"));
        // A second run finds nothing, returns 0 and says so.
        assertEquals(0, run(master, "lm unleash all"));
        assertEquals("You do not have any active leashes.", lastMessage(master));
    }

    @Test
    void unleashAllRefusesWithoutPermissionAndFromTheConsole() {
        master.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "unleash.all"), false);
        assertEquals(0, run(master, "lm unleash all"));
        assertEquals("You do not have permission to use this command.", lastMessage(master));

        // From the console the command returns 0, and its message goes to the console rather than
        // to a player.
        assertEquals(0, server.runCommand(server.createCommandSourceStack(), "leashmaster unleash all"));
        assertEquals(List.of("A player is required to run this command here"), server.getConsoleMessages());
    }

    @Test
    void theSingleplayerOwnerPassesEveryCheck() {
        ServerPlayer owner = player("Owner", 0, 3);
        // The owner profile matches the player named Owner, and that is enough to override both
        // explicit false permissions; he has no game-master level.
        server.setSingleplayerProfile(new GameProfile(UUID.randomUUID(), "Owner"));
        owner.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "unleash.all"), false);
        owner.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "leash.player"), false);
        click(owner, player("Sam", 3, 0));
        Mob zombie = mob(EntityTypes.ZOMBIE, 2);
        click(owner, zombie);
        assertSame(owner, zombie.getLeashHolder());
        assertEquals(2, run(owner, "lm unleash all"));

        // The owner bypass does not carry over to other players.
        ServerPlayer guest = player("Guest", 0, 1);
        click(guest, player("Lee", 3, 0));
        assertEquals("[LeashMaster] You do not have permission to leash players.", lastMessage(guest));
    }
}

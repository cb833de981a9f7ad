/*
 * Covers one player leashing another: the lead is held by an invisible slime without AI, kept at
 * the target's x one block above its feet, and the plugin moves the target from each tick. Alex
 * holds 2 leads and the player permission, and Sam is the target. leash() asserts that the click
 * was taken and returns the slime found in the world. Pulls, teleports and slime moves happen on
 * ticks, not at the click, so checks on position follow ticks(n) or server.tick(). A release is
 * shown by slime() returning null and by the lead coming back to the leasher.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Leashing players. */
class PlayerLeashTest extends PluginHarness {
    private Player leasher;
    private Player target;

    @BeforeEach
    void setUp() throws Exception {
        start();
        leasher = player("Alex", 0, 2);
        leasher.addAttachment(plugin, "leashmaster.leash.player", true);
        target = player("Sam", 3, 0);
    }

    private Slime slime() {
        // Null when no slime exists in the world, which the release tests use to show that the
        // leash ended.
        return (Slime) world.getEntities().stream().filter(Slime.class::isInstance).findFirst().orElse(null);
    }

    private Slime leash() {
        assertTrue(click(leasher, target).isCancelled());
        return slime();
    }

    @Test
    void rightClickLeashesTheTargetThroughAnInvisibleSlime() {
        Slime slime = leash();
        assertSame(leasher, slime.getLeashHolder());
        assertTrue(slime.isInvisible());
        assertFalse(slime.hasAI());
        // Sam stands at y 64, so the slime sits one block higher, at 65, above his x of 3.
        assertEquals(65, slime.getLocation().getY());
        assertEquals(3, slime.getLocation().getX());
        assertEquals(1, leads(leasher));

        target.teleport(at(4));
        // After the target moves to 4, the slime has followed within three ticks.
        ticks(3);
        assertEquals(4, slime().getLocation().getX());
    }

    @Test
    void refusedWithoutPermissionLeashableOrLead() {
        // Each refusal leaves the click uncancelled: first a target without leashmaster.leashable,
        // then a leasher holding a stick, then Guest, who holds a lead but lacks the player
        // permission.
        target.addAttachment(plugin, "leashmaster.leashable", false);
        assertFalse(click(leasher, target).isCancelled());
        target.addAttachment(plugin, "leashmaster.leashable", true);
        leasher.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        assertFalse(click(leasher, target).isCancelled());
        Player guest = player("Guest", 1, 1);
        assertFalse(click(guest, target).isCancelled());
        assertNull(slime());
    }

    @Test
    void theTargetIsPulledPastTheLeashLengthAndTeleportedToAFreeSpotWhenFar() {
        leash();
        target.teleport(at(8));
        ticks(3);
        // At 8 blocks the target is past the leash length, so it gets a pull toward the leasher
        // along x with no vertical part, while its position is not changed.
        assertTrue(target.getVelocity().getX() < -0.2);
        assertEquals(0, target.getVelocity().getY());
        assertEquals(8, target.getLocation().getX());

        // The leasher crawls on solid ground under a ceiling, so their own spot has no headroom.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y : new int[] {61, 62, 63, 65}) {
                    world.setTypeAt(x, y, z, Material.STONE);
                }
            }
        }
        // At 25 blocks the target is teleported at once. It must land within 6 blocks, with
        // velocity cleared, in a non-solid block with air above.
        target.teleport(at(25));
        server.tick();
        assertTrue(target.getLocation().distance(leasher.getLocation()) < 6);
        assertEquals(0, target.getVelocity().length());
        assertFalse(target.getLocation().getBlock().getType().isSolid());
        assertTrue(target.getLocation().add(0, 1, 0).getBlock().getType().isAir());

        // On a ledge open to one side, over a cave, the target lands on the ledge.
        leasher.teleport(at(100));
        // Stone at y 63 is the ledge floor and at y 60 the cave floor below it; the target must
        // land at y 64, standing on the ledge.
        for (int x = 98; x <= 103; x++) {
            for (int z = -3; z <= 3; z++) {
                world.setTypeAt(x, 63, z, Material.STONE);
                world.setTypeAt(x, 60, z, Material.STONE);
            }
        }
        target.teleport(at(125));
        server.tick();
        assertEquals(64, target.getLocation().getY());
        assertTrue(target.getLocation().subtract(0, 1, 0).getBlock().getType().isSolid());
    }

    @Test
    void aTargetInAnotherWorldIsBroughtOverAtOnceOrWhenStuck() {
        Slime slime = leash();
        World nether = server.createWorld("world_nether");
        // A target in another world is brought back within two ticks, and the slime comes with it.
        target.teleport(new Location(nether, 3, 64, 0));
        ticks(2);
        assertSame(world, target.getWorld());
        assertSame(world, slime.getWorld());
        assertTrue(target.getLocation().distance(leasher.getLocation()) < 6);

        // With teleport-on-far turned off at runtime, the target waits 20 ticks in the other world
        // without being pushed, and is brought over on the next tick as stuck.
        LeashMaster.getInstance().getConfig().set("teleport-on-far.enabled", false);
        target.teleport(new Location(nether, 3, 64, 0));
        ticks(20);
        assertSame(nether, target.getWorld());
        assertEquals(0, target.getVelocity().length());
        server.tick();
        assertSame(world, target.getWorld());
    }

    @Test
    void aStuckTargetIsTeleportedAfterTwentyTicksUnlessTheLeasherFlies() {
        leash();
        target.teleport(at(15));
        // Left at 15 blocks, the target has not moved after 21 ticks; the next tick teleports it
        // as stuck.
        ticks(21);
        assertEquals(15, target.getLocation().getX());
        server.tick();
        assertTrue(target.getLocation().distance(leasher.getLocation()) < 6);

        // While the leasher flies, the stuck teleport is held back; it happens on the first tick
        // after flying stops.
        leasher.setFlying(true);
        target.teleport(at(15));
        ticks(30);
        assertEquals(15, target.getLocation().getX());
        leasher.setFlying(false);
        server.tick();
        assertTrue(target.getLocation().distance(leasher.getLocation()) < 6);
    }

    @Test
    void clickingTheTargetOrItsSlimeReleasesWithTheLeadBack() {
        leash();
        // The leasher clicking the target again ends the leash at once and returns the lead, so
        // the count is back to 2.
        assertTrue(click(leasher, target).isCancelled());
        assertNull(slime());
        assertEquals(2, leads(leasher));

        Slime slime = leash();
        // A click on the slime by anyone but the leasher is cancelled and leaves the slime in
        // place.
        assertTrue(click(player("Guest", 1, 0), slime).isCancelled());
        assertTrue(slime.isValid());
        assertTrue(click(leasher, slime).isCancelled());
        assertFalse(slime.isValid());
        assertEquals(2, leads(leasher));
    }

    @Test
    void quitOrKickOfEitherPlayerReleases() {
        leash();
        call(new PlayerQuitEvent(target, "left"));
        assertNull(slime());
        leash();
        call(new PlayerKickEvent(leasher, "kicked", "left"));
        assertNull(slime());
        assertEquals(2, leads(leasher));
    }

    @Test
    void theSlimeNeitherBurnsNorHurtsNorLosesItsLeash() {
        Slime slime = leash();
        // Combustion and damage aimed at the slime are cancelled, while damage to another mob is
        // not.
        assertTrue(call(new EntityCombustEvent(slime, 5)).isCancelled());
        assertTrue(call(new EntityDamageByEntityEvent(slime, target, DamageCause.ENTITY_ATTACK, 1)).isCancelled());
        LivingEntity cow = mob(EntityType.COW, 5);
        assertFalse(call(new EntityDamageByEntityEvent(cow, target, DamageCause.ENTITY_ATTACK, 1)).isCancelled());

        // A broken slime leash is restored to the leasher on the next tick.
        slime.setLeashHolder(null);
        server.tick();
        assertSame(leasher, slime.getLeashHolder());
    }

    @Test
    void leadsDroppedAtTheSlimeWhileItIsRemovedOrReattachedAreSuppressed() {
        // This listener drops a lead on every unleash; the plugin must remove the ones that land
        // at the slime while it is reattached or removed.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void dropLead(EntityUnleashEvent event) {
                world.dropItemNaturally(event.getEntity().getLocation(), new ItemStack(Material.LEAD));
            }
        }, plugin);
        Slime slime = leash();
        slime.setLeashHolder(null);
        assertEquals(0, droppedLeads());
        server.tick();
        assertSame(leasher, slime.getLeashHolder());
        // This lead is dropped by hand outside any release, so it stays; with the one from the
        // release removed, exactly 1 remains and the leasher still gets his lead back.
        world.dropItemNaturally(slime.getLocation(), new ItemStack(Material.LEAD));
        click(leasher, target);
        assertEquals(1, droppedLeads());
        assertEquals(2, leads(leasher));
    }
}

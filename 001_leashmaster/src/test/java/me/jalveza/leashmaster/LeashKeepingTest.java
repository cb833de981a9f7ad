/*
 * Leashes mobs through the plugin's right-click path, then breaks, moves or kills them with
 * hand-fired events. The checks cover whether the leash is restored, whether the mob is pulled
 * along to its holder, and whether lead items are dropped or removed. Steve is made op in setUp,
 * and leashed() ticks once after the click because the plugin attaches the leash only on the next
 * tick. The plugin reacts to a broken leash or a teleport on the following tick, so assertions on
 * position or holder come after server.tick().
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The unbreakable leash, the safe leash, the death of a leashed mob, and quit and kick. */
class LeashKeepingTest extends PluginHarness {
    private Player holder;

    @BeforeEach
    void setUp() throws Exception {
        start();
        holder = player("Steve", 0, 5);
        holder.setOp(true);
    }

    /**
     * Spawns the mob at x on the z = 0 line, clicks it as holder, and ticks once so the leash is
     * in place when this returns.
     */
    private LivingEntity leashed(EntityType type, double x) {
        LivingEntity mob = mob(type, x);
        click(holder, mob);
        server.tick();
        return mob;
    }

    @Test
    void aBrokenLeashComesBackToItsHolderUnlessThePlayerUnleashed() {
        LivingEntity villager = leashed(EntityType.VILLAGER, 2);
        // Moved 15 blocks away first, so the restored leash also brings the villager back to the
        // holder's x of 0.
        villager.teleport(at(15));
        villager.setLeashHolder(null);
        server.tick();
        assertSame(holder, villager.getLeashHolder());
        assertEquals(0, villager.getLocation().getX());

        // An unleash with reason PLAYER_UNLEASH marks the next break as intended, so after the
        // tick the villager stays free.
        call(new EntityUnleashEvent(villager, EntityUnleashEvent.UnleashReason.PLAYER_UNLEASH));
        villager.setLeashHolder(null);
        server.tick();
        assertFalse(villager.isLeashed());
    }

    @Test
    void teleportsAndPortalsKeepTheLeash() {
        LivingEntity villager = leashed(EntityType.VILLAGER, 2);
        holder.teleport(at(50));
        server.tick();
        assertEquals(50, villager.getLocation().getX());
        assertSame(holder, villager.getLeashHolder());

        // The teleport event alone takes the leash off at once; the tick after it re-attaches the
        // leash at the new spot, x = 60.
        call(new EntityTeleportEvent(villager, villager.getLocation(), at(60)));
        assertFalse(villager.isLeashed());
        server.tick();
        assertEquals(60, villager.getLocation().getX());
        assertSame(holder, villager.getLeashHolder());

        World nether = server.createWorld("nether");
        // A portal into another world is not let through: after the tick the villager is still in
        // the first world, beside the holder at x = 50, and still leashed.
        call(new EntityPortalEvent(villager, villager.getLocation(), new Location(nether, 8, 64, 8)));
        server.tick();
        assertSame(world, villager.getWorld());
        assertEquals(50, villager.getLocation().getX());
        assertSame(holder, villager.getLeashHolder());
    }

    @Test
    void safeLeashCancelsDamageElseAFatalFallReleases() {
        LivingEntity villager = leashed(EntityType.VILLAGER, 2);
        // A mob held by a player through the plugin has ordinary damage cancelled outright.
        assertTrue(call(new EntityDamageEvent(villager, DamageCause.ENTITY_ATTACK, 5)).isCancelled());

        Player guest = player("Guest", 0, 1);
        LivingEntity cow = mob(EntityType.COW, 2);
        cow.setLeashHolder(guest);
        // The cow is leashed directly to Guest, not through a click. A 5-point fall passes and the
        // leash holds, while a 20-point fall also passes but ends the leash after the tick.
        assertFalse(call(new EntityDamageEvent(cow, DamageCause.FALL, 5)).isCancelled());
        assertTrue(cow.isLeashed());
        assertFalse(call(new EntityDamageEvent(cow, DamageCause.FALL, 20)).isCancelled());
        server.tick();
        assertFalse(cow.isLeashed());
    }

    @Test
    void deathRemovesLeadDropsAndDropsOneOnlyForANonPlayerHolderUnlessJustTeleported() {
        LivingEntity villager = leashed(EntityType.VILLAGER, 2);
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.LEAD), new ItemStack(Material.STICK)));
        // Lead drops are stripped from the death of a player-held mob and no lead entity is
        // spawned, so only the stick remains.
        call(new EntityDeathEvent(villager, drops));
        assertEquals(1, drops.size());
        assertEquals(Material.STICK, drops.get(0).getType());
        assertEquals(0, droppedLeads());

        LivingEntity cow = mob(EntityType.COW, 4);
        cow.setLeashHolder(mob(EntityType.PIG, 5));
        // With a pig as holder, exactly one lead entity appears in the world.
        call(new EntityDeathEvent(cow, new ArrayList<>(List.of(new ItemStack(Material.LEAD)))));
        assertEquals(1, droppedLeads());

        // Teleported with its leash, then handed to a pig: it dies without a lead drop.
        LivingEntity trader = leashed(EntityType.WANDERING_TRADER, 6);
        call(new EntityTeleportEvent(trader, trader.getLocation(), at(8)));
        server.tick();
        trader.setLeashHolder(mob(EntityType.PIG, 9));
        // The trader's earlier teleport with its leash keeps it from dropping a lead even though a
        // pig now holds it, so the count stays at 1.
        call(new EntityDeathEvent(trader, new ArrayList<>()));
        assertEquals(1, droppedLeads());
    }

    @Test
    void quitAndKickEndTheHoldersTracking() {
        LivingEntity villager = leashed(EntityType.VILLAGER, 2);
        // After the quit, the holder's teleport to 30 no longer drags the villager, which stays at
        // x = 2.
        call(new PlayerQuitEvent(holder, "left"));
        holder.teleport(at(30));
        server.tick();
        assertEquals(2, villager.getLocation().getX());

        LivingEntity trader = leashed(EntityType.WANDERING_TRADER, 31);
        // A kick ends tracking the same way: the trader stays at 31 while the holder moves to 60.
        call(new PlayerKickEvent(holder, "kicked", "left"));
        holder.teleport(at(60));
        server.tick();
        assertEquals(31, trader.getLocation().getX());
    }
}

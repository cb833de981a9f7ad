/*
 * Covers the plugin's right-click leashing of mobs and its handling of the vanilla
 * PlayerLeashEntityEvent. A successful click cancels the interact event and attaches the leash on
 * the next tick, so tests tick before checking the holder, and count leads to see whether one was
 * used. Refusals show a red title and play the villager no-sound; assertRefused reads both from
 * the player's recorded titles and sounds. Steve starts with 3 leads and no op, so only types
 * whose permission defaults to true are open to him.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Leashing mobs vanilla cannot leash, unleashing your own mob, and vanilla leashing checked. */
class MobLeashTest extends PluginHarness {
    private Player player;

    @BeforeEach
    void setUp() throws Exception {
        start();
        player = player("Steve", 0, 3);
    }

    private void assertRefused(PlayerInteractEntityEvent event, LivingEntity mob) {
        // Ticking first ensures that a leash which would only attach on the next tick is caught
        // too.
        server.tick();
        assertTrue(event.isCancelled());
        assertFalse(mob.isLeashed());
        assertEquals("§cCannot leash this entity!", last(player.getTitles()));
        assertEquals(Sound.ENTITY_VILLAGER_NO, player.getSounds().get(player.getSounds().size() - 1));
    }

    @Test
    void rightClickLeashesAVillagerOneTickLater() {
        LivingEntity villager = mob(EntityType.VILLAGER, 2);
        // The event is cancelled at once and the leash attached on the tick, leaving 2 of the 3
        // leads.
        assertTrue(click(player, villager).isCancelled());
        assertFalse(villager.isLeashed());
        server.tick();
        assertSame(player, villager.getLeashHolder());
        assertEquals(2, leads(player));
        assertEquals("§aSuccessfully leashed villager", last(player.getTitles()));
    }

    @Test
    void onlyAPlayerWithTheUnbreakablePermissionTakesOverAMobLeashedInTheSameTick() {
        Player master = player("Alex", 1, 2);
        master.addAttachment(plugin, "leashmaster.unbreakableleash", true);
        LivingEntity villager = mob(EntityType.VILLAGER, 2);
        click(player, villager);
        // Both clicks land before the same tick; the player holding leashmaster.unbreakableleash
        // ends up as holder whether they clicked first or second.
        click(master, villager);
        server.tick();
        assertSame(master, villager.getLeashHolder());

        LivingEntity trader = mob(EntityType.WANDERING_TRADER, 3);
        click(master, trader);
        click(player, trader);
        server.tick();
        assertSame(master, trader.getLeashHolder());
    }

    @Test
    void refusalsWithoutPermissionLeadOrAsSpectator() {
        LivingEntity zombie = mob(EntityType.ZOMBIE, 2);
        // Zombie's permission defaults to false, so Steve is refused and keeps all 3 leads.
        assertRefused(click(player, zombie), zombie);
        assertEquals(3, leads(player));

        LivingEntity villager = mob(EntityType.WANDERING_TRADER, 3);
        // A spectator is refused even with leads in hand; back in survival, holding a stick
        // instead of a lead is refused too.
        player.setGameMode(GameMode.SPECTATOR);
        assertRefused(click(player, villager), villager);
        player.setGameMode(GameMode.SURVIVAL);
        player.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        assertRefused(click(player, villager), villager);
    }

    @Test
    void wildcardPermissionAllowsHostileTypes() {
        LivingEntity zombie = mob(EntityType.ZOMBIE, 2);
        // The wildcard opens hostile types to Steve, and the single-type permission does the same
        // for creepers alone.
        player.addAttachment(plugin, "leashmaster.leash.*", true);
        click(player, zombie);
        server.tick();
        assertSame(player, zombie.getLeashHolder());

        Player other = player("Alex", 1, 1);
        LivingEntity creeper = mob(EntityType.CREEPER, 2);
        other.addAttachment(plugin, "leashmaster.leash.creeper", true);
        click(other, creeper);
        server.tick();
        assertSame(other, creeper.getLeashHolder());
    }

    @Test
    void clickingYourMobReleasesItWithTheLeadBackAndStartsTheCooldown() {
        LivingEntity villager = mob(EntityType.VILLAGER, 2);
        click(player, villager);
        server.tick();

        // Clicking your own leashed mob releases it at once, with no tick needed, and the lead
        // comes back, bringing the count to 3.
        assertTrue(click(player, villager).isCancelled());
        assertFalse(villager.isLeashed());
        assertEquals(3, leads(player));

        // A second click right away is cancelled but does not leash again, because the cooldown
        // has started.
        assertTrue(click(player, villager).isCancelled());
        server.tick();
        assertFalse(villager.isLeashed());
        assertEquals(3, leads(player));
    }

    @Test
    void vanillaLeashableMobIsOnlyUnleashedAndAFullInventoryDropsTheLead() {
        LivingEntity cow = mob(EntityType.COW, 2);
        // Cow is leashable by vanilla, so the plugin lets the event through and does not leash it
        // on the tick.
        assertFalse(click(player, cow).isCancelled());
        server.tick();
        assertFalse(cow.isLeashed());

        cow.setLeashHolder(player);
        // Fills all 36 storage slots, including the lead's own, so the returned lead cannot fit
        // and is dropped as an item entity.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        assertTrue(click(player, cow).isCancelled());
        assertFalse(cow.isLeashed());
        assertEquals(1, droppedLeads());
    }

    @Test
    void creativePlayersUseAndGetBackNoLead() {
        // In creative the lead count stays at 3 both when leashing and when releasing.
        player.setGameMode(GameMode.CREATIVE);
        LivingEntity villager = mob(EntityType.VILLAGER, 2);
        click(player, villager);
        server.tick();
        assertTrue(villager.isLeashed());
        assertEquals(3, leads(player));
        click(player, villager);
        assertFalse(villager.isLeashed());
        assertEquals(3, leads(player));
    }

    @Test
    void vanillaLeashIsCancelledWithoutPermissionAndTrackedWithIt() {
        player.setOp(true);
        // Op, but with the wildcard explicitly denied: the vanilla leash of a spider is cancelled
        // with the refusal title, while cow's default-true permission still lets it pass.
        player.addAttachment(plugin, "leashmaster.leash.*", false);
        LivingEntity spider = mob(EntityType.SPIDER, 2);
        assertTrue(call(new PlayerLeashEntityEvent(spider, player, player)).isCancelled());
        assertEquals("§cCannot leash this entity!", last(player.getTitles()));

        LivingEntity cow = mob(EntityType.COW, 2);
        // An allowed vanilla leash is tracked as well: the cow follows the player's teleport to 40
        // and keeps its holder.
        assertFalse(call(new PlayerLeashEntityEvent(cow, player, player)).isCancelled());
        cow.setLeashHolder(player);
        player.teleport(at(40));
        server.tick();
        assertEquals(40, cow.getLocation().getX());
        assertSame(player, cow.getLeashHolder());
    }
}

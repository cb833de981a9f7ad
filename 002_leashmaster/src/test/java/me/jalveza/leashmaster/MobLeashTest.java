/*
 * Checks how the mod leashes mobs on right-click and keeps those leashes each tick. Each case
 * clicks mobs placed along the x axis with a player holding leads. It then checks the leash
 * holder, the number of leads left in the inventory and the last chat message. Setup restarts the
 * mod with a zero cooldown so that back-to-back clicks all count, and one case restarts with the
 * defaults to check the cooldown. Server ticks drive the per-tick upkeep: teleporting a far mob to
 * a free spot, following the holder into another level and forgetting leashes that vanilla broke.
 * The last case checks the safe leash's refusal of damage.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mob leashing by right-click, the mob leash every tick, and the safe leash. */
class MobLeashTest extends ModHarness {
    /**
     * Expected by each of the three refused mobs in the loop and again by the cow once its
     * permission is revoked.
     */
    private static final String REFUSED = "[LeashMaster] You do not have permission to leash this type of mob.";

    private ServerPlayer master;

    @BeforeEach
    void setUp() throws Exception {
        // A zero cooldown lets several clicks in one case count with no time between them; under
        // the 500 ms default checked in StartTest, a second leash right after the first would be
        // blocked.
        start("{\"leashCooldownMillis\": 0}");
        master = gameMaster("Alex", 0, 3);
    }

    @Test
    void aGameMasterLeashesAnyMobAndReleasesItWithTheLeadBack() {
        Mob zombie = mob(EntityTypes.ZOMBIE, 2);
        // Leashing takes one lead, so the count goes from 3 to 2; SUCCESS_SERVER means the click
        // is consumed by the mod.
        assertEquals(InteractionResult.SUCCESS_SERVER, click(master, zombie));
        assertSame(master, zombie.getLeashHolder());
        assertEquals(2, leads(master));

        // A second game master is refused with a message and does not take over the leash.
        ServerPlayer other = gameMaster("Sam", 1, 1);
        click(other, zombie);
        assertEquals("[LeashMaster] That mob is leashed by another player.", lastMessage(other));

        // Clicking the held mob again as its holder releases it and gives the lead back, so 2
        // becomes 3.
        click(master, zombie);
        assertNull(zombie.getLeashHolder());
        assertEquals(3, leads(master));
    }

    @Test
    void othersFallBackToPassiveMobsOnlyAndAnExplicitGrantWins() {
        // A player without game-master level may still leash a cow by default, which takes one of
        // 5 leads and leaves 4.
        ServerPlayer guest = player("Guest", 0, 5);
        click(guest, mob(EntityTypes.COW, 1));
        assertEquals(4, leads(guest));
        // The zombie, squid and bat are refused by default, but the click still returns
        // SUCCESS_SERVER, so it is consumed rather than passed on; messages are cleared each time
        // so that lastMessage reflects this mob's refusal.
        for (Mob refused : new Mob[] {mob(EntityTypes.ZOMBIE, 2), mob(EntityTypes.SQUID, 2), mob(EntityTypes.BAT, 2)}) {
            guest.getMessages().clear();
            assertEquals(InteractionResult.SUCCESS_SERVER, click(guest, refused));
            assertNull(refused.getLeashHolder());
            assertEquals(REFUSED, lastMessage(guest));
        }
        // An explicit true grant for the squid overrides the default refusal; the explicit false
        // for the cow then overrides the default allowance, so only the squid takes a lead: 4
        // becomes 3.
        guest.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "leash.squid"), true);
        Mob squid = mob(EntityTypes.SQUID, 2);
        click(guest, squid);
        assertSame(guest, squid.getLeashHolder());
        guest.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "leash.cow"), false);
        click(guest, mob(EntityTypes.COW, 1));
        assertEquals(REFUSED, lastMessage(guest));
        assertEquals(3, leads(guest));
    }

    @Test
    void theCooldownBlocksTheNextLeashAndInfiniteMaterialsKeepTheLead() throws Exception {
        // With no config the default cooldown applies, so the second cow, clicked right after the
        // first, stays unleashed even though the click is consumed.
        start(null);
        ServerPlayer builder = gameMaster("Builder", 0, 1);
        builder.setGameMode(GameType.CREATIVE);
        Cow first = mob(EntityTypes.COW, 1);
        click(builder, first);
        Cow second = mob(EntityTypes.COW, 2);
        assertEquals(InteractionResult.SUCCESS_SERVER, click(builder, second));
        assertNull(second.getLeashHolder());
        click(builder, first);
        // In creative mode the lead count stays at 1 through every click, so no lead is used up or
        // added.
        assertEquals(1, leads(builder));

        // A spectator's click is answered with PASS, which leaves it to vanilla.
        builder.setGameMode(GameType.SPECTATOR);
        assertEquals(InteractionResult.PASS, click(builder, mob(EntityTypes.COW, 3)));
    }

    @Test
    void anUnbreakableLeashBringsAFarMobToAFreeSpotAndAcrossLevels() {
        Cow cow = mob(EntityTypes.COW, 2);
        click(master, cow);
        // The crawl space leaves no free spot at the holder's height, so the teleport has to look
        // further for one.
        crawlSpace(master.blockPosition());
        // The cow is 30 blocks out, beyond the default teleport distance of 20, so one tick must
        // bring it within 6 blocks (36 is 6 squared) and keep the game master as holder.
        cow.snapTo(30, 0, 0);
        server.tickServer();
        assertTrue(cow.distanceToSqr(master) < 36);
        assertTrue(standsFree(cow));
        assertSame(master, cow.getLeashHolder());

        // Both the ledge and the cave floor stand free, so a y of 0 shows that the cow is placed
        // at the holder's height rather than in the cave three blocks down.
        master.snapTo(100, 0, 0);
        ledgeOverCave(master.blockPosition());
        cow.snapTo(130, 0, 0);
        server.tickServer();
        assertEquals(0, cow.getY());
        assertTrue(standsFree(cow));

        // After the holder moves to the nether, the overworld cow is removed and an entity with
        // the same UUID appears there, still held and within 6 blocks.
        master.teleportTo(server.nether(), 50, 0, 0, Set.of(), 0, 0, false);
        server.tickServer();
        assertTrue(cow.isRemoved());
        Mob moved = (Mob) server.nether().getEntity(cow.getUUID());
        assertSame(master, moved.getLeashHolder());
        assertTrue(moved.distanceToSqr(master) < 36);
        // The command returns the number of leashes released, and the lead comes back, so 2
        // becomes 3.
        assertEquals(1, run(master, "leashmaster unleash all"));
        assertEquals("Released 1 active leash(es).", lastMessage(master));
        assertNull(moved.getLeashHolder());
        assertEquals(3, leads(master));
    }

    @Test
    void aLeashVanillaBrokeIsForgottenWithoutALeadAndAGoneHolderGetsTheLeadBack() {
        ServerPlayer guest = player("Guest", 0, 2);
        Cow cow = mob(EntityTypes.COW, 2);
        click(guest, cow);
        // The guest's leash breaks at 30 blocks; the mod forgets it (unleash all finds none) and
        // gives no lead back, so the count stays at 1.
        cow.snapTo(30, 0, 0);
        server.tickServer();
        assertNull(cow.getLeashHolder());
        assertEquals(0, run(guest, "leashmaster unleash all"));
        assertEquals("You do not have any active leashes.", lastMessage(guest));
        assertEquals(1, leads(guest));

        // The guest's last lead goes on this cow; removing him from the player list without a
        // disconnect makes the next tick release the cow and return the lead, so the count is 1
        // again.
        Cow held = mob(EntityTypes.COW, 2);
        click(guest, held);
        server.getPlayerList().remove(guest);
        server.tickServer();
        assertNull(held.getLeashHolder());
        assertEquals(1, leads(guest));
    }

    @Test
    void safeLeashRefusesDamageOnlyForAHolderWithThePermission() {
        Cow safe = mob(EntityTypes.COW, 2);
        click(master, safe);
        // The game master's leashed cow refuses damage (hurtServer returns false), while an
        // unleashed cow takes it.
        assertFalse(safe.hurtServer(server.overworld(), new DamageSource("generic"), 4));
        assertTrue(mob(EntityTypes.COW, 3).hurtServer(server.overworld(), new DamageSource("generic"), 4));

        // The guest has no safe-leash permission, so the cow he leashes can still be hurt.
        ServerPlayer guest = player("Guest", 0, 1);
        Cow unsafe = mob(EntityTypes.COW, 2);
        click(guest, unsafe);
        assertTrue(unsafe.hurtServer(server.overworld(), new DamageSource("generic"), 4));
    }
}

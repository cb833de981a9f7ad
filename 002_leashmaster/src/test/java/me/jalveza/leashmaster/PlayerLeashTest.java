/*
 * Checks leashing one player by another. A right-click spawns an invisible Slime proxy whose leash
 * holder is the leasher, and it costs one lead. Further cases check the refusal messages, the
 * clicks handed back to vanilla with PASS, creative mode and a full inventory. Server ticks move
 * the proxy along with the target, pull the target, teleport it when far or stuck and bring it
 * back from another level. Each case starts from the default config with the game master Alex at x
 * 0 holding 2 leads and Sam at x 3 holding none.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Player leashing by right-click, and the player leash every tick. */
class PlayerLeashTest extends ModHarness {
    private ServerPlayer leasher;
    private ServerPlayer target;

    @BeforeEach
    void setUp() throws Exception {
        start(null);
        leasher = gameMaster("Alex", 0, 2);
        target = player("Sam", 3, 0);
    }

    @Test
    void rightClickLeashesTheTargetThroughAnInvisibleProxy() {
        // The proxy sits at y 1, one block above the target's feet, and the leasher drops from 2
        // leads to 1.
        assertEquals(InteractionResult.SUCCESS_SERVER, click(leasher, target));
        Slime proxy = proxy();
        assertSame(leasher, proxy.getLeashHolder());
        assertTrue(proxy.isInvisible());
        assertEquals(1.0, proxy.getY());
        assertEquals(1, leads(leasher));

        // A second click on the leashed target ends the session: the proxy is removed and the lead
        // returns.
        assertEquals(InteractionResult.SUCCESS_SERVER, click(leasher, target));
        assertTrue(proxy.isRemoved());
        assertEquals(2, leads(leasher));

        // After a re-leash, a lead-less guest clicking the proxy still gets SUCCESS_SERVER, so the
        // click is not passed on; the leasher's own click on the proxy releases it, and both leads
        // are back.
        click(leasher, target);
        assertEquals(InteractionResult.SUCCESS_SERVER, click(player("Guest", 1, 0), proxy()));
        click(leasher, proxy());
        assertNull(proxy());
        assertEquals(2, leads(leasher));
    }

    @Test
    void refusalsEachGetTheirMessageOrLeaveTheClickToVanilla() throws Exception {
        click(leasher, target);
        ServerPlayer rival = gameMaster("Rival", 1, 1);
        // A target held by someone else refuses a rival, naming the target in the message.
        click(rival, target);
        assertEquals("[LeashMaster] Sam is already leashed by another player.", lastMessage(rival));

        ServerPlayer other = player("Other", 5, 0);
        ServerPlayer guest = player("Guest", 1, 1);
        click(guest, other);
        assertEquals("[LeashMaster] You do not have permission to leash players.", lastMessage(guest));
        // With leashable false on the target, even a game master is refused.
        other.setPermission(Identifier.fromNamespaceAndPath("leashmaster", "leashable"), false);
        click(rival, other);
        assertEquals("[LeashMaster] Other cannot be leashed.", lastMessage(rival));

        // PASS comes back for a leasher with no lead, for the off hand and for the event invoked
        // directly with a new Level(true); none of the three uses a lead, so the rival keeps 1.
        ServerPlayer empty = gameMaster("Empty", 1, 0);
        assertEquals(InteractionResult.PASS, click(empty, player("Free", 2, 0)));
        assertEquals(InteractionResult.PASS, rival.interactOn(player("Free2", 2, 0), InteractionHand.OFF_HAND));
        assertEquals(InteractionResult.PASS, UseEntityCallback.EVENT.invoker()
            .interact(rival, new Level(true), InteractionHand.MAIN_HAND, player("Free3", 2, 0), null));
        assertEquals(1, leads(rival));

        // After a restart with player leashing off, even a game master holding a lead gets PASS.
        start("{\"playerLeashingEnabled\": false}");
        assertEquals(InteractionResult.PASS, click(gameMaster("A", 0, 1), player("B", 2, 0)));
    }

    @Test
    void infiniteMaterialsUseNoLeadAndAFullInventoryDropsTheReturnedOne() {
        // In creative mode the count stays at 2 after both leashing and release.
        leasher.setGameMode(GameType.CREATIVE);
        click(leasher, target);
        assertEquals(2, leads(leasher));
        click(leasher, target);
        assertEquals(2, leads(leasher));

        leasher.setGameMode(GameType.SURVIVAL);
        click(leasher, target);
        // Slots 0 to 35 are filled with stone, the lead stack included, so the released lead has
        // no room and lands as exactly one item entity.
        for (int slot = 0; slot < 36; slot++) {
            leasher.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        click(leasher, target);
        assertEquals(1, server.overworld().getAllEntities().stream()
            .filter(entity -> entity instanceof ItemEntity item && item.getItem().is(Items.LEAD)).count());
    }

    @Test
    void theProxyStaysOnPeacefulAndFollowsAndTheTargetIsPulledPastTheLeashLength() {
        // The target at x 8 is beyond the default length of 5; peaceful mode does not remove the
        // proxy, which follows to x 8 at y 1. The negative x velocity pulls toward the leasher,
        // and there is no lift because the leasher is not higher.
        click(leasher, target);
        target.snapTo(8, 0, 0);
        server.setPeaceful(true);
        server.tickServer();
        assertEquals(8, proxy().getX());
        assertEquals(1, proxy().getY());
        assertEquals(-0.2408, target.getDeltaMovement().x, 1e-9);
        assertEquals(0, target.getDeltaMovement().y);
        assertSame(leasher, proxy().getLeashHolder());
    }

    @Test
    void aFarTargetIsTeleportedToAFreeSpotAtOnceAndAStuckOneAfterTheConfiguredTicks() {
        click(leasher, target);
        crawlSpace(leasher.blockPosition());
        // At 25 the target is past the default teleport distance of 20, so it moves within 6
        // blocks at once and its velocity is zeroed.
        target.snapTo(25, 0, 0);
        server.tickServer();
        assertTrue(target.distanceToSqr(leasher) < 36);
        assertTrue(standsFree(target));
        assertEquals(0, target.getDeltaMovement().lengthSqr());

        // At 15 the target is out of leash range but under the teleport distance, so it stays put
        // for 20 ticks and is moved on the 21st.
        target.snapTo(15, 0, 0);
        ticks(20);
        assertEquals(15, target.getX());
        server.tickServer();
        assertTrue(target.distanceToSqr(leasher) < 36);

        // As with mobs, the target lands on the ledge at the holder's height, not in the cave.
        leasher.snapTo(100, 0, 0);
        ledgeOverCave(leasher.blockPosition());
        target.snapTo(125, 0, 0);
        server.tickServer();
        assertEquals(0, target.getY());
        assertTrue(standsFree(target));
    }

    @Test
    void aTargetInAnotherLevelIsBroughtOverWithANewProxy() {
        click(leasher, target);
        Slime first = proxy();
        // The target is brought back into the leasher's level rather than followed, with a new
        // proxy replacing the removed one; the lead count stays at 1.
        target.teleportTo(server.nether(), 100, 0, 0, Set.of(), 0, 0, false);
        server.tickServer();
        assertSame(server.overworld(), target.level());
        assertTrue(first.isRemoved());
        assertSame(leasher, proxy().getLeashHolder());
        assertEquals(1, leads(leasher));
    }

    @Test
    void theSessionEndsWithTheLeadBackWhenTheProxyIsGone() {
        click(leasher, target);
        // Once the proxy is gone, the next tick ends the session and returns the lead, and a new
        // leash then takes one again.
        proxy().discard();
        server.tickServer();
        assertEquals(2, leads(leasher));
        click(leasher, target);
        assertEquals(1, leads(leasher));
    }
}

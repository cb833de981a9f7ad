/*
 * Lets one player leash another with a lead by spawning an invisible, inert slime above the target
 * and leashing that slime to the leasher. Each session is indexed twice, by target UUID and by
 * proxy UUID, and every way a session ends goes through terminate, which clears both indexes,
 * discards the proxy and can return the lead. prepareTick moves a target that is in a different
 * level from its leasher into the leasher's level and gives it a new proxy there. tick pulls the
 * target within the level and teleports it when it is too far away or stuck.
 */
package me.jalveza.leashmaster.leash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.jalveza.leashmaster.LeashMasterMod;
import me.jalveza.leashmaster.config.LeashMasterConfig;
import me.jalveza.leashmaster.permission.LeashPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class PlayerLeashManager implements AutoCloseable {

	private static final Identifier LEASH_PLAYER_PERMISSION =
			Identifier.fromNamespaceAndPath("leashmaster", "leash.player");
	private static final Identifier LEASHABLE_PERMISSION =
			Identifier.fromNamespaceAndPath("leashmaster", "leashable");

	private final LeashMasterConfig config;
	/**
	 * Holds one session per target UUID, because handleInteraction toggles or refuses an existing
	 * session instead of adding a second one.
	 */
	private final Map<UUID, LeashSession> sessionsByTarget = new HashMap<>();
	/**
	 * Finds the session when someone clicks a proxy slime, and must be updated whenever a
	 * session's proxy is replaced or removed.
	 */
	private final Map<UUID, LeashSession> sessionsByProxy = new HashMap<>();

	public PlayerLeashManager(LeashMasterConfig config) {
		this.config = config;
	}

	/**
	 * Returns true when the click is consumed and false to leave it to normal handling. The checks
	 * run in order: proxy click, non-player or self, existing session, config, lead, permissions.
	 */
	public boolean handleInteraction(ServerPlayer actor, Entity clickedEntity, InteractionHand hand) {
		// A click on a proxy is always consumed, but only the session's owner can release it this
		// way.
		LeashSession proxySession = this.sessionsByProxy.get(clickedEntity.getUUID());
		if (proxySession != null) {
			if (proxySession.isOwnedBy(actor)) {
				this.terminate(proxySession, true);
			}
			return true;
		}

		if (!(clickedEntity instanceof ServerPlayer target) || target == actor) {
			return false;
		}

		LeashSession existing = this.sessionsByTarget.get(target.getUUID());
		// Comes before the lead check, so the owner can release with any item or an empty hand.
		if (existing != null) {
			if (existing.isOwnedBy(actor)) {
				this.terminate(existing, true);
			} else {
				this.send(actor, target.getName().getString() + " is already leashed by another player.");
			}
			return true;
		}

		if (!this.config.playerLeashingEnabled) {
			return false;
		}
		ItemStack heldItem = actor.getItemInHand(hand);
		if (!heldItem.is(Items.LEAD) || heldItem.isEmpty()) {
			return false;
		}

		// Passes the gamemaster level as the fallback to LeashPermissions.check.
		if (!this.hasPermission(actor, LEASH_PLAYER_PERMISSION, PermissionLevel.GAMEMASTERS)) {
			this.send(actor, "You do not have permission to leash players.");
			return true;
		}
		// The target needs the leashable permission, passed with true as its fallback.
		if (!this.hasPermission(target, LEASHABLE_PERMISSION, true)) {
			this.send(actor, target.getName().getString() + " cannot be leashed.");
			return true;
		}

		if (!this.createSession(actor, target, heldItem)) {
			this.send(actor, "The player leash could not be created.");
		}
		return true;
	}

	public void prepareTick(MinecraftServer server) {
		// Iterates over a copy because terminate removes entries from sessionsByTarget while the
		// loop runs.
		for (LeashSession session : new ArrayList<>(this.sessionsByTarget.values())) {
			ServerPlayer leasher = this.onlinePlayer(server, session.leasherId);
			ServerPlayer target = this.onlinePlayer(server, session.targetId);
			if (leasher == null || target == null || !this.proxyIsValid(session)) {
				this.terminate(session, true);
				continue;
			}

			// The old proxy stays in the old level, so after the target is teleported a new proxy
			// is created beside it. If teleportOnFar is off, the session ends.
			if (this.levelOf(leasher) != this.levelOf(target)) {
				if (!this.config.teleportOnFar || !this.teleportToHolder(target, leasher)) {
					this.terminate(session, true);
					continue;
				}
				if (!this.replaceProxy(session, leasher, target)) {
					this.terminate(session, true);
					continue;
				}
			}

			this.keepProxyAttached(session, leasher, target);
		}
	}

	public void tick(MinecraftServer server) {
		for (LeashSession session : new ArrayList<>(this.sessionsByTarget.values())) {
			ServerPlayer leasher = this.onlinePlayer(server, session.leasherId);
			ServerPlayer target = this.onlinePlayer(server, session.targetId);
			if (leasher == null || target == null || !this.proxyIsValid(session)) {
				this.terminate(session, true);
				continue;
			}

			// Sessions split across levels are left to prepareTick.
			if (this.levelOf(leasher) != this.levelOf(target)) {
				continue;
			}

			this.keepProxyAttached(session, leasher, target);

			Vec3 holderPosition = leasher.position();
			Vec3 targetPosition = target.position();
			double distanceSquared = holderPosition.distanceToSqr(targetPosition);
			// With teleportDistance 16, the target is moved once the squared distance passes 256.
			if (this.config.teleportOnFar && distanceSquared > this.config.teleportDistance * this.config.teleportDistance) {
				this.teleportWithinLevel(session, target, leasher);
				continue;
			}

			Vec3 nextVelocity = LeashPhysics.nextVelocity(
					target.getDeltaMovement(),
					targetPosition,
					holderPosition,
					this.config.maxLeashLength,
					target.onGround());
			target.setDeltaMovement(nextVelocity);

			// With maxLeashLength 5, hardLength is max(10, 8) = 10. With 2, it is max(4, 5) = 5.
			double hardLength = Math.max(this.config.maxLeashLength * 2.0D, this.config.maxLeashLength + 3.0D);
			// Counts a tick as stuck when the target is beyond hardLength and moved less than 0.1
			// blocks (0.01 squared) since the last tick. Any other tick resets the count.
			if (session.lastTargetPosition != null
					&& distanceSquared > hardLength * hardLength
					&& session.lastTargetPosition.distanceToSqr(targetPosition) < 0.01D) {
				session.stuckTicks++;
			} else {
				session.stuckTicks = 0;
			}
			session.lastTargetPosition = targetPosition;

			// Teleports after stuckTeleportTicks stuck ticks in a row, and only if teleportOnFar
			// is enabled.
			if (this.config.teleportOnFar && session.stuckTicks >= this.config.stuckTeleportTicks) {
				this.teleportWithinLevel(session, target, leasher);
			}
		}
	}

	/**
	 * Ends every session in which the player is either the leasher or the target.
	 */
	public void handleDisconnect(ServerPlayer player) {
		UUID playerId = player.getUUID();
		for (LeashSession session : new ArrayList<>(this.sessionsByTarget.values())) {
			if (session.involves(playerId)) {
				this.terminate(session, true);
			}
		}
	}

	/**
	 * Counts only the sessions that terminate actually ended.
	 */
	public int releaseOwnedBy(ServerPlayer player) {
		int released = 0;
		for (LeashSession session : new ArrayList<>(this.sessionsByTarget.values())) {
			if (session.isOwnedBy(player) && this.terminate(session, true)) {
				released++;
			}
		}
		return released;
	}

	@Override
	public void close() {
		// terminate already removes the entries; clearing afterwards also drops any left behind.
		for (LeashSession session : new ArrayList<>(this.sessionsByTarget.values())) {
			this.terminate(session, true);
		}
		this.sessionsByTarget.clear();
		this.sessionsByProxy.clear();
	}

	/**
	 * Spawns the proxy before taking the lead, so a failed spawn costs nothing. A failed lead
	 * check removes the proxy again.
	 */
	private boolean createSession(ServerPlayer leasher, ServerPlayer target, ItemStack heldItem) {
		ManagedLeashSlime proxy = this.createProxy(target, leasher);
		if (proxy == null) {
			return false;
		}

		// Players with infinite materials keep their lead, and the session records that no lead
		// should be returned.
		boolean leadConsumed = !leasher.hasInfiniteMaterials();
		if (leadConsumed) {
			if (!heldItem.is(Items.LEAD) || heldItem.isEmpty()) {
				this.removeProxy(proxy);
				return false;
			}
			heldItem.shrink(1);
		}

		LeashSession session = new LeashSession(leasher, target, proxy, leadConsumed);
		this.sessionsByTarget.put(target.getUUID(), session);
		this.sessionsByProxy.put(proxy.getUUID(), session);
		LeashMasterMod.LOGGER.info("{} leashed {}", leasher.getName().getString(), target.getName().getString());
		return true;
	}

	// Spawns an invisible, inert slime at the target that carries the actual leash to the leasher.
	private ManagedLeashSlime createProxy(ServerPlayer target, ServerPlayer leasher) {
		ServerLevel level = this.levelOf(target);
		ManagedLeashSlime proxy = new ManagedLeashSlime(EntityTypes.SLIME, level);
		// Size 0 is the smallest slime.
		proxy.setSize(0, false);
		proxy.setNoAi(true);
		proxy.setNoGravity(true);
		proxy.setSilent(true);
		proxy.setInvisible(true);
		proxy.setInvulnerable(true);
		// Placed one block above the target's feet. keepProxyAttached uses the same offset.
		proxy.snapTo(target.getX(), target.getY() + 1.0D, target.getZ());
		// If the level rejects the entity, it is discarded and creation reports failure.
		if (!level.addFreshEntity(proxy)) {
			proxy.discard();
			return null;
		}
		// Leashed only after the entity is in the level.
		proxy.setLeashedTo(leasher, true);
		return proxy;
	}

	private boolean replaceProxy(LeashSession session, ServerPlayer leasher, ServerPlayer target) {
		// The mapping is removed before the proxy changes, because the replacement has a new UUID.
		this.removeProxyMapping(session);
		this.removeProxy(session.proxy);
		ManagedLeashSlime replacement = this.createProxy(target, leasher);
		if (replacement == null) {
			return false;
		}
		session.proxy = replacement;
		this.sessionsByProxy.put(replacement.getUUID(), session);
		return true;
	}

	private void keepProxyAttached(LeashSession session, ServerPlayer leasher, ServerPlayer target) {
		ManagedLeashSlime proxy = session.proxy;
		// Runs every tick so the proxy follows the target.
		proxy.snapTo(target.getX(), target.getY() + 1.0D, target.getZ());
		Entity holder = proxy.getLeashHolder();
		// Re-leashes whenever the holder is not this exact player object, as happens when the
		// leasher respawns.
		if (holder != leasher) {
			proxy.setLeashedTo(leasher, true);
		}
	}

	private boolean teleportWithinLevel(LeashSession session, ServerPlayer target, ServerPlayer leasher) {
		if (!this.teleportToHolder(target, leasher)) {
			return false;
		}
		// Clears momentum so the pull does not carry over after the jump.
		target.setDeltaMovement(Vec3.ZERO);
		this.keepProxyAttached(session, leasher, target);
		// Resets the stuck detection so the teleport itself is not counted.
		session.lastTargetPosition = target.position();
		session.stuckTicks = 0;
		return true;
	}

	private boolean teleportToHolder(ServerPlayer target, ServerPlayer leasher) {
		Vec3 safePosition = this.findSafePosition(this.levelOf(leasher), leasher.blockPosition());
		// An empty relative set means the coordinates are absolute, and the target keeps its
		// rotation.
		return target.teleportTo(
				this.levelOf(leasher),
				safePosition.x,
				safePosition.y,
				safePosition.z,
				Set.of(),
				target.getYRot(),
				target.getXRot(),
				false);
	}

	private Vec3 findSafePosition(ServerLevel level, BlockPos origin) {
		// Scans a 7x7x7 cube layer by layer, from the leasher's layer outward. A spot needs two
		// empty blocks stacked on a block that is not empty.
		for (int y : new int[] {0, 1, -1, 2, -2, 3, -3}) {
			for (int x = -3; x <= 3; x++) {
				for (int z = -3; z <= 3; z++) {
					BlockPos candidate = origin.offset(x, y, z);
					if (level.isEmptyBlock(candidate) && level.isEmptyBlock(candidate.above())
							&& !level.isEmptyBlock(candidate.below())) {
						return Vec3.atBottomCenterOf(candidate);
					}
				}
			}
		}
		// Used when no spot in the cube qualifies: the bottom centre of the leasher's own block.
		return this.leasherFallback(origin);
	}

	private Vec3 leasherFallback(BlockPos origin) {
		return Vec3.atBottomCenterOf(origin);
	}

	private boolean terminate(LeashSession session, boolean returnLead) {
		// Makes repeated calls harmless. Later calls return false and have no effect.
		if (session == null || session.terminated) {
			return false;
		}

		// Set before any side effects, so a session is only ended once.
		session.terminated = true;
		// The two-argument remove only drops the entry if it still maps to this session.
		this.sessionsByTarget.remove(session.targetId, session);
		this.removeProxyMapping(session);
		this.removeProxy(session.proxy);
		if (returnLead && session.leadConsumed) {
			// Cleared so the lead cannot be returned twice.
			session.leadConsumed = false;
			// Goes to the leasher online now, who is a new player object after a respawn, or else
			// to the stored leasher, as when the session ends because of a disconnect.
			ServerPlayer leasher = this.onlinePlayer(this.levelOf(session.leasher).getServer(), session.leasherId);
			this.returnLead(leasher != null ? leasher : session.leasher);
		}
		return true;
	}

	private void removeProxyMapping(LeashSession session) {
		if (session.proxy != null) {
			this.sessionsByProxy.remove(session.proxy.getUUID(), session);
		}
	}

	private void removeProxy(ManagedLeashSlime proxy) {
		if (proxy == null || proxy.isRemoved()) {
			return;
		}
		// Detaches the leash before discarding the slime.
		if (proxy.getLeashHolder() != null) {
			proxy.removeLeash();
		}
		proxy.discard();
	}

	private void returnLead(ServerPlayer leasher) {
		ItemStack lead = new ItemStack(Items.LEAD);
		// add lowers the stack by the amount it stores. Anything left over is dropped at the
		// leasher.
		leasher.getInventory().add(lead);
		if (!lead.isEmpty()) {
			leasher.drop(lead, false);
		}
	}

	private boolean proxyIsValid(LeashSession session) {
		// A proxy removed by anything outside this class ends its session on the next tick.
		return session.proxy != null && !session.proxy.isRemoved();
	}

	private ServerPlayer onlinePlayer(MinecraftServer server, UUID playerId) {
		return server.getPlayerList().getPlayer(playerId);
	}

	private ServerLevel levelOf(ServerPlayer player) {
		return player.level();
	}

	/**
	 * Overload that passes a permission level as the fallback.
	 */
	private boolean hasPermission(ServerPlayer player, Identifier permission, PermissionLevel fallback) {
		return LeashPermissions.check(player, permission, fallback);
	}

	/**
	 * Overload that passes a boolean as the fallback.
	 */
	private boolean hasPermission(ServerPlayer player, Identifier permission, boolean fallback) {
		return LeashPermissions.check(player, permission, fallback);
	}

	private void send(ServerPlayer player, String message) {
		// Messages are dropped entirely when sendActionMessages is off.
		if (this.config.sendActionMessages) {
			player.sendSystemMessage(Component.literal("[LeashMaster] " + message));
		}
	}

	/**
	 * Mutable state for one leash. proxy changes when prepareTick replaces it.
	 */
	private static final class LeashSession {
		private final UUID leasherId;
		private final UUID targetId;
		/**
		 * Player object captured at creation. It is used to find the level, and receives the lead
		 * if the leasher is no longer online.
		 */
		private final ServerPlayer leasher;
		private ManagedLeashSlime proxy;
		private boolean leadConsumed;
		private boolean terminated;
		/**
		 * The target's position on the previous tick, used to detect a stuck target. It starts at
		 * the creation position.
		 */
		private Vec3 lastTargetPosition;
		private int stuckTicks;

		private LeashSession(ServerPlayer leasher, ServerPlayer target, ManagedLeashSlime proxy, boolean leadConsumed) {
			this.leasherId = leasher.getUUID();
			this.targetId = target.getUUID();
			this.leasher = leasher;
			this.proxy = proxy;
			this.leadConsumed = leadConsumed;
			this.lastTargetPosition = target.position();
		}

		private boolean isOwnedBy(ServerPlayer player) {
			// Compares by UUID so that a respawned player object still counts as the owner.
			return this.leasherId.equals(player.getUUID());
		}

		private boolean involves(UUID playerId) {
			return this.leasherId.equals(playerId) || this.targetId.equals(playerId);
		}
	}
}

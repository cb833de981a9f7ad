/*
 * Tracks mobs that players tie to themselves with a lead through the mod. There is one session per
 * mob UUID, plus a per-player timestamp for a cooldown. handleInteraction starts or ends sessions.
 * prepareTick, at the start of a tick, keeps leashes unbreakable for permitted holders by moving
 * mobs across dimensions or back within 10 blocks. tick, at the end, drops sessions whose mob is
 * gone or whose leash went elsewhere. release removes the leash and gives a consumed lead back,
 * while forget ends a session without doing so; both mark it terminated so it ends only once.
 */
package me.jalveza.leashmaster.leash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.jalveza.leashmaster.config.LeashMasterConfig;
import me.jalveza.leashmaster.permission.LeashPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class EntityLeashManager implements AutoCloseable {
    private static final Identifier UNBREAKABLE_PERMISSION = permission("unbreakableleash");
    private static final Identifier SAFE_PERMISSION = permission("safeleash");

    private final LeashMasterConfig config;
    /**
     * Keyed by mob UUID. moveAcrossDimension moves the session to the teleported entity's UUID.
     */
    private final Map<UUID, EntityLeashSession> sessionsByEntity = new HashMap<>();
    /**
     * Stores the System.currentTimeMillis value of each player's last successful leash. It is only
     * pruned once it holds 2048 entries.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public EntityLeashManager(LeashMasterConfig config) {
        this.config = config;
    }

    /**
     * Returns true when this manager consumed the click, and false to let vanilla or other
     * handlers process it.
     */
    public boolean handleInteraction(ServerPlayer player, Entity clickedEntity, InteractionHand hand) {
        if (!(clickedEntity instanceof Mob mob)) {
            return false;
        }

        // The existing session is checked before the feature flag and the held item, so an owner
        // can unleash with any item even when the feature is off. A click from another player is
        // also consumed.
        EntityLeashSession existing = sessionsByEntity.get(mob.getUUID());
        if (existing != null) {
            if (existing.isOwnedBy(player)) {
                release(existing, true);
            } else {
                send(player, "That mob is leashed by another player.");
            }
            return true;
        }

        if (!config.extendedEntityLeashingEnabled || player.isSpectator()) {
            return false;
        }

        ItemStack heldItem = player.getItemInHand(hand);
        if (!heldItem.is(Items.LEAD) || heldItem.isEmpty()) {
            return false;
        }

        // A mob already held by anything, such as a vanilla lead, is left to vanilla handling.
        if (mob.getLeashHolder() != null) {
            return false;
        }

        // A click during the cooldown is consumed silently, so vanilla does not attach a lead
        // instead.
        if (onCooldown(player)) {
            return true;
        }

        if (!canLeash(player, mob)) {
            send(player, "You do not have permission to leash this type of mob.");
            return true;
        }

        // Players with infinite materials keep their lead, and no lead is given back to them
        // later.
        boolean leadConsumed = !player.hasInfiniteMaterials();

        mob.setLeashedTo(player, true);
        // If attaching did not take effect, no lead is used, no session is stored and no cooldown
        // starts.
        if (mob.getLeashHolder() != player) {
            return true;
        }

        if (leadConsumed) {
            heldItem.shrink(1);
        }

        EntityLeashSession session = new EntityLeashSession(player, mob, leadConsumed);
        sessionsByEntity.put(mob.getUUID(), session);
        // The cooldown starts only after a leash succeeds.
        cooldowns.put(player.getUUID(), System.currentTimeMillis());
        return true;
    }

    public void prepareTick(MinecraftServer server) {
        // The loop runs over a copy because release, forget and moveAcrossDimension change the
        // map.
        for (EntityLeashSession session : new ArrayList<>(sessionsByEntity.values())) {
            ServerPlayer holder = server.getPlayerList().getPlayer(session.holderId);
            Mob mob = session.mob;
            // The holder is looked up by UUID each tick. If they are offline, the lead is returned
            // through the player object stored in the session.
            if (holder == null) {
                release(session, true);
                continue;
            }

            if (mob == null || mob.isRemoved()) {
                forget(session);
                continue;
            }
            // A leash that is now held elsewhere or was broken ends the session without giving the
            // lead back.
            if (mob.getLeashHolder() != holder) {
                forget(session);
                continue;
            }
            // The permission is checked every tick, so granting or revoking it takes effect on the
            // next tick. Sessions without it are left to vanilla leash rules.
            boolean unbreakable = config.unbreakableLeashEnabled
                && hasPermission(holder, UNBREAKABLE_PERMISSION, PermissionLevel.GAMEMASTERS);
            if (!unbreakable) {
                continue;
            }

            if (mob.level() != holder.level()) {
                if (!moveAcrossDimension(session, holder)) {
                    release(session, true);
                }
                continue;
            }

            // 100 is 10 blocks squared. The velocity is cleared so the mob does not keep its old
            // momentum after the jump.
            if (mob.distanceToSqr(holder) > 100.0D) {
                Vec3 destination = findSafePosition(holder.level(), holder.blockPosition());
                mob.teleportTo(destination.x, destination.y, destination.z);
                mob.setDeltaMovement(Vec3.ZERO);
            }
            // Attaches the leash again if the mob ended up without this holder.
            if (mob.getLeashHolder() != holder) {
                mob.setLeashedTo(holder, true);
            }
        }
    }

    /**
     * Repeats the removal checks after the world has updated, so mobs killed or unleashed during
     * the tick are dropped before the next one.
     */
    public void tick(MinecraftServer server) {
        for (EntityLeashSession session : new ArrayList<>(sessionsByEntity.values())) {
            Mob mob = session.mob;
            if (mob == null || mob.isRemoved()) {
                forget(session);
                continue;
            }
            ServerPlayer holder = server.getPlayerList().getPlayer(session.holderId);
            if (holder == null) {
                release(session, true);
                continue;
            }
            if (mob.getLeashHolder() != holder) {
                forget(session);
            }
        }
        pruneCooldowns();
    }

    /**
     * Returns false, which cancels the damage, only when the feature is on, the entity is in a
     * session that the stored holder still holds, and that holder has the safeleash permission.
     */
    public boolean allowDamage(Entity entity) {
        if (!config.safeLeashEnabled) {
            return true;
        }
        EntityLeashSession session = sessionsByEntity.get(entity.getUUID());
        if (session == null || session.mob.getLeashHolder() != session.holder) {
            return true;
        }
        return !hasPermission(session.holder, SAFE_PERMISSION, PermissionLevel.GAMEMASTERS);
    }

    public int releaseOwnedBy(ServerPlayer player) {
        int released = 0;
        for (EntityLeashSession session : new ArrayList<>(sessionsByEntity.values())) {
            // Only sessions that release actually ended are counted, so a session ended earlier is
            // not counted twice.
            if (session.isOwnedBy(player) && release(session, true)) {
                released++;
            }
        }
        return released;
    }

    public void handleDisconnect(ServerPlayer player) {
        for (EntityLeashSession session : new ArrayList<>(sessionsByEntity.values())) {
            if (session.isOwnedBy(player)) {
                release(session, true);
            }
        }
        // Clears the player's cooldown entry so the map does not keep it.
        cooldowns.remove(player.getUUID());
    }

    @Override
    public void close() {
        for (EntityLeashSession session : new ArrayList<>(sessionsByEntity.values())) {
            release(session, true);
        }
        sessionsByEntity.clear();
        cooldowns.clear();
    }

    /**
     * The leash is removed before the teleport, and the returned entity is treated as the mob from
     * then on. A result that is not a Mob counts as failure, and the caller then releases the
     * session. The two-argument remove only removes the entry if it still maps to this session.
     */
    private boolean moveAcrossDimension(EntityLeashSession session, ServerPlayer holder) {
        Mob oldMob = session.mob;
        Vec3 destination = findSafePosition(holder.level(), holder.blockPosition());
        oldMob.removeLeash();

        Entity teleported = oldMob.teleport(new TeleportTransition(
            holder.level(),
            destination,
            Vec3.ZERO,
            oldMob.getYRot(),
            oldMob.getXRot(),
            TeleportTransition.DO_NOTHING
        ));

        if (!(teleported instanceof Mob replacement)) {
            return false;
        }

        sessionsByEntity.remove(oldMob.getUUID(), session);
        session.mob = replacement;
        sessionsByEntity.put(replacement.getUUID(), session);
        replacement.setLeashedTo(holder, true);
        return true;
    }

    private boolean canLeash(ServerPlayer player, Mob mob) {
        // Game masters can leash any type. Other players need leashmaster:leash.<type path>; for
        // example, a zombie needs leash.zombie, which defaults to denied because it is an Enemy.
        // Only the path is used, so types with the same path in different namespaces share one
        // permission.
        if (LeashPermissions.hasGameMasterAccess(player)) {
            return true;
        }
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        Identifier permission = permission("leash." + typeId.getPath());
        boolean defaultAllowed = !(mob instanceof Enemy)
            && !(mob instanceof WaterAnimal)
            && !(mob instanceof AmbientCreature);
        return hasPermission(player, permission, defaultAllowed);
    }

    private boolean onCooldown(ServerPlayer player) {
        Long lastUse = cooldowns.get(player.getUUID());
        // For example, with 500 ms and a last use 300 ms ago, the player is still on cooldown. A
        // setting of 0 never blocks.
        return lastUse != null && System.currentTimeMillis() - lastUse < config.leashCooldownMillis;
    }

    private void pruneCooldowns() {
        if (cooldowns.size() < 2048) {
            return;
        }
        // The cutoff is at least 5000 ms, or twice the cooldown if that is longer. For example, a
        // 4000 ms cooldown drops entries older than 8000 ms.
        long expiry = System.currentTimeMillis() - Math.max(5000L, config.leashCooldownMillis * 2L);
        cooldowns.entrySet().removeIf(entry -> entry.getValue() < expiry);
    }

    private boolean release(EntityLeashSession session, boolean returnLead) {
        // The terminated flag makes a repeated release a no-op that returns false.
        if (session == null || session.terminated) {
            return false;
        }
        session.terminated = true;
        // The session is removed under both its original mob UUID and the current mob's UUID, in
        // case a dimension move changed the key.
        sessionsByEntity.remove(session.mobId, session);
        if (session.mob != null) {
            sessionsByEntity.remove(session.mob.getUUID(), session);
            if (!session.mob.isRemoved() && session.mob.getLeashHolder() != null) {
                session.mob.removeLeash();
            }
        }
        if (returnLead && session.leadConsumed) {
            // leadConsumed is cleared first so the lead cannot be given back twice.
            session.leadConsumed = false;
            returnLead(session.holder);
        }
        return true;
    }

    private void forget(EntityLeashSession session) {
        if (session.terminated) {
            return;
        }
        session.terminated = true;
        sessionsByEntity.remove(session.mobId, session);
        if (session.mob != null) {
            sessionsByEntity.remove(session.mob.getUUID(), session);
        }
        // The session ends without returning the consumed lead.
        session.leadConsumed = false;
    }

    private void returnLead(ServerPlayer holder) {
        ItemStack lead = new ItemStack(Items.LEAD);
        // add shrinks the stack by what fits, so whatever is left is dropped at the holder.
        holder.getInventory().add(lead);
        if (!lead.isEmpty()) {
            holder.drop(lead, false);
        }
    }

    /**
     * Scans a 7×7×7 cube layer by layer, from the holder's layer outward, for two stacked empty
     * blocks on a block that is not empty. If none is found, the holder's own block is used.
     */
    private Vec3 findSafePosition(ServerLevel level, BlockPos origin) {
        // Y offsets go 0, 1, -1, 2, -2, 3, -3, and within each layer x and then z run from -3 to
        // 3. The first match wins, after at most 343 checks.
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
        return Vec3.atBottomCenterOf(origin);
    }

    private void send(ServerPlayer player, String message) {
        if (config.sendActionMessages) {
            player.sendSystemMessage(Component.literal("[LeashMaster] " + message));
        }
    }

    private static Identifier permission(String path) {
        return Identifier.fromNamespaceAndPath("leashmaster", path);
    }

    private static boolean hasPermission(ServerPlayer player, Identifier permission, PermissionLevel fallback) {
        return LeashPermissions.check(player, permission, fallback);
    }

    private static boolean hasPermission(ServerPlayer player, Identifier permission, boolean fallback) {
        return LeashPermissions.check(player, permission, fallback);
    }

    /**
     * holderId and mobId are fixed when the session is created. mob is replaced after a dimension
     * move, but holder stays the original player object. Ownership is compared by UUID, so a new
     * player object for the same account still matches.
     */
    private static final class EntityLeashSession {
        private final UUID holderId;
        private final UUID mobId;
        private final ServerPlayer holder;
        private Mob mob;
        private boolean leadConsumed;
        private boolean terminated;

        private EntityLeashSession(ServerPlayer holder, Mob mob, boolean leadConsumed) {
            this.holderId = holder.getUUID();
            this.mobId = mob.getUUID();
            this.holder = holder;
            this.mob = mob;
            this.leadConsumed = leadConsumed;
        }

        private boolean isOwnedBy(ServerPlayer player) {
            return holderId.equals(player.getUUID());
        }
    }
}

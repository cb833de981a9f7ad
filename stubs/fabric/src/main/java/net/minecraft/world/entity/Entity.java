/* Stand-in for Minecraft's Entity, not the real game: position, motion, rotation and removal. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean invisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void snapTo(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    /** Into another level a new entity of the same type and UUID is made there, and this one is removed. */
    public Entity teleport(TeleportTransition transition) {
        ServerLevel target = transition.newLevel();
        Entity moved = this;
        if (target != level) {
            moved = type.create(target);
            discard();
            moved.setUUID(uuid);
            target.addFreshEntity(moved);
        }
        moved.snapTo(transition.position().x, transition.position().y, transition.position().z);
        moved.setDeltaMovement(transition.deltaMovement());
        moved.yRot = transition.yRot();
        moved.xRot = transition.xRot();
        transition.postTeleportTransition().onTransition(moved);
        return moved;
    }

    /** Moves this entity itself into another level, as a player moves. */
    protected void changeLevel(ServerLevel target) {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
        level = target;
        target.addFreshEntity(this);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** The stand-in has no block collision, so no entity ever stands on the ground. */
    public boolean onGround() {
        return false;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * This and the next two setters have empty bodies, so silence, gravity and invulnerability are
     * not stored, unlike Minecraft.
     */
    public void setSilent(boolean silent) {
    }

    public void setNoGravity(boolean noGravity) {
    }

    public void setInvulnerable(boolean invulnerable) {
    }
}

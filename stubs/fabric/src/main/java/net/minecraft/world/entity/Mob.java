/* Stand-in for Minecraft's Mob, not the real game. */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity implements Leashable {
    private Entity leashHolder;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcastPacket) {
        leashHolder = holder;
    }

    @Override
    public void removeLeash() {
        leashHolder = null;
    }

    /**
     * This has an empty body, unlike Minecraft, which stores the flag and stops the mob's AI.
     */
    public void setNoAi(boolean noAi) {
    }

    /** An enemy despawns while the server is on peaceful. */
    public void checkDespawn() {
        if (this instanceof Enemy && level() instanceof ServerLevel serverLevel && serverLevel.getServer().isPeaceful()) {
            discard();
        }
    }
}

/* Stand-in for Minecraft's LivingEntity, not the real game: damage asks Fabric's ALLOW_DAMAGE first. */
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0f;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    /** Returns whether the damage was taken. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        health -= amount;
        return true;
    }
}

/* Stand-in for Minecraft's LivingEntity, not the real game: damage is taken only if Fabric's ALLOW_DAMAGE allows it. */
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Returns whether the damage was taken. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount);
    }
}

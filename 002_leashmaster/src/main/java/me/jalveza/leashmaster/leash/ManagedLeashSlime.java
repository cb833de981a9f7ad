package me.jalveza.leashmaster.leash;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.level.Level;

final class ManagedLeashSlime extends Slime {
    ManagedLeashSlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    @Override
    public double leashSnapDistance() {
        return Double.MAX_VALUE;
    }

    @Override
    public void leashTooFarBehaviour() {
        // The default leash-too-far behaviour is disabled.
    }

    @Override
    public void checkDespawn() {
        // The proxy never despawns, not even on peaceful; its session removes it.
    }
}

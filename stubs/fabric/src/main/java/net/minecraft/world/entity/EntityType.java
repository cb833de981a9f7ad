/* Stand-in for Minecraft's EntityType, not the real game. */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public String getId() {
        return id;
    }

    /**
     * Never gives null here, unlike the game, where a disabled type yields null.
     */
    public T create(Level level) {
        return factory.apply(this, level);
    }
}

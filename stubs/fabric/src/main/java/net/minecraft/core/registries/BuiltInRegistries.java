/* Stand-in for Minecraft's BuiltInRegistries, not the real game: entity types are keyed minecraft:<type>. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = type -> Identifier.withDefaultNamespace(type.getId());

    private BuiltInRegistries() {
    }
}

/* Stand-in for Minecraft's ServerLevel, not the real game: entities by UUID, and blocks empty unless set solid. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> solidBlocks = new HashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return !solidBlocks.contains(pos);
    }

    public void setSolid(BlockPos pos) {
        solidBlocks.add(pos);
    }

    /** Refuses an entity whose UUID is already in the level. */
    public boolean addFreshEntity(Entity entity) {
        // No Fabric ServerEntityEvents.ENTITY_LOAD fires for an added entity, unlike a real
        // server.
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }
}

/* Stand-in for a Bukkit world, not the real API: entities, and blocks by position (air unless set). */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) {
                living.add((LivingEntity) entity);
            }
        }
        return living;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass(), type, null);
    }

    /** The consumer sees the entity before it is in the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == clazz) {
                return spawn(location, clazz, type, function);
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
    }

    private <T extends Entity> T spawn(Location location, Class<T> clazz, EntityType type, Consumer<? super T> function) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            entity.setType(type);
            entity.setLocation(location.clone());
            if (function != null) {
                function.accept(entity);
            }
            // Unlike Bukkit, no spawn event fires before the entity joins the world; Bukkit fires
            // CreatureSpawnEvent for a living entity.
            addEntity(entity, location);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fires ItemSpawnEvent; a cancelled drop never enters the world. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = new Item(item);
        drop.setType(EntityType.ITEM);
        // The drop lands exactly at the given location, while Bukkit's dropItemNaturally adds a
        // small random offset.
        drop.setLocation(location.clone());
        ItemSpawnEvent event = new ItemSpawnEvent(drop);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            addEntity(drop, location);
        }
        return drop;
    }

    public void addEntity(Entity entity, Location location) {
        entity.setLocation(location.clone());
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}

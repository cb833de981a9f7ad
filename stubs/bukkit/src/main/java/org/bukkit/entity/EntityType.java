/* Stand-in for Bukkit's EntityType, not the real API: passive, neutral and hostile mobs and a few others. */
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class),
    ITEM(Item.class),
    ARROW(null),
    LEASH_KNOT(null),
    MINECART(null),
    /**
     * Every animal here shares the class Animals and several mobs use plain LivingEntity, where
     * Bukkit gives each type its own interface.
     */
    COW(Animals.class),
    PIG(Animals.class),
    SHEEP(Animals.class),
    CHICKEN(Animals.class),
    HORSE(Animals.class),
    WOLF(Animals.class),
    IRON_GOLEM(IronGolem.class),
    SNOW_GOLEM(Snowman.class),
    SHULKER(Shulker.class),
    SLIME(Slime.class),
    VILLAGER(LivingEntity.class),
    WANDERING_TRADER(LivingEntity.class),
    BAT(LivingEntity.class),
    ZOMBIE(LivingEntity.class),
    SKELETON(LivingEntity.class),
    CREEPER(LivingEntity.class),
    SPIDER(LivingEntity.class),
    UNKNOWN(null);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return entityClass != null && LivingEntity.class.isAssignableFrom(entityClass);
    }
}

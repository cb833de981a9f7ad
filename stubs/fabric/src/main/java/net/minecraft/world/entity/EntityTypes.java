/* Stand-in for Minecraft's entity types, not the real game: a passive mob, enemies, a water animal and an ambient one. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Cow> COW = new EntityType<>("cow", Cow::new);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new);
    public static final EntityType<Slime> SLIME = new EntityType<>("slime", Slime::new);
    public static final EntityType<WaterAnimal> SQUID = new EntityType<>("squid", WaterAnimal::new);
    public static final EntityType<AmbientCreature> BAT = new EntityType<>("bat", AmbientCreature::new);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null);
    /**
     * With a null factory, create throws a NullPointerException for items, unlike Minecraft, which
     * makes a new item entity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", null);

    private EntityTypes() {
    }
}

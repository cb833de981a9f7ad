/* Stand-in for Minecraft's ItemEntity, not the real game: an item lying in a level. */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, ItemStack item) {
        super(EntityTypes.ITEM, level);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}

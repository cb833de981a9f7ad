/* Stand-in for Minecraft's player Inventory, not the real game: 36 slots, the first is the main hand. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private ItemStack offhand = new ItemStack(Items.AIR, 0);

    public Inventory() {
        Arrays.setAll(items, slot -> new ItemStack(Items.AIR, 0));
    }

    /**
     * Counts only the 36 main slots, while Minecraft's count also takes in armor and offhand
     * slots.
     */
    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    ItemStack getOffhand() {
        return offhand;
    }

    void setOffhand(ItemStack stack) {
        offhand = stack;
    }

    /** Fills matching stacks, then empty slots; what does not fit stays in the given stack. */
    public boolean add(ItemStack stack) {
        // Stacks match by item alone here, while Minecraft also compares components.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
                ItemStack current = items[slot];
                if (pass == 0 ? current.is(stack.getItem()) : current.isEmpty()) {
                    if (current.isEmpty()) {
                        current = items[slot] = new ItemStack(stack.getItem(), 0);
                    }
                    int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                    current.setCount(current.getCount() + moved);
                    stack.shrink(moved);
                }
            }
        }
        return stack.isEmpty();
    }
}

/* Stand-in for a Bukkit player inventory, not the real API: 36 slots, the first is the main hand. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];
    private ItemStack offHand;

    /**
     * Bukkit's contents also include the armor and off-hand slots, while this stub returns only
     * its 36 slots.
     */
    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.HAND ? getItemInMainHand() : orAir(offHand);
    }

    /**
     * The main hand here is always slot 0, while Bukkit returns the item in the player's selected
     * hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        return orAir(contents[0]);
    }

    public void setItemInMainHand(ItemStack item) {
        contents[0] = item;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    /** Fills matching stacks, then empty slots; returns by argument index what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            Material type = items[i].getType();
            int remaining = items[i].getAmount();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                    ItemStack stack = contents[slot];
                    boolean empty = stack == null || stack.getType() == Material.AIR;
                    if (pass == 0 ? !empty && stack.getType() == type : empty) {
                        if (empty) {
                            stack = contents[slot] = new ItemStack(type, 0);
                        }
                        int moved = Math.min(remaining, stack.getMaxStackSize() - stack.getAmount());
                        stack.setAmount(stack.getAmount() + moved);
                        remaining -= moved;
                    }
                }
            }
            if (remaining > 0) {
                leftovers.put(i, new ItemStack(type, remaining));
            }
        }
        return leftovers;
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}

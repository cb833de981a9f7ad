/* Stand-in for Minecraft's ItemStack, not the real game: a stack of 0 or less is empty. */
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return count <= 0 || item == Items.AIR;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /**
     * This is fixed at 64 here, while in Minecraft it depends on the item.
     */
    public int getMaxStackSize() {
        return 64;
    }
}

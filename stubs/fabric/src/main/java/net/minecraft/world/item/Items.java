/* Stand-in for Minecraft's Items, not the real game. */
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item LEAD = new Item("lead");
    public static final Item STONE = new Item("stone");

    private Items() {
    }
}

/* Stand-in for Minecraft's Leashable, not the real game: past its snap distance the leash breaks. */
package net.minecraft.world.entity;

public interface Leashable {
    Entity getLeashHolder();

    void removeLeash();

    default double leashSnapDistance() {
        return 12.0;
    }

    default void leashTooFarBehaviour() {
        removeLeash();
    }
}

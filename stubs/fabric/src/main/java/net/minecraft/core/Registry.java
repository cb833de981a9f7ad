/* Stand-in for Minecraft's Registry, not the real game: the key of a registered value. */
package net.minecraft.core;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface Registry<T> {
    Identifier getKey(T value);
}

/* Stand-in for Minecraft's CommandBuildContext, not the real game. */
package net.minecraft.commands;

public interface CommandBuildContext {
}

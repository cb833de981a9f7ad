/* Stand-in for Minecraft's InteractionResult, not the real game. */
package net.minecraft.world;

public enum InteractionResult {
    PASS, SUCCESS, SUCCESS_SERVER, CONSUME, FAIL
}

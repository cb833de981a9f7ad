/* Stand-in for Minecraft's DamageSource, not the real game. */
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}

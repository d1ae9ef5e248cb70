// Stand-in for Minecraft's DamageType, written from this mod's calls.
package net.minecraft.world.damagesource;

/** A kind of damage; only its message id is kept. */
public record DamageType(String msgId) {
}

/*
 * An armor stand used as a breakable spell object that carries the tag magicka_object, floats
 * without gravity and starts with 1–20 health. It refuses player interaction and is never saved
 * with the world.
 */
package com.zenremex.magicka;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class MagicSummon extends ArmorStand {
    public MagicSummon(ServerLevel level, Vec3 at, float health) {
        super(level, at.x, at.y, at.z);
        addTag("magicka_object");
        setNoGravity(true);
        setHealth(Math.clamp(health, 1f, 20f));
    }

    /**
     * Rejects dead stands, non-positive damage, and player attackers that EffectGraph.canHarm
     * denies. Otherwise it lowers health directly (floor 0) and discards the stand at zero.
     */
    public boolean hurtServer(ServerLevel level, DamageSource cause, float amount) {
        if (!isAlive() || amount <= 0) {
            return false;
        }
        if (cause.getEntity() instanceof ServerPlayer p && !EffectGraph.canHarm(p, this)) {
            return false;
        }
        setHealth(Math.max(0, getHealth() - amount));
        level().broadcastEntityEvent(this, (byte) 32);
        if (getHealth() <= 0) {
            discard();
        }
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 l) {
        return InteractionResult.FAIL;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}

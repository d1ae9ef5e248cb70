/*
 * Per-frame snapshot of an enemy's action, state, timing and targeting that EnemyRenderer fills
 * and EnemyModel reads.
 */
package com.zenremex.magicka.client.enemy;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class EnemyState extends LivingEntityRenderState {

    public int action;
    public int state;
    public float actionTime;
    public float attackTime;
    public boolean targeting;
    public boolean burrowed;

}

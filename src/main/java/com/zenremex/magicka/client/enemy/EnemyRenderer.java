/*
 * Draws any SpecialEnemy with an EnemyModel selected by a string id, which also picks its model
 * layer and texture. Each frame, extractRenderState copies the mob's action, state, timing and
 * target into an EnemyState for EnemyModel.setupAnim to read. Burrowed burrowers are skipped
 * before the frustum check.
 */
package com.zenremex.magicka.client.enemy;

import com.zenremex.magicka.enemy.Burrower;
import com.zenremex.magicka.enemy.SpecialEnemy;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class EnemyRenderer<T extends SpecialEnemy> extends MobRenderer<T, EnemyState, EnemyModel> {

    private final Identifier texture;

    public EnemyRenderer(EntityRendererProvider.Context context, String id, float shadow) {
        super(context, new EnemyModel(context.bakeLayer(layer(id)), id), shadow);
        // Resolved once per renderer, so every mob of this type shares one texture at
        // magicka:textures/entity/<id>.png.
        this.texture = Identifier.fromNamespaceAndPath("magicka", "textures/entity/" + id + ".png");
    }

    /**
     * Each id maps to one "main" layer in the magicka namespace; TitanRenderer looks up its layers
     * through this method as well.
     */
    public static ModelLayerLocation layer(String id) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("magicka", id), "main");
    }

    @Override
    public Identifier getTextureLocation(EnemyState state) {
        return texture;
    }

    @Override
    public EnemyState createRenderState() {
        return new EnemyState();
    }

    @Override
    public boolean shouldRender(T mob, Frustum frustum, double x, double y, double z, float partial) {
        // A Burrower that is burrowed is never drawn, wherever it stands in view; all other mobs
        // use the standard visibility test.
        return (!(mob instanceof Burrower b) || !b.burrowed()) && super.shouldRender(mob, frustum, x, y, z, partial);
    }

    @Override
    public void extractRenderState(T mob, EnemyState state, float partial) {
        super.extractRenderState(mob, state, partial);
        state.action = mob.action();
        state.state = mob.state();
        // Left at 0 when no action is running, so action poses never see leftover time.
        state.actionTime = mob.action() != 0 ? mob.actionTime(partial) : 0f;
        state.attackTime = mob.getSwingAnimation(partial);
        // True while the mob has any target, which raises the goblin warrior's arms.
        state.targeting = mob.getTarget() != null;
    }
}

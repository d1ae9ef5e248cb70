// Stand-in for Minecraft's ThrowableItemProjectile, written from this mod's calls.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile shown as an item: its own item, or the default one. */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected abstract Item getDefaultItem();

    public ItemStack getItem() {
        // Unlike Minecraft, unset returns a new stack each call.
        return item != null ? item : new ItemStack(getDefaultItem());
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }
}

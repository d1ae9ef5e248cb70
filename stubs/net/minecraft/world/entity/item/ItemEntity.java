// Stand-in for Minecraft's ItemEntity, written from this mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item stack lying in the level. After its pick-up delay a player touching it takes what fits into
 * their inventory; it vanishes after 6000 ticks.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setOldPosAndRot();
        setItem(item);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item == null ? ItemStack.EMPTY : item;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        setPickUpDelay(10);
    }

    public void setNoPickUpDelay() {
        setPickUpDelay(0);
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        if (++age >= LIFETIME && !level().isClientSide()) {
            discard();
            return;
        }
        if (!level().isClientSide() && pickupDelay == 0) {
            // Unlike Minecraft, where the player's own tick calls playerTouch, this stub has the
            // item entity search for players touching it.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    p -> p.isAlive() && !p.isSpectator())) {
                playerTouch(player);
                if (isRemoved()) {
                    break;
                }
            }
        }
    }

    /** The player takes what fits; an emptied stack removes the entity. */
    public void playerTouch(Player player) {
        if (pickupDelay != 0 || item.isEmpty()) {
            return;
        }
        // Unlike Minecraft, this stub only adds the stack to the inventory: there is no owner or
        // target check, no pickup animation and no pickup stat.
        player.getInventory().add(item);
        if (item.isEmpty()) {
            discard();
        }
    }
}

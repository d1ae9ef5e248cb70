// Stand-in for Minecraft's Hoglin, written from this mod's calls.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    /**
     * The flag is only stored. Unlike Minecraft's hoglin, this stub never turns into a zoglin.
     */
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    public void setImmuneToZombification(boolean immune) {
        this.immuneToZombification = immune;
    }

    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }
}

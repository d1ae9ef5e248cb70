// Stand-in for Minecraft's Piglin, written from this mod's calls.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Piglin extends Monster {
    /**
     * The flag is only stored. Unlike Minecraft's piglin, this stub never zombifies.
     */
    private boolean immuneToZombification;

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    public void setImmuneToZombification(boolean immune) {
        this.immuneToZombification = immune;
    }

    public boolean isImmuneToZombification() {
        return immuneToZombification;
    }
}

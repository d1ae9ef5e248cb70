// Stand-in for Minecraft's ZombieVillager, written from this mod's calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.level.Level;

/** A zombie that keeps the villager it was: its data and experience. */
public class ZombieVillager extends Zombie {
    private VillagerData villagerData = VillagerData.DEFAULT;
    private int villagerXp;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }
}

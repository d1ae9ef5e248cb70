// Stand-in for Minecraft's Villager, written from this mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A villager with its data (type, profession, level) and trading experience. */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = VillagerData.DEFAULT;
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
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

// Stand-in for Minecraft's VillagerData, written from this mod's calls.
package net.minecraft.world.entity.npc.villager;

/** A villager's biome type, profession and level. */
public record VillagerData(String type, String profession, int level) {
    public static final VillagerData DEFAULT = new VillagerData("plains", "none", 1);
}

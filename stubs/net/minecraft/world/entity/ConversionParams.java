// Stand-in for Minecraft's ConversionParams, written from this mod's calls.
package net.minecraft.world.entity;

/** How a mob turns into another: whether it keeps its equipment and its loot pick-up setting. */
public record ConversionParams(boolean keepEquipment, boolean preserveCanPickUpLoot) {
    public static ConversionParams single(Mob mob, boolean keepEquipment, boolean preserveCanPickUpLoot) {
        // The mob is ignored; the real one also records its team.
        return new ConversionParams(keepEquipment, preserveCanPickUpLoot);
    }

    /** Runs on the new mob after it took over the old one's state, before it joins the level. */
    @FunctionalInterface
    public interface AfterConversion<T extends Mob> {
        void finalizeConversion(T mob);
    }
}

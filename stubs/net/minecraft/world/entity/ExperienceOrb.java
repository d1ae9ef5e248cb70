// Stand-in for Minecraft's ExperienceOrb, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Experience dropped in the level; gone after 6000 ticks. */
public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setOldPosAndRot();
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only ages out; Minecraft's orb also falls, merges and follows players.
     */
    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) {
            discard();
        }
    }
}

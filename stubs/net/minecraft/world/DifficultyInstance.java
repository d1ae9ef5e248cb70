// Stand-in for Minecraft's DifficultyInstance, written from this mod's calls.
package net.minecraft.world;

/** The difficulty at a place; the stand-in only carries the level's difficulty. */
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}

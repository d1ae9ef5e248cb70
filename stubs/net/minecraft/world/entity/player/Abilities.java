// Stand-in for Minecraft's Abilities, written from this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.level.GameType;

/** What a player may do, following its game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;

    /** Sets the abilities a game mode gives. */
    public void updateFor(GameType mode) {
        instabuild = mode == GameType.CREATIVE;
        invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        mayfly = invulnerable;
        flying = mode == GameType.SPECTATOR || flying && mayfly;
        mayBuild = !mode.isBlockPlacingRestricted();
    }
}

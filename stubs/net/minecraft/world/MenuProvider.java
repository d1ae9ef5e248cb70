// Stand-in for Minecraft's MenuProvider, written from this mod's calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes a menu for a player and names its screen. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}

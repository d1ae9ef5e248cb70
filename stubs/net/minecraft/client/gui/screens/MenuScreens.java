// Stand-in for Minecraft's MenuScreens, written from this mod's calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen shows which menu type; filled by RegisterMenuScreensEvent. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    /** Internal: binds a menu type to its screen constructor (registering again, as a second boot does, replaces it). */
    public static synchronized <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A second registration replaces the earlier one here, while Minecraft's MenuScreens
        // throws on a duplicate type.
        SCREENS.put(type, constructor);
    }

    /** Internal: the screen for a menu, or null when its type has no registered screen. */
    @SuppressWarnings("unchecked")
    public static synchronized <M extends AbstractContainerMenu> Screen create(M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    /**
     * Makes the screen of a menu. The screen type is bounded by Screen alone: with an intersection bound (Screen and
     * MenuAccess) javac cannot infer the type of an implicitly typed lambda such as the mod's.
     */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}

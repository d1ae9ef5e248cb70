/*
 * Builds the loadout screen's slots over a container of MagicGear.MENU_SIZE entries plus the
 * player's inventory, and handles shift-click moves between them. The constructor adds slots in a
 * fixed order: equipment, belt, three inventory rows, then the hotbar. quickMoveStack depends on
 * that order through GEAR_END and INVENTORY_END. On the client TYPE builds the menu over an empty
 * SimpleContainer of that size.
 */
package com.zenremex.magicka;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The loadout screen: one slot per {@link MagicGear.Slot}, a six-slot potion belt, and the
 * player inventory.
 */
public final class GearMenu extends AbstractContainerMenu {

	// -- MenuType ----------------------------------------------------------------------------

	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "magicka");

	/**
	 * The extra buffer data is ignored; the container is sized MENU_SIZE so it passes
	 * checkContainerSize.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<GearMenu>> TYPE = MENUS.register("loadout", () ->
			IMenuTypeExtension.create((int id, Inventory inv, RegistryFriendlyByteBuf data) ->
					new GearMenu(id, inv, new SimpleContainer(MagicGear.MENU_SIZE))));

	// -- Layout ------------------------------------------------------------------------------

	/** Screen-local (x, y) of each slot, per {@link MagicGear.Slot} index. */
	public static final int[][] POSITIONS = {
			{26, 30},
			{62, 30},
			{26, 62},
			{62, 62},
			{26, 94},
			{62, 94},
			{98, 94},
			{98, 30},
	};

	/** The potion belt strip: six slots under the equipment, above the inventory. */
	public static final int BELT_X = 26;
	/**
	 * Belt slots step 18 pixels apart from BELT_X, so belt slot i sits at x = 26 + 18·i.
	 */
	public static final int BELT_Y = 128;

	/**
	 * The main rows step 18 pixels down from here, and the hotbar sits at INVENTORY_Y + 58 = 221,
	 * four pixels below the three rows' 54-pixel span.
	 */
	public static final int INVENTORY_Y = 163;

	private final Container loadout;

	// -- Slots -------------------------------------------------------------------------------

	/** Equipment slot accepting only its {@link MagicGear.Slot} category. */
	public static final class GearSlot extends Slot {
		public final MagicGear.Slot gear;

		GearSlot(Container container, MagicGear.Slot gear, int x, int y) {
			// The container index is the category's ordinal, so equipment slot n reads loadout
			// entry n.
			super(container, gear.ordinal(), x, y);
			this.gear = gear;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return gear.accepts(stack);
		}

		@Override
		public int getMaxStackSize() {
			// Holds one item at most, whatever the stack's own limit is.
			return 1;
		}
	}

	/** Belt slot: accepts what {@link PotionBelt} accepts, one item each. */
	public static final class BeltSlot extends Slot {
		BeltSlot(Container container, int index, int x, int y) {
			super(container, index, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return PotionBelt.accepts(stack);
		}

		@Override
		public int getMaxStackSize() {
			return 1;
		}
	}

	public GearMenu(int id, Inventory inventory, Container loadout) {
		super(TYPE.get(), id);
		// The vanilla check throws if the container is smaller than MENU_SIZE.
		checkContainerSize(loadout, MagicGear.MENU_SIZE);
		this.loadout = loadout;

		for (MagicGear.Slot slot : MagicGear.Slot.values()) {
			addSlot(new GearSlot(loadout, slot, POSITIONS[slot.ordinal()][0], POSITIONS[slot.ordinal()][1]));
		}
		for (int i = 0; i < MagicGear.BELT; i++) {
			// Belt entries follow the equipment entries in the container, starting at index
			// MagicGear.SLOTS.
			addSlot(new BeltSlot(loadout, MagicGear.SLOTS + i, BELT_X + i * 18, BELT_Y));
		}

		// Player inventory rows, then the hotbar.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Player inventory indices 9 to 35 are the main rows; indices 0 to 8, added after,
				// are the hotbar.
				addSlot(new Slot(inventory, col + row * 9 + 9, BELT_X + col * 18, INVENTORY_Y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, BELT_X + col * 18, INVENTORY_Y + 58));
		}
	}

	@Override
	public boolean stillValid(Player player) {
		return player.isAlive() && !player.isSpectator();
	}

	// -- Quick-move --------------------------------------------------------------------------

	private static final int GEAR_END = MagicGear.MENU_SIZE;
	/**
	 * Menu slots from GEAR_END up to INVENTORY_END - 1 are the 36 player slots, the last 9 of them
	 * the hotbar.
	 */
	private static final int INVENTORY_END = GEAR_END + 36;

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		// The copy is returned when anything moved, which makes the caller try again; EMPTY ends
		// the loop.
		ItemStack original = stack.copy();

		if (index < GEAR_END) {
			// From gear/belt: out to the inventory.
			if (!moveItemStackTo(stack, GEAR_END, INVENTORY_END, true)) {
				// Nothing fit in the inventory, which is filled from its hotbar end first because
				// of the reversed order.
				return ItemStack.EMPTY;
			}
		} else {
			// From inventory: into a fitting gear or belt slot first, else between inventory and hotbar.
			if (!placeInGear(stack) && !(index < INVENTORY_END - 9
					? moveItemStackTo(stack, INVENTORY_END - 9, INVENTORY_END, false)
					: moveItemStackTo(stack, GEAR_END, INVENTORY_END - 9, true))) {
				// No gear or belt slot took the item, and neither did the other inventory section:
				// main-row items try the hotbar, and hotbar items try the main rows.
				return ItemStack.EMPTY;
			}
		}

		// An emptied source slot is reset to EMPTY; a partial move only marks the slot changed.
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return original;
	}

	private boolean placeInGear(ItemStack stack) {
		for (int i = 0; i < GEAR_END; i++) {
			Slot target = slots.get(i);
			// Only empty slots whose mayPlace accepts the stack are tried, so equipped items are
			// never swapped out, and the first fit wins.
			if (!target.hasItem() && target.mayPlace(stack) && moveItemStackTo(stack, i, i + 1, false)) {
				return true;
			}
		}
		return false;
	}

	public Container loadout() {
		return loadout;
	}
}

/*
 * Draws the gear container screen: framed panels and sockets for the gear slots, the potion belt,
 * and the player inventory, plus a side summary. The summary adds up the stat deltas, traits and
 * patch counts of every equipped gear item, then lists derived role tags and the per-stat totals.
 * Slot lookups depend on the menu's slot order: gear slots first, indexed by the gear enum's
 * ordinal, then belt slots. Empty gear and belt slots get their own tooltips naming what belongs
 * there.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.GearItem;
import com.zenremex.magicka.GearMenu;
import com.zenremex.magicka.MagicGear;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.PotionBelt;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class GearScreen extends AbstractContainerScreen<GearMenu> {
    /**
     * Parallel to ROW_Y: each label is drawn at the vertical offset with the same index.
     */
    private static final String[] ROW_LABELS = {"equipment", "rings", "trinkets"};
    private static final int[] ROW_Y = {21, 53, 85};
    /**
     * Indexed by potion button 0 or 1; this colors both the belt selection markers and the key
     * hints.
     */
    public static final int[] BUTTON_COLORS = {0xff7fd0ff, 0xffffb86b};
    public GearScreen(GearMenu menu, Inventory inventory, Component title) {
        // The last two arguments give the fixed image size, 214 by 248 pixels.
        super(menu, inventory, title, 214, 248);
        titleLabelX = 10;
        titleLabelY = 7;
        inventoryLabelX = 26;
        inventoryLabelY = 153;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractBackground(g, mouseX, mouseY, partial);
        MagicUi.panel(g, leftPos, topPos, imageWidth, imageHeight);
        MagicUi.panel(g, leftPos + 18, topPos + 16, 104, 102);
        MagicUi.panel(g, leftPos + 126, topPos + 16, 80, 102);
        for (int row = 0; row < ROW_LABELS.length; row++)
            MagicUi.small(g, Component.translatable("screen.magicka.row." + ROW_LABELS[row]), leftPos + 25, topPos + ROW_Y[row], MagicUi.GOLD);
        for (MagicGear.Slot slot : MagicGear.Slot.values()) {
            // POSITIONS and menu slots are both indexed by the slot's ordinal, so the gear enum
            // order must match the menu layout.
            int[] position = GearMenu.POSITIONS[slot.ordinal()];
            // The socket starts one pixel up and left of the slot, so its 18-pixel frame surrounds
            // the 16-pixel item.
            socket(g, leftPos + position[0] - 1, topPos + position[1] - 1, menu.slots.get(slot.ordinal()).hasItem());
        }
        belt(g);
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                socket(g, leftPos + 25 + column * 18, topPos + GearMenu.INVENTORY_Y - 1 + row * 18, false);
        // Hotbar sockets sit 57 below INVENTORY_Y: three rows of 18 (54) plus a 4-pixel gap, minus
        // the 1-pixel frame offset.
        for (int column = 0; column < 9; column++) socket(g, leftPos + 25 + column * 18, topPos + GearMenu.INVENTORY_Y + 57, false);
        summary(g);
    }

    private void belt(GuiGraphicsExtractor g) {
        MagicUi.panel(g, leftPos + 18, topPos + 121, 188, 28);
        for (int i = 0; i < MagicGear.BELT; i++) {
            int x = leftPos + GearMenu.BELT_X - 1 + i * 18;
            int y = topPos + GearMenu.BELT_Y - 1;
            // Belt slots follow all gear slots in the menu, so belt slot i is at index
            // MagicGear.SLOTS + i.
            socket(g, x, y, menu.slots.get(MagicGear.SLOTS + i).hasItem());
            for (int button = 0; button < 2; button++)
                if (PotionBelt.clientSelected(button) == i) g.fill(x + 1 + button * 9, y + 16, x + 8 + button * 9, y + 17, BUTTON_COLORS[button]);
        }
        int x = leftPos + GearMenu.BELT_X + 108 + 4;
        MagicUi.small(g, Component.translatable("screen.magicka.row.belt"), x, topPos + 126, MagicUi.GOLD);
        for (int button = 0; button < 2; button++)
            MagicUi.small(g, MagicClient.potionKey(button), x + button * 30, topPos + 137, BUTTON_COLORS[button]);
    }

    private static void socket(GuiGraphicsExtractor g, int x, int y, boolean filled) {
        g.fill(x, y, x + 18, y + 18, 0xff0e1119);
        // The outline turns gold when the slot holds an item, and stays grey otherwise.
        g.outline(x, y, 18, 18, filled ? MagicUi.GOLD : 0xff423e4c);
    }

    private void summary(GuiGraphicsExtractor g) {
        int[] deltas = new int[MagicStats.COUNT];
        Set<MagicGear.Trait> traits = EnumSet.noneOf(MagicGear.Trait.class);
        int replaced = 0;
        // Only the gear slots count toward the totals; belt contents are ignored.
        for (int index = 0; index < MagicGear.SLOTS; index++)
            if (menu.slots.get(index).getItem().getItem() instanceof GearItem gear) {
                gear.stats().forEach((stat, delta) -> deltas[stat.ordinal()] += delta);
                traits.addAll(gear.traits());
                replaced += gear.patches().size();
            }
        int x = leftPos + 132;
        int y = topPos + 22;
        MagicUi.text(g, Component.translatable("screen.magicka.summary"), x, y, MagicUi.GOLD);
        y += 11;
        List<String> roles = roles(deltas, traits);
        if (roles.isEmpty()) {
            MagicUi.small(g, Component.translatable("screen.magicka.role.none"), x, y, MagicUi.MUTED);
            y += 8;
        } else for (String role : roles) {
            MagicUi.small(g, Component.translatable("screen.magicka.role." + role), x, y, 0xff8fd4a8);
            y += 8;
        }
        y += 4;
        for (MagicStats.Stat stat : MagicStats.Stat.values()) {
            // Lines that would start below topPos+104 are skipped, keeping text inside the summary
            // panel; zero totals are never shown.
            if (deltas[stat.ordinal()] == 0 || y > topPos + 104) continue;
            int delta = deltas[stat.ordinal()];
            // A positive total gets an explicit plus sign, so 15 shows as "+15% " and -10 as "-10%
            // "; green marks gains and red marks losses.
            MagicUi.small(g, Component.literal((delta > 0 ? "+" : "") + delta + "% ")
                .append(Component.translatable("book.magicka.stat." + stat.key())), x, y, delta > 0 ? 0xff9ad68f : 0xffd68f8f);
            y += 8;
        }
        // Shows the total count of patches across all equipped gear, only if space remains.
        if (replaced > 0 && y <= topPos + 104)
            MagicUi.small(g, Component.translatable("screen.magicka.replaced", replaced), x, y, 0xffc79adb);
    }

    /**
     * Role tags follow a 30-point threshold on single stats or stat pairs, in a fixed order. For
     * example, HEALING 20 plus LIFE 10 gives 30 and adds "heal". Tank and risk can also come from
     * traits alone.
     */
    private static List<String> roles(int[] deltas, Set<MagicGear.Trait> traits) {
        List<String> roles = new ArrayList<>();
        if (deltas[MagicStats.Stat.HEALING.ordinal()] + deltas[MagicStats.Stat.LIFE.ordinal()] >= 30) roles.add("heal");
        if (deltas[MagicStats.Stat.SUMMONS.ordinal()] >= 30) roles.add("summon");
        if (deltas[MagicStats.Stat.CONSTRUCTION.ordinal()] >= 30) roles.add("build");
        if (deltas[MagicStats.Stat.EARTH.ordinal()] >= 30 || traits.contains(MagicGear.Trait.STONEHEART)) roles.add("tank");
        if (deltas[MagicStats.Stat.LIGHTNING.ordinal()] + deltas[MagicStats.Stat.CHAINS.ordinal()] >= 30) roles.add("storm");
        if (deltas[MagicStats.Stat.COLD.ordinal()] >= 30) roles.add("frost");
        if (deltas[MagicStats.Stat.FIRE.ordinal()] >= 30) roles.add("pyro");
        if (traits.contains(MagicGear.Trait.GLASS_HEART) || traits.contains(MagicGear.Trait.CHAOS_LENS)
            || traits.contains(MagicGear.Trait.BLOOD_FOCUS) || traits.contains(MagicGear.Trait.FIRE_FRAIL)) roles.add("risk");
        return roles;
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int x, int y) {
        Slot slot = hoveredSlot;
        // Empty slots show what belongs there; filled slots and all other slots fall back to the
        // default item tooltip.
        if (slot instanceof GearMenu.GearSlot gear && !slot.hasItem())
            g.setTooltipForNextFrame(font, Component.translatable("screen.magicka.slot." + gear.gear.key()), x, y);
        else if (slot instanceof GearMenu.BeltSlot && !slot.hasItem())
            g.setTooltipForNextFrame(font, Component.translatable("screen.magicka.slot.belt"), x, y);
        else super.extractTooltip(g, x, y);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        MagicUi.text(g, title, titleLabelX, titleLabelY, MagicUi.GOLD);
        MagicUi.text(g, playerInventoryTitle, inventoryLabelX, inventoryLabelY, MagicUi.MUTED);
    }
}

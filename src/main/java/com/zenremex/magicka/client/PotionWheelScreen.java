/*
 * Radial screen that picks one of six potion belt slots for a single belt button. Slots are drawn
 * on a circle around the screen centre; the hovered slot is found from the mouse angle each frame
 * and on click. Clicking a slot, or calling confirm(), sends a BeltAction with the button and slot
 * to the server, then closes. The screen doesn't pause the game and draws no background.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.PotionBelt;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Radial picker for the six potion belt slots. */
public final class PotionWheelScreen extends Screen {
    /**
     * Distance in pixels from the centre to each slot's centre.
     */
    private static final int RADIUS = 46;

    /**
     * Selects the title key (button + 1), the rim colour, the slot currently bound and the
     * packet's first field.
     */
    final int button;
    private int hovered = -1;

    PotionWheelScreen(int button) {
        super(Component.translatable("key.magicka.potion_" + (button + 1)));
        this.button = button;
    }

    /** -1 in the dead centre, otherwise the nearest of the six slots. */
    private int slotAt(double mouseX, double mouseY) {
        double dx = mouseX - width / 2.0, dy = mouseY - height / 2.0;
        // 196 is 14², so the dead zone is 14 px across in every direction from the centre.
        if (dx * dx + dy * dy < 196) return -1;
        // atan2(dx, -dy) is 0 straight up and grows clockwise because screen y points down.
        // Dividing by 60° and rounding picks the nearest slot, and floorMod wraps negatives: -50°
        // gives round(-0.83) = -1, which becomes 5.
        double angle = Math.atan2(dx, -dy);
        return Math.floorMod((int) Math.round(angle / (Math.PI / 3)), 6);
    }

    /**
     * Slot 0 is at the top and slots run clockwise, matching slotAt. Slot 1 sits about 40 px right
     * of and 23 px above the centre.
     */
    private int x(int slot) { return width / 2 + (int) Math.round(Math.sin(slot * Math.PI * 2 / 6) * RADIUS); }
    private int y(int slot) { return height / 2 - (int) Math.round(Math.cos(slot * Math.PI * 2 / 6) * RADIUS); }

    /**
     * Closes even when nothing is hovered, so a confirm from the dead centre just cancels.
     */
    void confirm() {
        if (hovered >= 0) ClientPacketDistributor
                .sendToServer(new MagicNetwork.BeltAction(button, hovered));
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        hovered = slotAt(mouseX, mouseY);
        List<ItemStack> belt = PotionBelt.client();
        int color = GearScreen.BUTTON_COLORS[button];
        MagicUi.small(g, getTitle(), width / 2 - (int) (font.width(getTitle()) * 0.375F),
                height / 2 - 3, color);
        for (int i = 0; i < 6; i++) {
            int x = x(i) - 10, y = y(i) - 10;
            // The bound slot's rim takes the button colour, which overrides the gold hover rim.
            boolean bound = PotionBelt.clientSelected(button) == i;
            g.fill(x, y, x + 20, y + 20, i == hovered ? 0xE0504060 : 0xC0151320);
            int rim = bound ? color : i == hovered ? MagicUi.GOLD : 0xFF3A3445;
            g.fill(x, y, x + 20, y + 1, rim);
            g.fill(x, y + 19, x + 20, y + 20, rim);
            g.fill(x, y, x + 1, y + 20, rim);
            g.fill(x + 19, y, x + 20, y + 20, rim);
            if (!belt.get(i).isEmpty()) {
                g.item(belt.get(i), x + 2, y + 2);
            }
        }
        if (hovered >= 0 && !belt.get(hovered).isEmpty())
            g.setTooltipForNextFrame(font, belt.get(hovered).getHoverName(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        hovered = slotAt(event.x(), event.y());
        if (hovered >= 0) {
            confirm();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    static void open(int button) {
        Minecraft.getInstance().gui.setScreen(new PotionWheelScreen(button));
    }
}

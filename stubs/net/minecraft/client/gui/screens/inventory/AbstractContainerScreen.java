// Stand-in for Minecraft's AbstractContainerScreen, written from this mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

/**
 * A screen over a menu: a centred image of imageWidth x imageHeight, the slots' items at their places, the title
 * and inventory labels, and the hovered slot's tooltip. The stand-in shares the server's menu object (client and
 * server are one JVM); a shift-click moves a slot's stack with the menu's quickMoveStack, plain clicks move nothing.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** Size of a slot's square. */
    private static final int SLOT_SIZE = 16;

    protected final T menu;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Widgets, then the slots' items, then the labels (relative to the image), then the hovered slot's tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item tooltip, when it holds one. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem().getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                    TooltipFlag.NORMAL).stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        }
    }

    /** The slot under the cursor, or null. */
    protected Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - (leftPos + slot.x);
            double y = mouseY - (topPos + slot.y);
            // Only the 16 by 16 square counts here; Minecraft's hover test also takes in a
            // one-pixel border round each slot.
            if (x >= 0 && y >= 0 && x < SLOT_SIZE && y < SLOT_SIZE) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null) {
            return false;
        }
        if (event.button() == 0 && (event.modifiers() & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0 && slot.hasItem()) {
            // This calls the shared menu directly; Minecraft's screen instead sends the click to
            // the server.
            menu.quickMoveStack(minecraft.player.serverPlayer(), slot.index);
        }
        return true;
    }

    /** Closing the screen closes the menu on the server player, if it is still the open one. */
    @Override
    public void removed() {
        if (minecraft.player != null && minecraft.player.serverPlayer().containerMenu == menu) {
            minecraft.player.serverPlayer().closeContainer();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

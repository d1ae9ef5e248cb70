/*
 * Lets the player edit a 5×5×5 shape shown as five side-by-side grids, one per y layer, with x
 * running rightward and z running upward inside each grid. Edits go into a local copy of
 * MagicNetwork.clientPattern through ShapePattern.set. Each change copies that array back into
 * clientPattern and marks the screen dirty. Clicks and drags paint single cells, while buttons
 * fill or clear a layer or the whole volume, or build a hollow shell. When the screen is removed
 * after an edit and a connection exists, the first two longs of the pattern go to the server.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.ShapePattern;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ShapeEditorScreen extends Screen {
    private static final int SIZE = 5;
    /**
     * Working copy, so edits reach clientPattern only through changed().
     */
    private final long[] bits = MagicNetwork.clientPattern.clone();
    /**
     * This and the layout fields below are recomputed in init, which the screen runs on opening
     * and on resize; cell is one cell's side in pixels.
     */
    private int cell;
    private int gap;
    private int gridX;
    private int gridTop;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * True after any edit since opening; removed() sends the pattern only when it is set.
     */
    private boolean dirty;
    /**
     * Drag state: painting holds from a grid click until release, and paintValue is what every
     * cell under the cursor is set to meanwhile.
     */
    private boolean painting;
    private boolean paintValue;

    public ShapeEditorScreen() {
        super(Component.translatable("shape.magicka.title"));

    }

    @Override
    protected void init() {
        // Cell size follows screen width but stays within 9 to 20 px; e.g. width 480 gives (480 -
        // 72) / 28 = 14, so gap 7, layerWidth 70 and totalWidth 5 * 70 + 4 * 7 = 378.
        cell = Math.clamp((width - 72) / 28, 9, 20);
        gap = Math.max(4, cell / 2);
        int layerWidth = SIZE * cell;
        int totalWidth = SIZE * layerWidth + (SIZE - 1) * gap;
        panelW = totalWidth + 24;
        // The 114 px beyond the grid height hold the title, count, hint, layer labels and both
        // button rows.
        panelH = SIZE * cell + 114;
        panelX = (width - panelW) / 2;
        // Keeps the panel top at least 4 px below the screen edge in a short window.
        panelY = Math.max(4, (height - panelH) / 2);
        gridX = panelX + 12;
        gridTop = panelY + 64;
        int buttonY = gridTop + SIZE * cell + 8;
        // Each layer gets a fill and a clear button that split its width with a 2 px gap; y is
        // copied to a final local for the lambdas.
        int halfWidth = layerWidth / 2;
        for (int layer = 0; layer < SIZE; layer++) {
            int fillX = gridX + layer * (layerWidth + gap);
            final int y = layer;
            addRenderableWidget(new SpellbookScreen.BookButton(fillX, buttonY, halfWidth - 1, 14,
                    Component.literal("■"), b -> layer(y, true), false))
                    .setTooltip(Tooltip.create(Component.translatable("shape.magicka.layer_fill")));
            addRenderableWidget(new SpellbookScreen.BookButton(fillX + halfWidth + 1, buttonY,
                    layerWidth - halfWidth - 1, 14, Component.literal("□"), b -> layer(y, false), false))
                    .setTooltip(Tooltip.create(Component.translatable("shape.magicka.layer_clear")));
        }
        int bottomY = buttonY + 20;
        // Three buttons with 8 px gaps; the last takes the remainder so integer division leaves no
        // width uncovered.
        int buttonWidth = (totalWidth - 16) / 3;
        addRenderableWidget(new SpellbookScreen.BookButton(gridX, bottomY, buttonWidth, 18,
                Component.translatable("shape.magicka.clear"), b -> all(false), false));
        addRenderableWidget(new SpellbookScreen.BookButton(gridX + buttonWidth + 8, bottomY, buttonWidth, 18,
                Component.translatable("shape.magicka.cube"), b -> all(true), false));
        addRenderableWidget(new SpellbookScreen.BookButton(gridX + 2 * buttonWidth + 16, bottomY,
                totalWidth - 2 * buttonWidth - 16, 18, Component.translatable("shape.magicka.hollow"), b -> hollow(),
                false));
    }

    private void changed() {
        dirty = true;
        // Copied again so clientPattern never shares the array this screen keeps editing.
        MagicNetwork.clientPattern = bits.clone();
    }

    private void layer(int y, boolean value) {
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                ShapePattern.set(bits, x, y, z, value);
            }
        }
        changed();
    }

    private void all(boolean value) {
        for (int y = 0; y < SIZE; y++) {
            layer(y, value);
        }
    }

    /**
     * Sets the 98 border cells of the cube and clears the 27 interior ones before cutting the
     * opening.
     */
    private void hollow() {
        for (int y = 0; y < SIZE; y++) {
            for (int z = 0; z < SIZE; z++) {
                for (int x = 0; x < SIZE; x++) {
                    boolean border = x == 0 || x == SIZE - 1 || z == 0 || z == SIZE - 1 || y == 0 || y == SIZE - 1;
                    ShapePattern.set(bits, x, y, z, border);
                }
            }
        }
        for (int y = 0; y < 2; y++) {
            ShapePattern.set(bits, SIZE / 2, y, 0,
                    false);
        }   // two-high opening in the z = 0 wall

        changed();
    }

    private int layerAt(double mx, double my) {
        // Returns -1 above or below the grid band and in the gaps between layers.
        if (my < gridTop || my >= gridTop + SIZE * cell) return -1;
        for (int layer = 0; layer < SIZE; layer++) {
            int layerX = gridX + layer * (SIZE * cell + gap);
            if (mx >= layerX && mx < layerX + SIZE * cell) return layer;
        }
        return -1;
    }

    private boolean paint(double mx, double my, boolean value) {
        int layer = layerAt(mx, my);
        if (layer < 0) return false;
        int layerX = gridX + layer * (SIZE * cell + gap);
        int x = (int) ((mx - layerX) / cell);
        // Screen rows run downward while z runs upward, so my = gridTop + 0.5 * cell gives row 0
        // and z = 4.
        int z = (SIZE - 1) - (int) ((my - gridTop) / cell);
        if (!ShapePattern.inside(x, layer, z)) return false;
        // Writes and calls changed() only when the cell differs, so dragging over cells already
        // set costs no array copies.
        if (ShapePattern.filled(bits, x, layer, z) != value) {
            ShapePattern.set(bits, x, layer, z, value);
            changed();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        int layer = layerAt(mx, my);
        // Clicks off the grids, or with other buttons, go to super, which routes them to the
        // widgets.
        if (layer < 0 || (button != 0 && button != 1)) return super.mouseClicked(event, doubleClick);
        int layerX = gridX + layer * (SIZE * cell + gap);
        int x = (int) ((mx - layerX) / cell);
        int z = (SIZE - 1) - (int) ((my - gridTop) / cell);
        // Left click toggles: on an empty cell the drag fills, on a filled one it clears; right
        // click always clears.
        paintValue = (button == 0) && !ShapePattern.filled(bits, x, layer, z);
        painting = true;
        // The click is the first paint, so a click without a drag still edits one cell.
        paint(mx, my, paintValue);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x(), my = event.y();
        if (painting) {
            paint(mx, my, paintValue);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends the drag wherever the release happens.
        painting = false;
        return super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the world here because extractBackground draws nothing.
        graphics.fill(0, 0, width, height, 0xb810101b);
        MagicUi.panel(graphics, panelX, panelY, panelW, panelH);
        MagicUi.text(graphics, title, panelX + 12, panelY + 10, MagicUi.GOLD);
        MutableComponent count = Component.translatable("shape.magicka.count", ShapePattern.count(bits),
                125);
        // Right-aligns the count 14 px from the panel edge, taking its width as three quarters of
        // the font width.
        MagicUi.small(graphics, count, panelX + panelW - 14 - (int) Math.ceil(font.width(count) * 0.75F),
                panelY + 12, MagicUi.MUTED);
        List<FormattedCharSequence> hint = font.split(Component.translatable("shape.magicka.hint"),
                (int) ((panelW - 24) / 0.75));
        for (int line = 0; line < Math.min(2, hint.size()); line++) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(panelX + 12, panelY + 26 + line * 8);
            graphics.pose().scale(0.75F, 0.75F);
            graphics.text(font, hint.get(line), 0, 0, MagicUi.MUTED, false);
            graphics.pose().popMatrix();
        }
        // One grid per layer; a dot marks an empty cell above a filled one.
        MagicUi.small(graphics, Component.translatable("shape.magicka.spell"), panelX + 12, panelY + 46, 0xffa8d8a0);
        for (int y = 0; y < SIZE; y++) {
            int layerX = gridX + y * (SIZE * cell + gap);
            MagicUi.small(graphics, Component.translatable("shape.magicka.layer", y), layerX, gridTop - 10,
                    y == 0 ? MagicUi.GOLD : MagicUi.MUTED);
            // Counting z down from 4 lays rows out top to bottom.
            for (int z = SIZE - 1; z >= 0; z--) {
                for (int x = 0; x < SIZE; x++) {
                    int cellX = layerX + x * cell;
                    int cellY = gridTop + (SIZE - 1 - z) * cell;
                    boolean filled = ShapePattern.filled(bits, x, y, z);
                    boolean hovered = mouseX >= cellX && mouseX < cellX + cell && mouseY >= cellY && mouseY < cellY + cell;
                    graphics.fill(cellX, cellY, cellX + cell, cellY + cell, filled ? 0xff8a6a46 : 0xff171b23);
                    if (!filled && y > 0 && ShapePattern.filled(bits, x, y - 1, z)) {
                        graphics.fill(cellX + cell / 2 - 1, cellY + cell / 2 - 1, cellX + cell / 2 + 1,
                                cellY + cell / 2 + 1, 0xff4c5a45);
                    }

                    // Gold outline marks the hovered cell, taking precedence over the filled or
                    // empty outline colour.
                    graphics.outline(cellX, cellY, cell, cell, hovered ? MagicUi.GOLD : (filled ? 0xffc9a96e : 0xff343040));
                }
            }
        }
        // Called last so the buttons draw over the panel and grids.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A key matched by MagicClient.shapeMatches closes the screen instead of reaching the
        // default key handling.
        if (MagicClient.shapeMatches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // Sends only after an edit and only while connected; two longs hold 128 bits, room for the
        // 125 cells.
        if (dirty && Minecraft.getInstance().getConnection() != null)
            ClientPacketDistributor.sendToServer(new MagicNetwork.SetShapeGrid(bits[0], bits[1]));
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the editor is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No default background; extractRenderState draws its own dimming.
    }
}

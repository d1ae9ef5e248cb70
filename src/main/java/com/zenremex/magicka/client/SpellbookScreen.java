/*
 * Builds the client-side spellbook screen. The left page holds tag tabs, element toggles,
 * formula-size buttons, a search box and a paged list of the player's unlocked signature spells.
 * The right page shows the selected spell's description, and four quick slots along the bottom
 * take spells by click or drag. All view state lives in fields: each filter change resets paging
 * and calls rebuild, which discards and recreates every widget, while rendering recomputes the
 * filtered list each frame. A separate stats view edits MagicNetwork.clientStats and sends each
 * change to the server, and filter and selection state are loaded from BookPreferences on open and
 * written back on slot assignment and on close.
 */
package com.zenremex.magicka.client;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.GrimoireState;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStats;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellScrolls;
import com.zenremex.magicka.SpellTags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class SpellbookScreen extends Screen {
    /**
     * Formula-size filter, where 0 means any size; the constructor clamps it to 0..5 to match the
     * six size buttons built in rebuild.
     */
    private int size;
    /**
     * Bitmask of element filters, one bit per Element ordinal; clamped to eight bits because the
     * filter row splits its width into eight buttons.
     */
    private int elements;
    /**
     * Zero-based list page; it is clamped against the current list in rebuild and mouseScrolled,
     * so a stale saved value is harmless.
     */
    private int page;
    /**
     * Absolute index into the filtered entries, not an offset within the page.
     */
    private int selected;
    /**
     * First visible line of the right-hand text; it may grow past the end in mouseScrolled and is
     * clamped during rendering.
     */
    private int scroll;
    private int x;
    private int y;
    private int bookWidth;
    private int bookHeight;
    private int divider;
    /**
     * Number of spell buttons per list page, derived from bookHeight in init.
     */
    private int rows;
    /**
     * Vertical offset of the first list row; mouseClicked uses it with the 23 px row pitch to
     * hit-test rows, so both must change together.
     */
    private static final int LIST_TOP = 112;
    private String query = "";
    /**
     * Order sets the tab order; a saved tag not in this array falls back to all, and "all"
     * switches the tag filter off.
     */
    private static final String[] TAGS = {"all", "damage", "heal", "control", "construction", "destruction", "summon", "utility"};
    private String tag = "all";
    private EditBox search;
    private boolean guide;
    private boolean stats;
    /**
     * The clientStats array the stats widgets were built from; tick compares it by reference, so
     * any assignment of a new array to clientStats triggers a rebuild.
     */
    private int[] shownStats;
    /**
     * Where each stat label is drawn, kept so renderStats can draw labels and hit-test their
     * tooltips without the widgets.
     */
    private record StatRow(MagicStats.Stat stat,int x,int y,int labelWidth) {
    }
    private final java.util.List<StatRow> statRows = new java.util.ArrayList<>();
    /**
     * Starts at -1 so the first tick rebuilds whenever the registry revision differs from it.
     */
    private int catalogRevision = -1;
    /**
     * Id of the spell selected when the book last closed; init uses it once to find the index and
     * page, then clears it.
     */
    private String restoreId = "";
    /**
     * Packed formula picked up by a left press, where 0 means nothing; dragX and dragY hold the
     * press point, and dragging only turns true after the pointer moves more than 4 px.
     */
    private int dragFormula;
    private double dragX;
    private double dragY;
    private boolean dragging;

    public SpellbookScreen() {
        super(Component.translatable("book.magicka.title"));
        GrimoireState saved = BookPreferences.get();
        // Saved values are checked before use: unknown tags become "all", and size and elements
        // are clamped to the ranges the buttons can express.
        tag = java.util.Arrays.asList(TAGS).contains(saved.tag) ? saved.tag : "all";
        query = saved.query;
        page = saved.page;
        scroll = saved.scroll;
        restoreId = saved.selectedId;
        size = Math.clamp(saved.size, 0, 5);
        elements = Math.clamp(saved.elements, 0, 255);
    }

    /**
     * Recomputed on every call, including once per rendered frame, and limited to Signature-tier
     * recipes that SpellScrolls reports as open for the local player.
     */
    public static java.util.List<SpellDefinition> uniqueSpells() {
        return RecipeRegistry.clientRecipes().stream()
            .filter(d -> d.tier().equalsIgnoreCase("Signature") && SpellScrolls.clientOpen(Minecraft.getInstance().player, d)).toList();
    }

    private java.util.List<SpellDefinition> entries() {
        // Lower-casing and stripping '#' lets "#Heal" match the same text as "heal".
        String q = query.toLowerCase(java.util.Locale.ROOT).replace("#", "").trim();
        // Filters by tag, then size, then element mask, then search text. Each
        // whitespace-separated word must occur as a substring somewhere in the joined name,
        // display name, tags, both descriptions and translated tag text. For example, "fire heal"
        // keeps only spells whose combined text contains both words, and an empty query keeps
        // everything.
        return uniqueSpells().stream().filter(d -> tag.equals("all") || SpellTags.of(d).contains(tag))
            .filter(d -> size == 0 || d.formula().size() == size).filter(this::uses)
            .filter(d -> q.isEmpty() || java.util.Arrays.stream(q.split("\\s+")).allMatch(word -> (d.name() + " " + d.displayName().getString() + " " + d.tags() + " " + d.primaryDescription().getString() + " " + d.selfDescription().getString() + " " + tagText(d) + " " + SpellTags.of(d)).toLowerCase(java.util.Locale.ROOT).contains(word))).toList();
    }

    /**
     * Uses AND semantics: every element whose bit is set must appear at least once in the formula.
     * With two bits set, a spell that has only one of those elements is rejected, and a mask of 0
     * accepts all spells.
     */
    private boolean uses(SpellDefinition spell) {
        for (Element element : Element.values()) if ((elements & (1 << element.ordinal())) != 0 && spell.formula().count(element) == 0) return false;
        return true;
    }

    private String tagText(SpellDefinition spell) {
        // Translated tag names joined with " · ", used both in search matching and at the top of
        // the description.
        return String.join(" · ", SpellTags.of(spell).stream().map(t -> Component.translatable("book.magicka.tag." + t).getString()).toList());
    }

    @Override
    protected void init() {
        // The book is capped at 540 by 330 and keeps an 8 px margin on each side in small windows.
        bookWidth = Math.min(540, width - 16);
        bookHeight = Math.min(330, height - 16);
        x = (width - bookWidth) / 2;
        y = (height - bookHeight) / 2;
        // The divider at two fifths of the width separates the list page from the detail page.
        divider = x + bookWidth * 2 / 5;
        // Leaves 58 px at the bottom for the pager and quick slots; for example, bookHeight 330
        // gives (330 - 112 - 58) / 23 = 6 rows.
        rows = Math.max(1, (bookHeight - LIST_TOP - 58) / 23);
        java.util.List<SpellDefinition> list = entries();
        if (!restoreId.isEmpty()) {
            // Restores the saved selection by id rather than index, so it survives changes in list
            // order; if the id is gone, the old selected value stays.
            for (int i = 0; i < list.size(); i++) if (list.get(i).id().toString().equals(restoreId)) {
                selected = i;
                page = i / rows;
                break;
            }
            // Cleared so later init calls after a resize keep the live selection instead of the
            // saved one.
            restoreId = "";
        }
        // After a resize changes rows, this keeps the selected entry's page showing; for example,
        // selected 13 with 6 rows gives page 2.
        if (selected > 0) page = selected / rows;
        rebuild(false);
    }

    @Override
    public void tick() {
        // A changed client recipe catalog rebuilds the widgets, and search focus is kept if the
        // box had it.
        if (catalogRevision != RecipeRegistry.clientRevision()) {
            catalogRevision = RecipeRegistry.clientRevision();
            rebuild(search != null && search.isFocused());
        }
        // Rebuilds the stats view when clientStats points to a new array, but not while a text box
        // is focused or a slider is being dragged, because rebuild would replace the widget in
        // use; the rebuild then happens on the first tick after that ends.
        if (stats && shownStats != MagicNetwork.clientStats && !(getFocused() instanceof EditBox box && box.isFocused())
            && !(getFocused() instanceof StatSlider && isDragging())) rebuild(false);
    }

    /**
     * Switching views always leaves the guide text off.
     */
    public void showStats(boolean show) {
        stats = show;
        guide = false;
        rebuild(false);
    }

    /**
     * Cloning makes a new array, so tick sees a changed reference. Index -1 means reset all: the
     * local copy is left as-is here, and the reset button then installs defaults itself. The value
     * sent to the server is the unclamped one, and nothing is sent without a connection.
     */
    private static void sendStat(int index, int value) {
        int[] copy = MagicNetwork.clientStats.clone();
        if (index >= 0) copy[index] = MagicStats.Stat.values()[index].clamp(value);
        MagicNetwork.clientStats = copy;
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPacketDistributor.sendToServer(new MagicNetwork.SetStat(index, value));
        }
    }

    private void rebuildStats() {
        statRows.clear();
        // Recorded before the widgets read clientStats, so tick only rebuilds on a later change.
        shownStats = MagicNetwork.clientStats;
        addRenderableWidget(new BookButton(x + bookWidth - 28, y + 10, 16, 16, Component.literal("×"), b -> onClose(), false));
        addRenderableWidget(new BookButton(x + bookWidth - 150, y + 10, 98, 16, Component.translatable("book.magicka.stats.back"), b -> showStats(false), true));
        addRenderableWidget(new BookButton(x + bookWidth - 250, y + 10, 96, 16, Component.translatable("book.magicka.stats.reset_all"), b -> {
            sendStat(-1, 0);
            MagicNetwork.clientStats = MagicStats.defaults();
            rebuild(false);
        }, false));
        MagicStats.Stat[] all = MagicStats.Stat.values();
        // Stats fill two columns with the count rounded up; for example, 9 stats give 5 rows in
        // the first column and 4 in the second. Row height is shared space clamped to 17..30 px.
        int perColumn = (all.length + 1) / 2;
        int top = y + 48, rowHeight = Math.clamp((bookHeight - 58) / perColumn, 17, 30);
        int columnWidth = (bookWidth - 36) / 2;
        for (int i = 0; i < all.length; i++) {
            MagicStats.Stat stat = all[i];
            int column = i / perColumn, row = i % perColumn, rx = x + 14 + column * (columnWidth + 8), ry = top + row * rowHeight;
            int labelWidth = Math.min(120, columnWidth * 2 / 5), boxWidth = 40, resetWidth = 18;
            // The slider gets whatever width is left after the label, box, reset button and 12 px
            // of gaps.
            int sliderWidth = columnWidth - labelWidth - boxWidth - resetWidth - 12;
            statRows.add(new StatRow(stat, rx, ry, labelWidth));
            EditBox box = new EditBox(font, rx + labelWidth + sliderWidth + 4, ry, boxWidth, 15, Component.translatable("book.magicka.stat." + stat.key()));
            // The slider is built before the box's responder so the responder can move it, and it
            // holds the box so dragging can write the number back.
            StatSlider slider = new StatSlider(rx + labelWidth, ry, sliderWidth, 16, stat, box);
            box.setMaxLength(5);
            box.setValue(Integer.toString(MagicNetwork.clientStats[stat.ordinal()]));
            // Setting a digits-only copy fires the responder again with clean text. Empty text is
            // ignored, so clearing the box sends nothing. At most five digits always fit in an int
            // before clamping.
            box.setResponder(t -> {
                if (!t.matches("\\d*")) {
                    box.setValue(t.replaceAll("\\D", ""));
                } else if (!t.isEmpty()) {
                    int value = stat.clamp(Integer.parseInt(t));
                    slider.show(value);
                    sendStat(stat.ordinal(), value);
                }
            });
            addRenderableWidget(slider);
            addRenderableWidget(box);
            // Resets one stat to 100, the neutral value: renderStats draws exactly 100 in ink and
            // the slider's centre marks it. sendStat updates clientStats before the rebuild reads
            // it.
            addRenderableWidget(new BookButton(rx + columnWidth - resetWidth - 4, ry, resetWidth, 15, Component.translatable("book.magicka.stats.reset"), b -> {
                sendStat(stat.ordinal(), 100);
                rebuild(false);
            }, false)).setTooltip(Tooltip.create(Component.translatable("book.magicka.stats.reset.tip")));
        }
    }

    /**
     * Every widget is discarded and recreated, so widget state must come from fields. The focus
     * flag puts keyboard focus back into the fresh search box.
     */
    private void rebuild(boolean focus) {
        clearWidgets();
        if (stats) {
            rebuildStats();
            return;
        }
        int tabWidth = (bookWidth - 24) / TAGS.length;
        for (int i = 0; i < TAGS.length; i++) {
            String value = TAGS[i];
            addRenderableWidget(new BookButton(x + 12 + i * tabWidth, y + 34, tabWidth - 2, 18, Component.translatable("book.magicka.tag." + value), b -> {
                tag = value;
                scroll = 0;
                selected = 0;
                page = 0;
                guide = false;
                rebuild(false);
            }, tag.equals(value)));
        }
        int filterWidth = divider - x - 24;
        // The bit comes from the loop index over Element.values(), which equals the ordinal that
        // uses() tests.
        for (int i = 0; i < Element.values().length; i++) {
            Element element = Element.values()[i];
            int bit = 1 << i;
            addRenderableWidget(new ElementButton(x + 12 + i * (filterWidth / 8), y + 54, filterWidth / 8 - 2, 16, element, (elements & bit) != 0, b -> {
                // XOR toggles only this element's bit, then paging resets because the list has
                // changed.
                elements ^= bit;
                scroll = 0;
                selected = 0;
                page = 0;
                rebuild(false);
            }));
        }
        for (int i = 0; i <= 5; i++) {
            int value = i;
            addRenderableWidget(new BookButton(x + 12 + i * (filterWidth / 6), y + 72, filterWidth / 6 - 2, 16,
                i == 0 ? Component.translatable("book.magicka.filter.any") : Component.literal(Integer.toString(i)), b -> {
                size = value;
                scroll = 0;
                selected = 0;
                page = 0;
                rebuild(false);
            }, size == value)).setTooltip(Tooltip.create(i == 0
                ? Component.translatable("book.magicka.filter.any.tip")
                : Component.translatable("book.magicka.filter.points", i)));
        }
        // Recreated on every rebuild. The value is set before the responder is attached, so
        // restoring the text does not reset paging or loop back into rebuild.
        search = new EditBox(font, x + 13, y + 92, divider - x - 25, 16, Component.translatable("book.magicka.search"));
        search.setMaxLength(100);
        search.setValue(query);
        search.setHint(Component.translatable("book.magicka.search"));
        search.setResponder(value -> {
            query = value;
            scroll = 0;
            selected = 0;
            page = 0;
            rebuild(true);
        });
        addRenderableWidget(search);
        if (focus) setFocused(search);
        addRenderableWidget(new BookButton(x + bookWidth - 28, y + 10, 16, 16, Component.literal("×"), b -> onClose(), false));
        // Needs no rebuild, because rendering reads guide each frame.
        addRenderableWidget(new BookButton(x + bookWidth - 48, y + 10, 16, 16, Component.literal("?"), b -> {
            guide = true;
            scroll = 0;
        }, false));
        addRenderableWidget(new BookButton(x + bookWidth - 150, y + 10, 98, 16, Component.translatable("book.magicka.stats"), b -> showStats(true), false));
        addRenderableWidget(new BookButton(x + bookWidth - 250, y + 10, 96, 16, Component.translatable("book.magicka.shape"), b -> {
            minecraft.gui.setScreen(new ShapeEditorScreen());
        }, false));
        java.util.List<SpellDefinition> list = entries();
        // Clamps page and selection to the newly filtered list; an empty list gives page 0 and
        // selected 0.
        page = Math.clamp(page, 0, Math.max(0, (list.size() - 1) / rows));
        selected = Math.clamp(selected, 0, Math.max(0, list.size() - 1));
        // Only the current page's slice gets buttons, and each button captures its absolute index.
        for (int i = 0; i < rows && page * rows + i < list.size(); i++) {
            int index = page * rows + i;
            addRenderableWidget(new BookButton(x + 12, y + LIST_TOP + i * 23, divider - x - 23, 21, list.get(index).displayName(), b -> {
                selected = index;
                guide = false;
                scroll = 0;
                rebuild(false);
            }, index == selected));
        }
        // Paging selects the first entry of the new page; the active flags set below keep page
        // within range.
        BookButton prev = addRenderableWidget(new BookButton(x + 12, y + bookHeight - 65, 23, 16, Component.literal("<"), b -> {
            page--;
            selected = page * rows;
            scroll = 0;
            rebuild(false);
        }, false));
        BookButton next = addRenderableWidget(new BookButton(divider - 34, y + bookHeight - 65, 23, 16, Component.literal(">"), b -> {
            page++;
            selected = page * rows;
            scroll = 0;
            rebuild(false);
        }, false));
        prev.active = page > 0;
        // Next is enabled only when entries exist past this page; with 6 rows and 13 entries, page
        // 1 allows it (12 < 13) but page 2 does not (18 ≥ 13).
        next.active = (page + 1) * rows < list.size();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xB810101B);
        MagicUi.panel(g, x - 3, y - 3, bookWidth + 6, bookHeight + 6);
        g.fill(x + 4, y + 4, x + bookWidth - 4, y + bookHeight - 4, 0xFFDDCBA7);
        g.fill(x + 7, y + 7, divider - 3, y + bookHeight - 7, 0xFFEADBB8);
        g.fill(divider + 4, y + 7, x + bookWidth - 7, y + bookHeight - 7, 0xFFF1E4C8);
        g.fillGradient(divider - 4, y + 7, divider + 5, y + bookHeight - 7, 0x806C533C, 0x304C352B);
        MagicUi.text(g, title, x + 14, y + 14, MagicUi.INK);
        // The stats view draws its own contents and returns before any list or detail drawing.
        if (stats) {
            renderStats(g, mouseX, mouseY, partialTick);
            return;
        }
        // This total counts all unlocked signature spells, whatever the filters.
        MagicUi.small(g, Component.literal(" / " + uniqueSpells().size()), x + 14 + font.width(title), y + 16, 0xFF786047);
        g.fill(x + 13, y + 29, x + bookWidth - 13, y + 30, 0xFFAA8C59);
        java.util.List<SpellDefinition> list = entries();
        // Page count is the ceiling of entries over rows, with a minimum of 1 so an empty list
        // shows "1 / 1".
        g.centeredText(font, Component.literal(page + 1 + " / " + Math.max(1, (list.size() + rows - 1) / rows)), (x + divider) / 2, y + bookHeight - 60, 0xFF786047);
        int textX = divider + 14, textWidth = x + bookWidth - 17 - textX, textTop = y + 64;
        SpellDefinition entry = selection(list);
        if (entry != null && !guide) {
            MutableComponent heading = entry.displayName();
            // The heading wraps 76 px short of the page edge to leave room for the spoken-element
            // sockets drawn to its right at 0.7 scale.
            g.textWithWordWrap(font, heading, textX, textTop, Math.max(50, textWidth - 76), MagicUi.INK);
            g.pose().pushMatrix();
            g.pose().translate(textX + textWidth - 72, textTop - 2);
            g.pose().scale(0.7F, 0.7F);
            java.util.List<Element> spoken = entry.spoken();
            for (int i = 0; i < spoken.size(); i++) MagicUi.socket(g, spoken.get(i), i * 26, 0, true);
            g.pose().popMatrix();
            // The body starts below the heading's wrapped height, at least 20 px, plus a 4 px gap.
            textTop += Math.max(20, font.split(heading, Math.max(50, textWidth - 76)).size() * 10) + 4;
        }
        // Cast time is ticks over 20 in seconds, so 30 ticks reads "1.50". The mode label is
        // checked in order: epic, then instant if not channeled, then growth for construction
        // shapes, otherwise channel.
        Component body = guide ? Component.translatable("book.magicka.guide") :
            entry == null ? Component.translatable("book.magicka.empty") : Component.literal(tagText(entry) + "\n\n")
                .append(MagicClient.castHint("primary")).append("\n").append(entry.primaryDescription())
                .append("\n\n").append(MagicClient.castHint("self")).append("\n").append(entry.selfDescription())
                .append("\n\n").append(Component.translatable("book.magicka.cast_time", String.format(java.util.Locale.ROOT, "%.2f", entry.castTicks() / 20D)))
                .append("\n").append(Component.translatable(entry.epic() ? "book.magicka.mode_epic" : !entry.channeled() ? "book.magicka.mode_instant" : entry.shape().construction() ? "book.magicka.mode_growth" : "book.magicka.mode_channel"));
        if (entry != null && !guide && !entry.incantation().isEmpty()) body = Component.literal("").append(body).append("\n\n").append(Component.translatable("book.magicka.incantation"));
        java.util.List<FormattedCharSequence> lines = font.split(body, textWidth);
        // Lines are 11 px high and stop 72 px above the bottom edge; clamping scroll here caps any
        // overshoot from mouseScrolled.
        int visible = Math.max(1, (y + bookHeight - 72 - textTop) / 11);
        scroll = Math.clamp(scroll, 0, Math.max(0, lines.size() - visible));
        for (int i = 0; i < visible && i + scroll < lines.size(); i++) g.text(font, lines.get(i + scroll), textX, textTop + i * 11, MagicUi.INK, false);
        if (lines.size() > visible) {
            // The thumb is proportional to the visible share, at least 5 px. For example, 10
            // visible of 40 lines gives a 110 px track and a 27 px thumb, reaching offset 83 at
            // scroll 30.
            int bottom = textTop + visible * 11, thumb = Math.max(5, (bottom - textTop) * visible / lines.size());
            int offset = (bottom - textTop - thumb) * scroll / Math.max(1, lines.size() - visible);
            g.fill(x + bookWidth - 12, textTop, x + bookWidth - 10, bottom, 0xFFC9B68D);
            g.fill(x + bookWidth - 12, textTop + offset, x + bookWidth - 10, textTop + offset + thumb, 0xFF80653F);
        }
        MagicUi.small(g, Component.translatable("book.magicka.catalog_footer", list.size()), textX, y + bookHeight - 61, 0xFF816B50);
        g.fill(x + 12, y + bookHeight - 46, x + bookWidth - 12, y + bookHeight - 45, 0xFFAA8C59);
        for (int i = 0; i < 4; i++) {
            int sx = slotX(i), sy = y + bookHeight - 40, sw = slotWidth();
            int packed = BookPreferences.get().slot(i);
            boolean hover = mouseX >= sx && mouseX < sx + sw && mouseY >= sy && mouseY < sy + 29;
            g.fill(sx, sy, sx + sw, sy + 29, hover ? 0xFF54445A : 0xFF2B2935);
            g.outline(sx, sy, sw, 29, hover ? MagicUi.GOLD : 0xFF88714E);
            MagicUi.small(g, MagicClient.quickKey(i), sx + 4, sy + 3, MagicUi.GOLD);
            // A packed value of 0 marks an empty slot. The width limit is divided by 0.75, the
            // same pattern used for the 0.75-scaled hint lines in renderStats.
            String label = packed == 0 ? Component.translatable("book.magicka.assign").getString() : MagicClient.spell(Formula.unpack(packed).key()).displayName().getString();
            MagicUi.small(g, Component.literal(font.plainSubstrByWidth(label, (int)((sw - 8) / 0.75))), sx + 4, sy + 17, 0xFFF1E4C8);
        }
        // Widgets are drawn after the page contents; the dragged formula is drawn afterwards on a
        // new stratum so it stays on top of them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (dragging && dragFormula != 0) {
            g.pose().pushMatrix(); g.nextStratum();
            Formula f = Formula.unpack(dragFormula);
            for (int i = 0; i < f.size(); i++) MagicUi.socket(g, f.elements().get(i), mouseX + 5 + i * 26, mouseY - 12, true);
            g.pose().popMatrix();
        } else for (int i = 0; i < 4; i++) if (mouseX >= slotX(i) && mouseX < slotX(i) + slotWidth() && mouseY >= y + bookHeight - 40 && mouseY < y + bookHeight - 11) g.setTooltipForNextFrame(font, Component.translatable("book.magicka.quick_help"), mouseX, mouseY);
    }

    private void renderStats(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x + 7, y + 31, x + bookWidth - 7, y + bookHeight - 7, 0xFFF1E4C8);
        g.fill(x + 13, y + 29, x + bookWidth - 13, y + 30, 0xFFAA8C59);
        java.util.List<FormattedCharSequence> hint = font.split(Component.translatable("book.magicka.stats.hint"), (int)((bookWidth - 28) / 0.75));
        for (int i = 0; i < Math.min(2, hint.size()); i++) {
            g.pose().pushMatrix();
            g.pose().translate(x + 14, y + 33 + i * 7);
            g.pose().scale(0.75F, 0.75F);
            g.text(font, hint.get(i), 0, 0, 0xFF816B50, false); g.pose().popMatrix();
        }
        for (StatRow row : statRows) {
            int value = MagicNetwork.clientStats[row.stat.ordinal()];
            Component label = Component.translatable("book.magicka.stat." + row.stat.key());
            int color = value == 100 ? MagicUi.INK : 0xFF8A3B12;
            if (font.width(label) <= row.labelWidth - 4) {
                g.text(font, label, row.x, row.y + 4, color, false);
            } else MagicUi.small(g, Component.literal(font.plainSubstrByWidth(label.getString(), (int)((row.labelWidth - 4) / 0.75))), row.x, row.y + 5, color);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        for (StatRow row : statRows) if (mouseX >= row.x && mouseX < row.x + row.labelWidth && mouseY >= row.y && mouseY < row.y + 18) {
            g.setTooltipForNextFrame(font, font.split(Component.translatable("book.magicka.stat." + row.stat.key() + ".desc", row.stat.min, row.stat.max), 220), mouseX, mouseY);
        }
    }

    /**
     * Four equal cells with a 3 px gap; slotX, slotWidth and slotAt must stay in agreement with
     * the drawing code.
     */
    private int slotWidth() { return (bookWidth - 27) / 4 - 3; }
    private int slotX(int index) { return x + 12 + index * ((bookWidth - 27) / 4); }
    private int slotAt(double mx, double my) {
        for (int i = 0; i < 4; i++) if (mx >= slotX(i) && mx < slotX(i) + slotWidth() && my >= y + bookHeight - 40 && my < y + bookHeight - 11) return i;
        return -1;
    }
    /**
     * Snapshots the filter state before saving, so an assignment also stores where the user was in
     * the book.
     */
    private void assign(int slot, int packed) { BookPreferences.get().assign(slot, packed); remember(); BookPreferences.save(); }

    /** The selected spell, capped at the list's end in case the list shrank; null for an empty list. */
    private SpellDefinition selection(java.util.List<SpellDefinition> list) {
        return list.isEmpty() ? null : list.get(Math.min(selected, list.size() - 1));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y(); int button = event.button();
        // The stats view has no slots or drag sources, so clicks go straight to its widgets.
        if (stats) return super.mouseClicked(event, doubleClick);
        java.util.List<SpellDefinition> list = entries();
        int slot = slotAt(mx, my);
        // Any button on a slot is consumed: a right click clears it, and a left click stores the
        // selected spell's spoken formula.
        if (slot >= 0) {
            if (button == 1) assign(slot, 0);
            else if (button == 0 && !list.isEmpty()) assign(slot, selection(list).spokenPacked());
            return true;
        }
        if (button == 0) {
            // The row under the pointer is converted to an absolute list index. A press on a row,
            // or on the detail heading band (66 px from y + 64), picks up that spell's formula.
            // super still runs afterwards, so pressing a row also selects it.
            int index = page * rows + (int)((my - y - LIST_TOP) / 23);
            if (mx >= x + 12 && mx < divider - 11 && my >= y + LIST_TOP && my < y + LIST_TOP + rows * 23 && index < list.size()) dragFormula = list.get(index).spokenPacked();
            else if (mx > divider && my >= y + 64 && my < y + 64 + 66 && !list.isEmpty()) dragFormula = selection(list).spokenPacked();
            else dragFormula = 0;
            dragX = mx; dragY = my; dragging = false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x(), my = event.y(); int button = event.button();
        // Dragging begins only after more than 4 px of Manhattan movement, so plain clicks still
        // reach the buttons; once started, drag events are consumed.
        if (button == 0 && dragFormula != 0 && Math.abs(mx - dragX) + Math.abs(my - dragY) > 4D) { dragging = true; return true; }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double mx = event.x(), my = event.y(); int button = event.button();
        // Dropping onto a slot assigns the formula; release is still passed to super so widgets
        // finish their own press handling.
        if (button == 0 && dragging) {
            int slot = slotAt(mx, my); if (slot >= 0) assign(slot, dragFormula);
            dragFormula = 0; dragging = false; super.mouseReleased(event); return true;
        }
        // Any other release discards the pickup.
        dragFormula = 0; return super.mouseReleased(event);
    }

    private void remember() {
        GrimoireState saved = BookPreferences.get();
        java.util.List<SpellDefinition> list = entries();
        // Stores the id rather than the index, so init can find the spell again after the list
        // changes.
        saved.selectedId = list.isEmpty() ? "" : list.get(Math.clamp(selected, 0, list.size() - 1)).id().toString();
        saved.query = query;
        saved.tag = tag;
        saved.size = size;
        saved.elements = elements;
        saved.page = page;
        saved.scroll = scroll;
    }

    @Override
    public void removed() { remember(); BookPreferences.save(); super.removed(); }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty because extractRenderState fills the whole window with its own dimming colour.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (stats) return super.mouseScrolled(mx, my, horizontal, vertical);
        // The right page scrolls 3 lines per wheel notch. The left page turns one page per event
        // whatever the delta, and selects the first entry there.
        if (mx > divider) scroll = Math.max(0, scroll - (int)Math.signum(vertical) * 3);
        else {
            page = Math.clamp(page - (int)Math.signum(vertical), 0, Math.max(0, (entries().size() - 1) / rows));
            selected = page * rows;
            rebuild(false);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // && binds tighter than ||: while an edit box has focus, or the key is not the book key,
        // normal handling applies; otherwise the book key closes the book.
        if (getFocused() instanceof EditBox box && box.isFocused() || !MagicClient.bookMatches(event)) return super.keyPressed(event);
        onClose(); return true;
    }

    /**
     * Track position 0..1 where the centre stands for 100. Values below 100 are linear and values
     * above are quadratic, so fine control stays near the default.
     */
    private static final class StatSlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        private final MagicStats.Stat stat; private final EditBox box;
        StatSlider(int x,int y,int width,int height,MagicStats.Stat stat,EditBox box){super(x,y,width,height,Component.empty(),0);this.stat=stat;this.box=box;show(MagicNetwork.clientStats[stat.ordinal()]);}
        // Left half of the track maps min..100 linearly, right half maps 100..max quadratically.
        void show(int value){this.value=value<=100?.5*(value-stat.min)/(100-stat.min):.5+.5*Math.sqrt((double)(value-100)/(stat.max-100));updateMessage();}
        /**
         * Inverts show, then snaps to a step of 1 below 200, 5 below 1000, and 25 otherwise. For
         * example, raw 237 snaps to round(47.4) × 5 = 235 before the stat's own clamp.
         */
        int current(){int raw=(int)Math.round(value<=.5?stat.min+value/.5*(100-stat.min):100D+Math.pow((value-.5)/.5,2)*(stat.max-100));int step=raw<200?1:raw<1000?5:25;return stat.clamp(Math.round((float)raw/step)*step);}
        @Override protected void updateMessage(){setMessage(Component.literal(current()+"%"));}
        /**
         * Runs while the knob moves. The responder is swapped for a no-op while the number is
         * written, so dragging neither sends a packet per step nor moves the slider back; it is
         * then replaced with a copy of the responder from rebuildStats.
         */
        @Override protected void applyValue(){if(box!=null){EditBox target=box;target.setResponder(t->{});target.setValue(Integer.toString(current()));target.setResponder(t->{if(!t.matches("\\d*"))target.setValue(t.replaceAll("\\D",""));else if(!t.isEmpty()){int v=stat.clamp(Integer.parseInt(t));show(v);sendStat(stat.ordinal(),v);}});}}
        /**
         * The server hears the final value only when the knob is released.
         */
        @Override public void onRelease(MouseButtonEvent event){super.onRelease(event);sendStat(stat.ordinal(),current());}
        /**
         * Draws the track, a centre tick for 100, the filled part up to the knob, and the knob,
         * with the percentage shown above only while hovered.
         */
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partialTick){g.fill(getX(),getY()+6,getX()+width,getY()+10,0xFFA58B64);g.fill(getX()+width/2,getY()+3,getX()+width/2+1,getY()+13,0xFF6C533C);int knob=getX()+(int)(value*(width-8));g.fill(getX(),getY()+6,knob+4,getY()+10,0xFF7A4E8C);g.fill(knob,getY()+1,knob+8,getY()+15,isHoveredOrFocused()?0xFFE1C995:0xFFCDB68D);g.outline(knob,getY()+1,8,14,0xFF4C3D50);if(isHovered())g.centeredText(Minecraft.getInstance().font,getMessage(),getX()+width/2,getY()-8,MagicUi.GOLD);}
    }

    /**
     * Draws a toggle as a swatch of the element's colour; when on, the frame darkens and the inset
     * drops from 4 to 3 px, so more colour shows.
     */
    private static final class ElementButton extends Button {
        private final Element element;
        private final boolean on;

        ElementButton(int x, int y, int width, int height, Element element, boolean on, OnPress press) {
            super(x, y, width, height, Component.translatable(element.key()), press, DEFAULT_NARRATION);
            this.element = element;
            this.on = on;
            setTooltip(Tooltip.create(Component.translatable(element.key())));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.fill(getX(), getY(), getX() + width, getY() + height,
                on ? 0xFF4C3D50 : isHoveredOrFocused() ? 0xFFE1C995 : 0xFFCDB68D);
            g.outline(getX(), getY(), width, height, on ? 0xFFFFEAC1 : 0xFFA58B64);
            int inset = on ? 3 : 4;
            g.fill(getX() + inset, getY() + inset, getX() + width - inset, getY() + height - inset, element.color);
        }
    }

    /**
     * When selected, the button stays dark whatever the hover state. A label too wide at full size
     * but fitting at 0.75 of its width is drawn small; otherwise it is cut to width - 15 and given
     * an ellipsis. Inactive buttons use grey text.
     */
    static final class BookButton extends Button {
        private final boolean selected;
        BookButton(int x,int y,int width,int height,Component label,OnPress press,boolean selected){super(x,y,width,height,label,press,DEFAULT_NARRATION);this.selected=selected;}
        @Override protected void extractContents(GuiGraphicsExtractor g,int mouseX,int mouseY,float partialTick){int bg=selected?0xFF4C3D50:isHoveredOrFocused()&&active?0xFFE1C995:0xFFCDB68D;g.fill(getX(),getY(),getX()+width,getY()+height,bg);g.outline(getX(),getY(),width,height,selected?0xFFAB8957:0xFFA58B64);Font font=Minecraft.getInstance().font;Component label=getMessage();if(font.width(label)>width-8&&font.width(label)*.75<=width-8){MagicUi.small(g,label,getX()+4,getY()+(height-6)/2,!active?0xFF9B896F:(selected?0xFFFFEAC1:MagicUi.INK));return;}if(font.width(label)>width-8)label=Component.literal(font.plainSubstrByWidth(label.getString(),width-15)+"…");g.text(font,label,getX()+4,getY()+(height-8)/2,!active?0xFF9B896F:(selected?0xFFFFEAC1:MagicUi.INK),false);}
    }
}

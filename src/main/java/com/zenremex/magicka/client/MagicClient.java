/*
 * Handles the client side of the magic system. Key and mouse presses go into dispatch, which opens
 * screens, arms potion holds or sends numbered MagicNetwork actions to the server. Releases go to
 * release, which turns a potion tap into a belt action or confirms an open wheel, and ends a
 * directed hold. The tick handler advances the potion hold counters and, while channeling, resends
 * action 12 whenever the directed key is not held. The render hook draws spell visuals and
 * construction outlines, and potionHeld, directedHeld and MagicNetwork.clientState carry the state
 * shared between these handlers.
 */
package com.zenremex.magicka.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenremex.magicka.CharmItem;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.GearMenu;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicConstructionManager;
import com.zenremex.magicka.MagicItems;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellFormula;
import com.zenremex.magicka.SpellRuntime;
import com.zenremex.magicka.SpellScrolls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side registrations, input handling and construction previews.
 */
@EventBusSubscriber(modid = "magicka", value = Dist.CLIENT)
public final class MagicClient {
    /**
     * suppressVanilla compares against this category by reference to tell this mod's bindings from
     * all others, so every binding here must be created with it.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("magicka", "main"));

    static {
        // Spell visuals arriving over the network go to the renderer.
        MagicNetwork.visualReceiver = SpellVisuals::receive;
    }

    /**
     * Indexed by Element ordinal; it needs at least one entry per Element value, or building
     * ELEMENTS below throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ELEMENT_KEYS = {30, 31, 32, 33, 20, 8, 21, 9};
    /**
     * Built in ordinal order, so ELEMENTS[i] belongs to Element.values()[i], which dispatch and
     * elementKey rely on.
     */
    private static final KeyMapping[] ELEMENTS = Arrays.stream(Element.values())
            .map(e -> key(e.name().toLowerCase(Locale.ROOT), InputConstants.Type.KEYBOARD, ELEMENT_KEYS[e.ordinal()]))
            .toArray(KeyMapping[]::new);
    private static final KeyMapping TOGGLE = key("toggle", InputConstants.Type.KEYBOARD, 10);
    private static final KeyMapping CLEAR = key("clear", InputConstants.Type.KEYBOARD, 25);
    private static final KeyMapping DIRECTED = key("directed", InputConstants.Type.MOUSE, 1);
    private static final KeyMapping SELF = key("self", InputConstants.Type.MOUSE, 3);
    private static final KeyMapping BOOK = key("spellbook", InputConstants.Type.KEYBOARD, 5);
    private static final KeyMapping INSTANT = key("instant", InputConstants.Type.KEYBOARD, 11);
    private static final KeyMapping SHAPE = key("shape", InputConstants.Type.KEYBOARD, 14);
    private static final KeyMapping LOADOUT = key("loadout", InputConstants.Type.KEYBOARD, 13);
    /**
     * Unlike the other bindings these carry an ALT modifier, and dispatch and keyboard also check
     * isActive themselves, so the bare key alone is not treated as a quick-slot press.
     */
    private static final KeyMapping[] QUICK = IntStream.range(0, 4).mapToObj(i -> new KeyMapping(
            "key.magicka.quick_" + (i + 1), KeyConflictContext.IN_GAME, KeyModifier.ALT,
            InputConstants.Type.KEYBOARD, 30 + i, CATEGORY)).toArray(KeyMapping[]::new);
    /** Belt keys: a tap drinks, a hold opens the potion wheel. */
    private static final KeyMapping[] POTIONS = {
            key("potion_1", InputConstants.Type.KEYBOARD, 29),
            key("potion_2", InputConstants.Type.KEYBOARD, 27)
    };
    /** Ticks a potion key must be held before it opens the wheel; a shorter tap stays one press. 6 = ~0.3 s. */
    private static final int WHEEL_TICKS = 6;
    /** Held ticks per potion button: -1 idle, 0..N-1 waiting on a tap, N = wheel open this hold. */
    private static final int[] potionHeld = {-1, -1};
    /** Whether the directed cast key is currently held. */
    private static boolean directedHeld;

    /**
     * Resolves the formula against the current local player, so the result can differ per player.
     */
    public static SpellDefinition spell(final SpellFormula formula) {
        return SpellScrolls.clientResolve(Minecraft.getInstance().player, formula);
    }

    private MagicClient() {
    }

    @SubscribeEvent
    public static void charms(final ItemTooltipEvent event) {
        CharmItem.describe(event.getItemStack(), event.getToolTip()::add);
    }

    @SubscribeEvent
    public static void visualsTick(final ClientTickEvent.Post event) {
        SpellVisuals.tick();
        final var player = Minecraft.getInstance().player;
        // Action 12 is resent every fifth tick of the player's age while channeling without the
        // directed key held; release also sends it once when the directed key goes up.
        if (player != null && MagicNetwork.clientState.channeling() && !directedHeld && player.tickCount % 5 == 0) {
            send(12);
        }
        // Potion buttons: holding past the wheel threshold opens the potion
        // wheel; a tap released before the threshold is handled on release.
        for (int i = 0; i < POTIONS.length; i++) {
            // Trace: a press sets 0, ticks raise it to 1..6, and on reaching 6 the wheel opens
            // once; after that the counter stays at 6 because it is no longer below the threshold,
            // so the wheel is not reopened every tick. If the game is not playable at that moment
            // the hold is dropped to -1, so its release does nothing.
            if (potionHeld[i] >= 0 && potionHeld[i] < WHEEL_TICKS && ++potionHeld[i] == WHEEL_TICKS) {
                if (playable()) {
                    PotionWheelScreen.open(i);
                } else {
                    potionHeld[i] = -1;
                }
            }
        }
    }

    @SubscribeEvent
    public static void visuals(final SubmitCustomGeometryEvent event) {
        final var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        final var pose = event.getPoseStack();
        final var camera = event.getLevelRenderState().cameraRenderState.pos;
        pose.pushPose();
        // Shifts into world coordinates relative to the camera, so visuals and preview boxes can
        // be given plain world positions; popPose below must balance pushPose.
        pose.translate(-camera.x, -camera.y, -camera.z);
        SpellVisuals.render(pose, event.getSubmitNodeCollector(), camera,
                mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        preview(pose, event.getSubmitNodeCollector());
        pose.popPose();
    }

    /** The currently bound display name of a quick-access potion button. */
    public static Component potionKey(final int index) {
        return POTIONS[index].getTranslatedKeyMessage();
    }

    /** The currently bound display name of a quick-access slot. */
    public static Component quickKey(final int index) {
        return QUICK[index].getTranslatedKeyMessage();
    }

    /** The currently bound display name of an element's key, for hint lines. */
    public static Component elementKey(final Element element) {
        return ELEMENTS[element.ordinal()].getTranslatedKeyMessage();
    }

    public static Component bookKey() {
        return BOOK.getTranslatedKeyMessage();
    }

    public static Component toggleKey() {
        return TOGGLE.getTranslatedKeyMessage();
    }

    public static Component instantKey() {
        return INSTANT.getTranslatedKeyMessage();
    }

    public static boolean bookMatches(final KeyEvent event) {
        return BOOK.matches(event);
    }

    public static boolean shapeMatches(final KeyEvent event) {
        return SHAPE.matches(event);
    }

    public static Component loadoutKey() {
        return LOADOUT.getTranslatedKeyMessage();
    }

    public static void openLoadout() {
        ClientPacketDistributor.sendToServer(new MagicNetwork.Input(14));
    }

    /** The currently bound display name of whichever key delivers an intent. */
    public static Component castHint(final String intent) {
        // Any intent other than exactly "self" is shown with the directed key.
        return Component.literal(intent.equals("self") ? "Self: " : "Primary: ")
                .append(intent.equals("self") ? SELF.getTranslatedKeyMessage() : DIRECTED.getTranslatedKeyMessage());
    }

    /**
     * Standard binding with no modifier, active only in game and grouped under CATEGORY.
     */
    private static KeyMapping key(final String id, final InputConstants.Type type, final int code) {
        return new KeyMapping("key.magicka." + id, KeyConflictContext.IN_GAME, type, code, CATEGORY);
    }

    private static boolean playable() {
        final var mc = Minecraft.getInstance();
        // Requiring no open screen keeps keys typed into a screen from being dispatched as spell
        // input.
        return mc.player != null && mc.level != null && mc.gui.screen() == null && !mc.player.isSpectator();
    }

    /** Handles a pressed binding; everything before the enabled check also works with magic off. */
    private static boolean dispatch(final Predicate<KeyMapping> matches) {
        if (!playable()) {
            return false;
        }
        for (int i = 0; i < QUICK.length; i++) {
            if (matches.test(QUICK[i]) && QUICK[i].getKeyModifier().isActive(QUICK[i].getKeyConflictContext())) {
                // A stored value of 0 means the slot is empty, so nothing is sent and only a hint
                // is shown.
                final int formula = BookPreferences.get().slot(i);
                if (formula != 0) {
                    ClientPacketDistributor.sendToServer(new MagicNetwork.QuickFill(formula));
                } else {
                    Minecraft.getInstance().player.sendOverlayMessage(
                            Component.translatable("hud.magicka.quick_empty", i + 1));
                }
                return true;
            }
        }
        if (matches.test(BOOK)) {
            Minecraft.getInstance().gui.setScreen(new SpellbookScreen());
            return true;
        }
        if (matches.test(SHAPE)) {
            Minecraft.getInstance().gui.setScreen(new ShapeEditorScreen());
            return true;
        }
        if (matches.test(LOADOUT)) {
            send(14);
            return true;
        }
        for (int i = 0; i < POTIONS.length; i++) {
            if (matches.test(POTIONS[i])) {
                // Arm the hold; the wheel or the single drink is decided on
                // release / on reaching the threshold by the tick handler.
                if (potionHeld[i] < 0) {
                    potionHeld[i] = 0;
                }
                return true;
            }
        }
        if (matches.test(SELF)
                && Minecraft.getInstance().player.getMainHandItem().is(MagicItems.SPELLBOOK.get())) {
            // The self key with a spellbook in the main hand opens the book.
            Minecraft.getInstance().gui.setScreen(new SpellbookScreen());
            return true;
        }
        final var state = MagicNetwork.clientState;
        if (matches.test(TOGGLE)) {
            // Only toggles while no spell is being built.
            if (state.remaining() == 0) {
                send(7);
                // Optimistic local update.
                MagicNetwork.clientState = new MagicNetwork.State(!state.enabled(), state.formula(),
                        0, 0, 0, state.budget(), state.instant(), false);
            }
            return true;
        }
        if (matches.test(INSTANT)) {
            send(11);
            MagicNetwork.clientState = new MagicNetwork.State(state.enabled(), state.formula(),
                    state.remaining(), state.total(), state.intent(), state.budget(),
                    !state.instant(), state.channeling());
            // Uses the state from before the flip: if instant was true, the mode is now normal and
            // "mode_normal" is shown.
            Minecraft.getInstance().player.sendOverlayMessage(Component.translatable(
                    state.instant() ? "hud.magicka.mode_normal" : "hud.magicka.mode_instant"));
            return true;
        }
        if (!state.enabled()) {
            return false;
        }
        for (int i = 0; i < ELEMENTS.length; i++) {
            if (matches.test(ELEMENTS[i])) {
                send(elementAction(Element.values()[i]));
                return true;
            }
        }
        if (matches.test(CLEAR)) {
            send(8);
            return true;
        }
        if (matches.test(DIRECTED)) {
            // Set before sending, so the tick handler stops resending action 12 for as long as the
            // key is held.
            directedHeld = true;
            send(9);
            return true;
        }
        if (matches.test(SELF)) {
            send(10);
            return true;
        }
        return false;
    }

    /** The network action behind one element key: its ordinal, except Death which uses action 13. */
    public static int elementAction(final Element element) {
        // Example: an element with ordinal 2 sends action 2, while DEATH sends 13 whatever its
        // ordinal.
        return element == Element.DEATH ? 13 : element.ordinal();
    }

    private static void send(final int action) {
        ClientPacketDistributor.sendToServer(new MagicNetwork.Input(action));
    }

    /** Frozen, stunned or rooted players get no movement input; sneaking is kept. */
    @SubscribeEvent
    public static void movement(final MovementInputUpdateEvent event) {
        // A bitmask indexed by Status ordinal; a player with no entry counts as 0, meaning no
        // status.
        final int statuses = MagicNetwork.clientStatuses.getOrDefault(event.getEntity().getId(), 0);
        if ((statuses & ((1 << MagicStatuses.Status.FROZEN.ordinal())
                | (1 << MagicStatuses.Status.STUNNED.ordinal())
                | (1 << MagicStatuses.Status.ROOTED.ordinal()))) != 0) {
            final var input = event.getInput();
            input.moveVector = Vec2.ZERO;
            // Every key flag is cleared except shift, which is copied from the current input so
            // sneaking still works.
            input.keyPresses = new Input(false, false, false, false, false, input.keyPresses.shift(), false);
        }
    }

    /** Right-clicking a spellbook opens its screen on the client. */
    @SubscribeEvent
    public static void useBook(final PlayerInteractEvent.RightClickItem event) {
        // Only the client side is handled; cancelling with SUCCESS ends further handling of this
        // use.
        if (event.getLevel().isClientSide() && event.getItemStack().is(MagicItems.SPELLBOOK.get())) {
            Minecraft.getInstance().gui.setScreen(new SpellbookScreen());
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /** Drains and releases every binding outside this mod's category that sits on the same key. */
    private static void suppressVanilla(final KeyEvent event) {
        for (final var key : Minecraft.getInstance().options.keyMappings) {
            if (key.getCategory() != CATEGORY && key.matches(event)) {
                // Draining queued clicks and clearing the down state stops both click-based and
                // held-state checks of the other binding from reacting.
                while (key.consumeClick()) {
                }
                key.setDown(false);
            }
        }
    }

    /**
     * The hold counter is reset before acting. Below the threshold the release counts as a tap and
     * sends BeltAction(i, -1). At the threshold it confirms the wheel, but only if the wheel open
     * now belongs to that button. A directed release then ends the hold and sends action 12 once
     * if channeling.
     */
    private static void release(final Predicate<KeyMapping> matches) {
        for (int i = 0; i < POTIONS.length; i++) {
            if (matches.test(POTIONS[i]) && potionHeld[i] >= 0) {
                final boolean wheel = potionHeld[i] >= WHEEL_TICKS;
                potionHeld[i] = -1;
                if (!wheel) {
                    ClientPacketDistributor.sendToServer(new MagicNetwork.BeltAction(i, -1));
                } else if (Minecraft.getInstance().gui.screen() instanceof PotionWheelScreen wheelOpen
                        && wheelOpen.button == i) {
                    // Releasing the key confirms the open wheel's selection.
                    wheelOpen.confirm();
                }
            }
        }
        if (!matches.test(DIRECTED)) {
            return;
        }
        directedHeld = false;
        if (MagicNetwork.clientState.channeling()) {
            send(12);
        }
    }

    /**
     * Highest priority lets this run before other listeners. Releases are handled before the
     * playable check, because an open potion wheel makes the game unplayable yet its key release
     * must still confirm.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void keyboard(final InputEvent.Key event) {
        final var input = event.getKeyEvent();
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            release(key -> key.matches(input));
            return;
        }
        if (!playable()) {
            return;
        }
        // Only a fresh press dispatches; repeat events skip dispatch but element and modified
        // quick keys are still suppressed below.
        final boolean handled = event.getAction() == GLFW.GLFW_PRESS && dispatch(key -> key.matches(input));
        // Element keys stay claimed while magic is on, repeats included.
        final boolean repeatedElement = MagicNetwork.clientState.enabled()
                && Arrays.stream(ELEMENTS).anyMatch(key -> key.matches(input));
        // Quick-slot keys with their modifier held are claimed as well.
        final boolean repeated = repeatedElement
                || Arrays.stream(QUICK).anyMatch(
                        k -> k.matches(input) && k.getKeyModifier().isActive(k.getKeyConflictContext()));
        if (handled || repeated) {
            // Keep other bindings on the same key from firing.
            suppressVanilla(input);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mouse(final InputEvent.MouseButton.Pre event) {
        // The position 0, 0 is only a placeholder so the button info can be passed to
        // matchesMouse.
        final var input = new MouseButtonEvent(0, 0, event.getMouseButtonInfo());
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            // No early return here; the press check below simply fails for a release.
            release(key -> key.matchesMouse(input));
        }
        // Mouse presses are blocked by cancelling the event rather than by suppressVanilla.
        if (event.getAction() == GLFW.GLFW_PRESS && dispatch(key -> key.matchesMouse(input))) {
            event.setCanceled(true);
        }
    }

    /** While magic is on, attack and use keys are cancelled without swinging the arm. */
    @SubscribeEvent
    public static void interaction(final InputEvent.InteractionKeyMappingTriggered event) {
        // This cancels attack and use only while magic is enabled and the game is playable.
        if (playable() && MagicNetwork.clientState.enabled()
                && (event.isAttack() || event.isUseItem())) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Resets the client-side magic state on logout. */
    @SubscribeEvent
    public static void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        MagicNetwork.clearClient();
        // Clearing the hold counters keeps a hold made before logout from firing after the next
        // login.
        Arrays.fill(potionHeld, -1);
        SpellVisuals.clear();
        PolymorphVisuals.clear();
    }

    /**
     * Outlines the next construction placements while a construction spell is
     * ready: one color over air, another over occupied blocks. Shows the whole
     * custom template, otherwise up to three placements limited by the budget.
     */
    private static void preview(final PoseStack stack, final SubmitNodeCollector collector) {
        if (!playable()) {
            return;
        }
        final var state = MagicNetwork.clientState;
        // A preview needs magic on, no elements still queued and a nonzero formula.
        if (!state.enabled() || state.remaining() > 0 || state.formula() == 0) {
            return;
        }
        if (!spell(Formula.unpack(state.formula()).key()).shape().construction()) {
            return;
        }
        final var mc = Minecraft.getInstance();
        // The config switch is checked only after the shape check; with construction off nothing
        // is drawn.
        if (!MagicConfig.CONSTRUCTION.get()) {
            return;
        }
        final var preferred = Formula.unpack(state.formula());
        final var recipe = spell(preferred.key());
        final var plan = new MagicConstructionManager.Plan(mc.player, recipe, false,
                SpellRuntime.origin(mc.player, recipe.origin()));
        final boolean custom =
                SpellDefinition.string(recipe.construction(), "template", "").equals("custom");
        // Example: a non-custom template with budget 5 shows 3 boxes, with budget 2 shows 2, and
        // with budget 0 none; a custom template with a loaded template shows one box per entry.
        final int ghosts = custom && plan.template != null ? plan.template.size()
                : Math.min(3, state.budget());
        final var boxes = new ArrayList<AABB>();
        final var colors = new ArrayList<Integer>();
        for (int i = 0; i < ghosts; i++) {
            final var pos = plan.next(mc.player, i);
            // The color depends only on whether the target block is currently air.
            colors.add(mc.level.getBlockState(pos).isAir() ? 0xB380E6F2 : 0xB3FF4CF2);
            // Growing the box slightly keeps the outline just outside the block faces, so the
            // lines are not hidden by the block's own edges.
            boxes.add(new AABB(pos).inflate(0.002));
        }
        // Positions and colors are computed now and only read inside the deferred draw callback.
        collector.submitCustomGeometry(stack, RenderTypes.lines(), (pose, lines) -> {
            for (int i = 0; i < boxes.size(); i++) {
                box(pose, lines, boxes.get(i), colors.get(i));
            }
        });
    }

    /**
     * Each of the four (i, j) pairs gives one edge along each axis, so all twelve box edges are
     * drawn.
     */
    private static void box(final PoseStack.Pose pose, final VertexConsumer lines,
            final AABB r, final int color) {
        final float[] x = {(float) r.minX, (float) r.maxX};
        final float[] y = {(float) r.minY, (float) r.maxY};
        final float[] z = {(float) r.minZ, (float) r.maxZ};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                line(pose, lines, x[0], y[i], z[j], x[1], y[i], z[j], color);
                line(pose, lines, x[i], y[0], z[j], x[i], y[1], z[j], color);
                line(pose, lines, x[i], y[j], z[0], x[i], y[j], z[1], color);
            }
        }
    }

    private static void line(final PoseStack.Pose pose, final VertexConsumer lines,
            final float ax, final float ay, final float az, final float bx, final float by, final float bz,
            final int color) {
        final float dx = bx - ax;
        final float dy = by - ay;
        final float dz = bz - az;
        // Box edges here are never zero length, since the boxes are full blocks grown by 0.002, so
        // dividing by length gives a unit direction for the line normal.
        final float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        lines.addVertex(pose, ax, ay, az).setColor(color).setNormal(pose, dx / length, dy / length, dz / length)
                .setLineWidth(2.0f);
        lines.addVertex(pose, bx, by, bz).setColor(color).setNormal(pose, dx / length, dy / length, dz / length)
                .setLineWidth(2.0f);
    }

    /** Registers the key mappings, menu screens and the HUD layer. */
    @EventBusSubscriber(modid = "magicka", value = Dist.CLIENT)
    public static final class Registration {
        /**
         * Every binding must be registered here to appear in the controls menu and receive input;
         * this covers all of ELEMENTS, QUICK, POTIONS and the eight single keys.
         */
        @SubscribeEvent
        public static void keys(final RegisterKeyMappingsEvent event) {
            for (final var key : ELEMENTS) {
                event.register(key);
            }
            for (final var key : QUICK) {
                event.register(key);
            }
            for (final var key : new KeyMapping[] {TOGGLE, CLEAR, DIRECTED, SELF, INSTANT, BOOK, SHAPE, LOADOUT}) {
                event.register(key);
            }
            for (final var key : POTIONS) {
                event.register(key);
            }
        }

        @SubscribeEvent
        public static void screens(final RegisterMenuScreensEvent event) {
            // Links the gear menu type to the screen the client opens for it.
            event.register(GearMenu.TYPE.get(), (menu, inventory, title) -> new GearScreen(menu, inventory, title));
        }

        @SubscribeEvent
        public static void layers(final RegisterGuiLayersEvent event) {
            // The HUD layer is drawn above all other GUI layers on every frame.
            event.registerAboveAll(Identifier.fromNamespaceAndPath("magicka", "casting"),
                    (graphics, tick) -> MagicHud.render(graphics));
        }
    }
}

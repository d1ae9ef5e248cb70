// Stand-in for Minecraft's Minecraft, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.lwjgl.glfw.GLFW;

/**
 * The client: one per JVM, reached through {@link #getInstance()}. It has no window. The host drives it through the
 * internal hooks below: register the mod's client extensions, join the world as a server player, press and release
 * keys (the registered key mappings are the keyboard), move and click the mouse, tick, and draw frames whose
 * GUI output ({@link GuiGraphicsExtractor#lines()}) and level submissions ({@link SubmitNodeStorage#submissions()})
 * can be printed. Client and server share the JVM: the client level shows the server level's contents, and the
 * local player follows its server player.
 */
public class Minecraft {
    /** How far the attack key reaches for an entity, in blocks. */
    public static final double ATTACK_REACH = 3.0;

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private double mouseX = Gui.WIDTH / 2.0;
    private double mouseY = Gui.HEIGHT / 2.0;
    private SubmitNodeStorage lastLevelPass = new SubmitNodeStorage();

    private Minecraft() {
        this.gameDirectory = new File(System.getProperty("minecraft.gameDirectory", "run"));
        this.gui = new Gui(this);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** The entity the camera follows: the local player (first person). */
    public Entity getCameraEntity() {
        // This is always the local player here, while the game's camera entity can be another
        // entity, such as one being spectated.
        return player;
    }

    /** The connection to the server, or null while not in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    // ---- host hooks: registration ------------------------------------------------------------

    /** Internal: runs every client registration step below on the mod bus, in the game's order. */
    public void registerClientExtensions(IEventBus modBus) {
        registerKeyMappings(modBus);
        registerEntityRenderers(modBus);
        registerMenuScreens(modBus);
        registerGuiLayers(modBus);
    }

    /** Internal: posts RegisterKeyMappingsEvent; the registered mappings join {@code options.keyMappings}. */
    public void registerKeyMappings(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
    }

    /** Internal: posts the layer-definition and renderer events, then builds the renderers (baking their layers). */
    public void registerEntityRenderers(IEventBus modBus) {
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        layers.layerDefinitions().forEach((location, definition) -> entityModels.put(location, definition.get()));
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers.renderers().forEach(entityRenderDispatcher::register);
        entityRenderDispatcher.bake(new EntityRendererProvider.Context(entityRenderDispatcher, entityModels,
                itemModelResolver));
    }

    /** Internal: posts RegisterMenuScreensEvent, binding menu types to screens. */
    public void registerMenuScreens(IEventBus modBus) {
        modBus.post(new RegisterMenuScreensEvent());
    }

    /** Internal: posts RegisterGuiLayersEvent, starting from the host's layers, and installs the result. */
    public void registerGuiLayers(IEventBus modBus) {
        gui.setLayers(modBus.post(new RegisterGuiLayersEvent(gui.vanillaLayers())).layers());
    }

    // ---- host hooks: the world ---------------------------------------------------------------

    /**
     * Internal: joins the world as the server player's client: a client level over the server player's level, a
     * local player carrying its id, and a connection. Call it before the server places the player (so payloads
     * sent at log-in reach this client).
     */
    public LocalPlayer joinWorld(ServerPlayer serverPlayer) {
        if (player != null) {
            leaveWorld();
        }
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(this, level, serverPlayer);
        connection = new ClientPacketListener(this);
        PayloadRegistrar.clientPlayer = () -> this.player;
        Player.menuOpened = (opener, menu) -> {
            if (this.player != null && opener == this.player.serverPlayer()) {
                openMenu(menu, opener.containerTitle);
            }
        };
        return player;
    }

    /** Internal: leaves the world: posts ClientPlayerNetworkEvent.LoggingOut, drops the connection, closes any screen. */
    public void leaveWorld() {
        if (player == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player, connection));
        connection = null;
        gui.setScreen(null);
        player = null;
        level = null;
        PayloadRegistrar.clientPlayer = () -> null;
        Player.menuOpened = (opener, menu) -> {
        };
        InputConstants.releaseAll();
    }

    /** Internal: the client side of a server player opening a menu: the screen registered for its type opens on it. */
    public void openMenu(AbstractContainerMenu menu, Component title) {
        if (player == null) {
            return;
        }
        Screen screen = MenuScreens.create(menu, player.getInventory(), title);
        // This throws here, while the game only logs a warning and opens nothing.
        if (screen == null) {
            throw new IllegalStateException("No screen registered for menu type " + menu.getType());
        }
        gui.setScreen(screen);
    }

    // ---- host hooks: ticks and frames --------------------------------------------------------

    /**
     * Internal: one client tick: ClientTickEvent.Pre; the local player follows its server player; the GUI ticks
     * (the open screen's tick); without a screen, queued clicks of the attack and use mappings act; the movement
     * input is read (MovementInputUpdateEvent); ClientTickEvent.Post. The host ticks the server separately.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            follow();
        }
        gui.tick();
        if (player != null && gui.screen() == null) {
            handleKeybinds();
        }
        if (player != null) {
            player.updateInput();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Internal: draws one frame: the level pass (kept, see {@link #lastLevelPass()}), then the HUD layers and the
     * open screen into the returned graphics, whose {@code lines()} list what was drawn.
     */
    public GuiGraphicsExtractor frame() {
        if (player != null) {
            follow();
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        lastLevelPass = gameRenderer.renderLevel(this, partialTick);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        gui.extract(graphics, deltaTracker, (int) mouseX, (int) mouseY);
        return graphics;
    }

    /** The local player follows its server player, into another level when that one moved (the client level is remade). */
    private void follow() {
        ServerPlayer server = player.serverPlayer();
        if (server.level() != level.serverLevel()) {
            level = new ClientLevel(server.level());
            player.setLevel(level);
        }
        player.followServer();
    }

    /** Internal: what the last frame's level pass submitted. */
    public SubmitNodeStorage lastLevelPass() {
        return lastLevelPass;
    }

    // ---- host hooks: the keyboard and the mouse ----------------------------------------------

    /** Internal: the registered key mapping with this name (such as "key.magicka.fire"); throws when there is none. */
    public KeyMapping keyMapping(String name) {
        KeyMapping mapping = options.keyMapping(name);
        if (mapping == null) {
            throw new IllegalArgumentException("No key mapping named " + name);
        }
        return mapping;
    }

    /** Internal: presses a mapping's key, holding its modifier key (if it has one) first. */
    public void press(KeyMapping mapping) {
        if (mapping.getKeyModifier().keyCode() >= 0) {
            pressKey(InputConstants.Type.KEYBOARD.getOrCreate(mapping.getKeyModifier().keyCode()));
        }
        pressKey(mapping.getKey());
    }

    /** Internal: releases a mapping's key, then its modifier key. */
    public void release(KeyMapping mapping) {
        releaseKey(mapping.getKey());
        if (mapping.getKeyModifier().keyCode() >= 0) {
            releaseKey(InputConstants.Type.KEYBOARD.getOrCreate(mapping.getKeyModifier().keyCode()));
        }
    }

    /**
     * Internal: presses the registered mapping with this name, or, for a name such as "key.keyboard.escape" or
     * "key.mouse.left" that is no mapping's, that key itself.
     */
    public void press(String name) {
        KeyMapping mapping = options.keyMapping(name);
        if (mapping != null) {
            press(mapping);
        } else {
            pressKey(InputConstants.getKey(name));
        }
    }

    /** Internal: releases what {@link #press(String)} pressed. */
    public void release(String name) {
        KeyMapping mapping = options.keyMapping(name);
        if (mapping != null) {
            release(mapping);
        } else {
            releaseKey(InputConstants.getKey(name));
        }
    }

    /**
     * Internal: a physical key or button goes down (a key already down repeats). Keyboard: an open screen gets
     * keyPressed first and, if it uses the key, that is all; otherwise, without a screen, the mappings on the key
     * whose modifier is held go down and queue a click; then InputEvent.Key is posted. Mouse: see
     * {@link #mouseButton}.
     */
    public void pressKey(InputConstants.Key key) {
        int action = InputConstants.isHeld(key) ? GLFW.GLFW_REPEAT : GLFW.GLFW_PRESS;
        InputConstants.setHeld(key, true);
        if (key.type() == InputConstants.Type.MOUSE) {
            mouseButton(key.value(), action);
        } else {
            keyboard(key.value(), action);
        }
    }

    /** Internal: a physical key or button goes up; every mapping on it is let go, then the release is posted. */
    public void releaseKey(InputConstants.Key key) {
        if (!InputConstants.isHeld(key)) {
            return;
        }
        InputConstants.setHeld(key, false);
        if (key.type() == InputConstants.Type.MOUSE) {
            mouseButton(key.value(), GLFW.GLFW_RELEASE);
        } else {
            keyboard(key.value(), GLFW.GLFW_RELEASE);
        }
    }

    private void keyboard(int code, int action) {
        // The scancode is always 0 here, while the game passes the real one.
        KeyEvent event = new KeyEvent(code, 0, InputConstants.modifiers());
        Screen screen = gui.screen();
        // A release never reaches the screen here, while the game calls its keyReleased.
        if (action != GLFW.GLFW_RELEASE && screen != null && screen.keyPressed(event)) {
            return;
        }
        setMappings(InputConstants.Type.KEYBOARD.getOrCreate(code), action, screen == null);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(event, action));
    }

    /**
     * A mouse button: InputEvent.MouseButton.Pre first (cancelling it ends the press there); then an open screen
     * gets the click or release at the cursor, or, without a screen, the mappings on the button go down or up.
     */
    private void mouseButton(int button, int action) {
        MouseButtonInfo info = new MouseButtonInfo(button, InputConstants.modifiers());
        // No InputEvent.MouseButton.Post follows here, unlike in the game.
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(info, action)).isCanceled()) {
            return;
        }
        Screen screen = gui.screen();
        if (screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, info);
            if (action == GLFW.GLFW_RELEASE) {
                screen.mouseReleased(event);
            } else if (action == GLFW.GLFW_PRESS) {
                screen.mouseClicked(event, false);
            }
            if (action == GLFW.GLFW_RELEASE) {
                setMappings(InputConstants.Type.MOUSE.getOrCreate(button), action, false);
            }
        } else {
            setMappings(InputConstants.Type.MOUSE.getOrCreate(button), action, true);
        }
    }

    /** Presses (when allowed) or releases every registered mapping bound to the key. */
    private void setMappings(InputConstants.Key key, int action, boolean mayPress) {
        for (KeyMapping mapping : options.keyMappings) {
            if (!mapping.getKey().equals(key)) {
                continue;
            }
            if (action == GLFW.GLFW_RELEASE) {
                mapping.setDown(false);
            } else if (mayPress && mapping.getKeyConflictContext().isActive()
                    && mapping.getKeyModifier().isActive(mapping.getKeyConflictContext())) {
                mapping.setDown(true);
                if (action == GLFW.GLFW_PRESS) {
                    mapping.click();
                }
            }
        }
    }

    /** Internal: the cursor position in GUI coordinates. */
    public double mouseX() {
        return mouseX;
    }

    public double mouseY() {
        return mouseY;
    }

    /** Internal: moves the cursor; with the left button held over a screen, that is a drag. */
    public void moveMouse(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        InputConstants.Key left = InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        if (screen != null && InputConstants.isHeld(left)) {
            screen.mouseDragged(new MouseButtonEvent(x, y,
                    new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, InputConstants.modifiers())), dx, dy);
        }
    }

    /** Internal: moves the cursor there and clicks (presses and releases) the button. */
    public void clickAt(double x, double y, int button) {
        moveMouse(x, y);
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        pressKey(key);
        releaseKey(key);
    }

    /** Internal: turns the mouse wheel over the open screen (positive is up). */
    public void scroll(double amount) {
        Screen screen = gui.screen();
        // Without a screen nothing happens here, while the game scrolls the hotbar and posts
        // InputEvent.MouseScrollingEvent.
        if (screen != null) {
            screen.mouseScrolled(mouseX, mouseY, 0, amount);
        }
    }

    /** Internal: types text into the open screen's focused text box, if it has one. */
    public void typeText(String text) {
        if (gui.screen() != null && gui.screen().getFocused() instanceof EditBox box && box.isFocused()) {
            box.insertText(text);
        }
    }

    // ---- attack and use ----------------------------------------------------------------------

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) {
            startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
    }

    /**
     * The attack mapping acts: InteractionKeyMappingTriggered (cancelling ends it); then the server player attacks
     * the entity in the crosshair within reach, if there is one (Player.attack posts AttackEntityEvent), or else
     * swings at the air.
     */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND));
        if (event.isCanceled()) {
            return;
        }
        ServerPlayer server = player.serverPlayer();
        Entity target = crosshairEntity(server);
        if (target != null) {
            server.attack(target);
        } else if (event.shouldSwingHand()) {
            server.swing(InteractionHand.MAIN_HAND);
        }
    }

    /**
     * The use mapping acts, for the main hand then the off hand until one does something:
     * InteractionKeyMappingTriggered (cancelling ends it); PlayerInteractEvent.RightClickItem on the client; then
     * on the server, unless the item is on cooldown, PlayerInteractEvent.RightClickItem and, unless cancelled, the
     * held item's use.
     */
    private void startUseItem() {
        // Only item use is tried here, while the game first tries the entity or block in the
        // crosshair for each hand.
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (event.isCanceled()) {
                return;
            }
            if (player.getItemInHand(hand).isEmpty()) {
                continue;
            }
            PlayerInteractEvent.RightClickItem client = NeoForge.EVENT_BUS.post(
                    new PlayerInteractEvent.RightClickItem(player, hand));
            if (client.isCanceled()) {
                return;
            }
            ServerPlayer server = player.serverPlayer();
            if (server.getCooldowns().isOnCooldown(server.getItemInHand(hand))) {
                continue;
            }
            PlayerInteractEvent.RightClickItem serverSide = NeoForge.EVENT_BUS.post(
                    new PlayerInteractEvent.RightClickItem(server, hand));
            if (serverSide.isCanceled()) {
                return;
            }
            ItemStack stack = server.getItemInHand(hand);
            InteractionResult result = stack.getItem().use(server.level(), server, hand);
            if (!(result instanceof InteractionResult.Pass)) {
                if (event.shouldSwingHand()) {
                    server.swing(hand);
                }
                return;
            }
        }
    }

    /** The nearest entity whose box the look ray from the eyes crosses within reach, or null. */
    private static Entity crosshairEntity(ServerPlayer from) {
        Vec3 eye = from.getEyePosition();
        // The reach is fixed here, while the game reads the player's entity interaction range
        // attribute.
        Vec3 end = eye.add(from.getLookAngle().scale(ATTACK_REACH));
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        List<Entity> candidates = from.level().getEntities(from, new AABB(eye, end).inflate(1.0), Entity::isPickable);
        for (Entity entity : candidates) {
            // Boxes grow by 0.3 here and blocks never stop the ray, while the game grows them by
            // each entity's pick radius and stops at a hit block.
            var hit = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < bestDistance) {
                best = entity;
                bestDistance = eye.distanceToSqr(hit.get());
            }
        }
        return best;
    }
}

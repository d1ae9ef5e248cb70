/*
 * Boots the mod inside an in-process game and then drives it one text line at a time. boot runs
 * the mod-bus steps in a fixed order: registries, entity attributes, spawn placements, payload
 * handlers, creative tabs, then client extensions. It then loads configs and resources, registers
 * commands on the game bus, lays a floor and logs the player in. main feeds each standard-input
 * line through line, which ticks the server and then the client. After each line, print shows the
 * frame and the messages the player has not seen yet, with seen as the shared cursor.
 */
package example;

import com.zenremex.magicka.Magicka;
import com.zenremex.magicka.client.MagicClient;
import com.zenremex.magicka.client.PolymorphVisuals;
import com.zenremex.magicka.client.enemy.EnemyClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part, and no more: builds the mod bus, constructs the mod as NeoForge would, runs the
 * mod-bus steps, starts a server with one level and logs one player in, then reads that player's
 * keyboard from standard input. Tests start the mod through {@link #boot()} too.
 */
public final class Host {
    public final IEventBus modBus = new EventBus("mod");
    public final MinecraftServer server = new MinecraftServer();
    public final Commands commands = new Commands();
    public final Minecraft mc = Minecraft.getInstance();
    /**
     * Set only by boot, so line and print need boot to have run first.
     */
    public ServerPlayer player;
    /**
     * Index of the first entry in player.messages that print has not written yet; print moves it
     * forward so each message appears once.
     */
    private int seen;

    public static Host boot() {
        // The result is unused; reading the static field makes the JVM initialize
        // BuiltInRegistries before the mod is constructed.
        BuiltInRegistries.ITEM.keySet();
        Host host = new Host();
        IEventBus bus = host.modBus;
        ModContainer mod = new ModContainer(Magicka.ID, bus);
        new Magicka(bus, mod);
        // Registering each class on both buses hooks up its static listeners for mod-bus and
        // game-bus events alike.
        for (Class<?> client : new Class<?>[] {MagicClient.class, MagicClient.Registration.class, PolymorphVisuals.class, EnemyClient.class}) {
            bus.register(client);
            NeoForge.EVENT_BUS.register(client);
        }
        // Entity types exist only after this post, so attribute creation and spawn placements must
        // follow it.
        bus.post(new RegisterEvent());
        bus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        // Nothing else reads the event, so the placements the listeners collected are copied into
        // the game's SpawnPlacements here.
        bus.post(new RegisterSpawnPlacementsEvent()).getPlacements()
                .forEach(p -> SpawnPlacements.register((net.minecraft.world.entity.EntityType) p.entityType(), p.placementType(), p.heightmap(), (SpawnPlacements.SpawnPredicate) p.predicate()));
        bus.post(new RegisterPayloadHandlersEvent());
        for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            // The mod gets each tab's contents event first, then the tab builds its contents.
            bus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
            BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id).buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        }
        host.mc.registerClientExtensions(bus);

        host.server.loadConfigs(mod);
        host.server.reloadResources(ResourceManager.fromClasspath(Host.class.getClassLoader()));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.commands.getDispatcher()));
        ServerLevel level = host.server.overworld();
        // Stone floor at y 63 covering x and z from -24 to 24 inclusive, 49 by 49 blocks, so the
        // player spawned at y 64 stands on it.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        host.player = new ServerPlayer(host.server, level, "Dev");
        host.player.snapTo(0.5, 64, 0.5, 0, 0);
        // The client joins before the server places the player; one tick then settles the join
        // before any input.
        host.mc.joinWorld(host.player);
        host.server.getPlayerList().placeNewPlayer(host.player);
        host.tick(1);
        return host;
    }

    /** One game tick: the server, then the client. */
    public void tick(int ticks) {
        // Server before client in each tick; a count of zero or less runs nothing.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    /** Runs one input line: KEY taps a key mapping, +KEY holds it, -KEY lets it go, wait N ticks, /command. */
    public void line(String line) {
        line = line.strip();
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            // Runs with permission level 4, then ticks once so the command's effects show in the
            // next print.
            commands.performPrefixedCommand(CommandSourceStack.of(player, 4), line);
            tick(1);
        } else if (line.startsWith("wait ")) {
            // "wait 20" runs 20 ticks; text that is not an integer throws NumberFormatException,
            // which main does not catch.
            tick(Integer.parseInt(line.substring(5).strip()));
        } else if (line.startsWith("+")) {
            mc.press(line.substring(1));
            tick(1);
        } else if (line.startsWith("-")) {
            mc.release(line.substring(1));
            tick(1);
        } else {
            // A tap presses, ticks once with the key down, then releases without ticking, so the
            // release lands on the next line's tick.
            mc.press(line);
            tick(1);
            mc.release(line);
        }
    }

    /** What the HUD and any open screen drew, then the messages the player received since the last call. */
    public void print(PrintStream out) {
        mc.frame().lines().forEach(l -> out.println("  " + l));
        var messages = player.messages;
        for (; seen < messages.size(); seen++) {
            out.println("  message: " + messages.get(seen).getString());
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = boot();
        PrintStream out = System.out;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each input line is echoed with "> " before its output; end of input stops the server.
        for (String line; (line = in.readLine()) != null; ) {
            out.println("> " + line);
            host.line(line);
            host.print(out);
        }
        host.server.stopServer();
    }
}

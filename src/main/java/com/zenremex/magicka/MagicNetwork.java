/*
 * Defines every custom payload exchanged between client and server under the magicka namespace.
 * Each payload is a record with a type id and a stream codec that writes and reads its fields in
 * one fixed order. The register method binds each type to a direction under a single protocol
 * version. Server-bound handlers check that the sender is a ServerPlayer and pass the values to
 * the casting, belt, stat and shape-pattern code. Client-bound handlers store decoded values in
 * public static client fields or hand them to client-side receivers. clearClient puts those fields
 * back to their starting values, and catalogue chunks gather in a private buffer until one is
 * marked last.
 */
package com.zenremex.magicka;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Holds only static members and a private constructor, so it is never instantiated; the client
 * fields below are shared mutable state written by the handlers in register and by clearClient.
 */
public final class MagicNetwork {
    /** Payload protocol version; client and server must agree on it. */
    private static final String PROTOCOL = "12";
    /**
     * Server-bound: carries one action code as a VarInt, and the server handler forwards it
     * unchanged with the sending player to CastingServer.input.
     */
    public record Input(int action) implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Input> CODEC = StreamCodec.of(
                (buf, value) -> buf.writeVarInt(value.action),
                buf -> new Input(buf.readVarInt()));
        @Override
        public Type<Input> type() {
            return TYPE;
        }
    }

    /**
     * Everything the conjuring screen needs in one payload.
     */
    public record State(boolean enabled, int formula, int remaining, int total, int intent, int budget,
                        boolean instant, boolean channeling) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "state"));
        /**
         * Fields are written in record component order and read back into the constructor in that
         * same order; adding a field on one side only would shift every later value, so any layout
         * change goes together with a new PROTOCOL string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeBoolean(v.enabled);
                    buf.writeVarInt(v.formula);
                    buf.writeVarInt(v.remaining);
                    buf.writeVarInt(v.total);
                    buf.writeVarInt(v.intent);
                    buf.writeVarInt(v.budget);
                    buf.writeBoolean(v.instant);
                    buf.writeBoolean(v.channeling);
                },
                buf -> new State(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                        buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean()));
        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    /** The visuals of a cast, handed to the client's visual receiver. */
    public record Visual(int kind, int formula, net.minecraft.world.phys.Vec3 from,
                         net.minecraft.world.phys.Vec3 to, float radius, int ticks)
            implements CustomPacketPayload {
        public static final Type<Visual> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "visual"));
        /**
         * Each endpoint travels as three full doubles and the radius as a float, so positions keep
         * their exact server values; the reader builds the from vector before the to vector,
         * matching the write order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Visual> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.kind);
                    b.writeVarInt(v.formula);
                    b.writeDouble(v.from.x);
                    b.writeDouble(v.from.y);
                    b.writeDouble(v.from.z);
                    b.writeDouble(v.to.x);
                    b.writeDouble(v.to.y);
                    b.writeDouble(v.to.z);
                    b.writeFloat(v.radius);
                    b.writeVarInt(v.ticks);
                },
                b -> new Visual(b.readVarInt(), b.readVarInt(),
                        new net.minecraft.world.phys.Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        new net.minecraft.world.phys.Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        b.readFloat(), b.readVarInt()));

        @Override
        public Type<Visual> type() {
            return TYPE;
        }
    }

    /**
     * Per-entity status bitmask; a zero mask clears the entity's entry.
     */
    public record Statuses(int entity, int mask) implements CustomPacketPayload {
        public static final Type<Statuses> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "statuses"));
        /**
         * entity is an int entity id rather than a UUID; the client handler removes the entry when
         * mask is 0 instead of storing a zero.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Statuses> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.entity);
                    b.writeVarInt(v.mask);
                },
                b -> new Statuses(b.readVarInt(), b.readVarInt()));

        @Override
        public Type<Statuses> type() {
            return TYPE;
        }
    }

    /** Locked mask and how many ticks the lock lasts. */
    public record Locks(int mask, int ticks) implements CustomPacketPayload {
        public static final Type<Locks> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "locks"));
        /**
         * ticks is a duration, not an end time: the client handler turns it into a wall-clock
         * deadline when the packet arrives, so delivery delay is not subtracted.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Locks> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.mask);
                    b.writeVarInt(v.ticks);
                },
                b -> new Locks(b.readVarInt(), b.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One entity's current shape. Empty = no shape. */
    public record Shape(int entity, String shape) implements CustomPacketPayload {
        public static final Type<Shape> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "shape"));
        /**
         * Both writeUtf and readUtf cap the string at 64 characters, so a longer shape fails on
         * either side; the empty string is the removal signal and is never stored on the client.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Shape> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.entity);
                    b.writeUtf(v.shape, 64);
                },
                b -> new Shape(b.readVarInt(), b.readUtf(64)));

        @Override
        public Type<Shape> type() {
            return TYPE;
        }
    }

    /**
     * One chunk of the recipe catalogue. Chunks are collected on the client until the last one arrives.
     */
    public record Catalog(boolean reset, boolean last, java.util.List<String> entries)
            implements CustomPacketPayload {
        public static final Type<Catalog> TYPE = new Type<>(Identifier.fromNamespaceAndPath("magicka",
                "catalog"));
        /**
         * Writes the two flags, a count, then each entry capped at 65536 characters; the count is
         * not checked here, so a sender has to split the catalogue into chunks of at most 12
         * entries or the reader rejects them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Catalog> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeBoolean(v.reset);
                    b.writeBoolean(v.last);
                    b.writeVarInt(v.entries.size());
                    for (String s : v.entries) {
                        b.writeUtf(s, 65536);
                    }
                },
                b -> {
                    boolean reset = b.readBoolean();
                    boolean last = b.readBoolean();
                    int n = b.readVarInt();
                    // Reject oversized chunks before allocating the list.
                    if (n < 0 || n > 12) throw new IllegalArgumentException("Catalog chunk too large");
                    var list = new java.util.ArrayList<String>();
                    for (int i = 0; i < n; i++) {
                        list.add(b.readUtf(65536));
                    }
                    return new Catalog(reset, last, list);
                });

        @Override
        public Type<Catalog> type() {
            return TYPE;
        }
    }

    /** Resets all client-side network state. */
    public static void clearClient() {
        // Uses the same starting values as the field initializers below, so after this call the
        // client looks as it did before any packet arrived.
        clientState = new State(false, 0, 0, 0, 0, 0, false, false);
        clientQueue = new QueueState(0, 0);
        catalogBuffer.clear();
        clientStatuses.clear();
        clientShapes.clear();
        clientConstruction = null;
        clientLocks = 0;
        clientLocksUntil = 0;
        clientStats = MagicStats.defaults();
        // Assigns a fresh zero array of MagicStats.COUNT entries instead of zeroing the old one,
        // so anything still holding the previous array keeps its old contents.
        clientGear = new int[MagicStats.COUNT];
        clientPattern = ShapePattern.defaults();
        RecipeRegistry.resetClient();
        // Passing false and an empty list leaves the client knowing no scrolls, the same as a
        // Scrolls packet with all false and nothing known.
        SpellScrolls.acceptClient(false, java.util.List.of());
        PotionBelt.clearClient();
    }

    /**
     * Reports construction progress to the player and, while a formula is held, tells the casting server
     * how much of its budget has been used.
     */
    public static void construction(ServerPlayer player, java.util.UUID id, int placed, int remaining) {
        // Reads the formula the player currently holds from the casting snapshot; budget use is
        // reported only when that formula is not empty.
        var held = Formula.unpack(CastingServer.snapshot(player).formula());
        if (!held.empty()) {
            // Used budget is the resolved budget minus the blocks still remaining, floored at
            // zero: with a budget of 40 and 15 remaining it reports 25, and with 50 remaining it
            // reports 0 instead of -10.
            CastingServer.construction(player, Math.max(0, MagicStats.resolve(player, held.key()).budget() - remaining));
        }
        // Progress goes to the player whether or not a formula is held, and the client handler
        // keeps only the latest Construction it receives.
        PacketDistributor.sendToPlayer(player, new Construction(id, placed, remaining));
    }

    /** Progress of a construction: blocks placed and blocks remaining. */
    public record Construction(java.util.UUID id, int placed, int remaining) implements CustomPacketPayload {
        public static final Type<Construction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "construction"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Construction> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeUUID(v.id);
                    b.writeVarInt(v.placed);
                    b.writeVarInt(v.remaining);
                },
                b -> new Construction(b.readUUID(), b.readVarInt(), b.readVarInt()));

        @Override
        public Type<Construction> type() {
            return TYPE;
        }
    }

    /** Stat values and gear bonuses; each value is offset by 10000 on the wire. */
    public record Stats(int[] values, int[] gear) implements CustomPacketPayload {
        public static final Type<Stats> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "stats"));

        /**
         * The offset keeps any value from -10000 upward non-negative, which matters because VarInt
         * writes every negative int as five bytes; -3 goes out as 9997 in two bytes.
         */
        private static void writeRow(RegistryFriendlyByteBuf b, int[] row) {
            b.writeVarInt(row.length);
            for (int x : row) b.writeVarInt(x + 10_000);
        }

        private static int[] readRow(RegistryFriendlyByteBuf b) {
            int count = b.readVarInt();
            // The 64 cap bounds the array allocation before any value is read, and subtracting the
            // offset turns 9997 on the wire back into -3.
            if (count < 0 || count > 64) throw new IllegalArgumentException("Too many stats");
            var row = new int[count];
            for (int i = 0; i < row.length; i++) row[i] = b.readVarInt() - 10_000;
            return row;
        }

        public static final StreamCodec<RegistryFriendlyByteBuf, Stats> CODEC = StreamCodec.of(
                (b, v) -> {
                    writeRow(b, v.values);
                    writeRow(b, v.gear);
                },
                b -> new Stats(readRow(b), readRow(b)));

        @Override
        public Type<Stats> type() {
            return TYPE;
        }
    }

    /** Potion belt contents and the two selected slots. */
    public record Belt(java.util.List<net.minecraft.world.item.ItemStack> items, int first, int second)
            implements CustomPacketPayload {
        public static final Type<Belt> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "belt"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Belt> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.items.size());
                    for (var stack : v.items) {
                        // OPTIONAL_STREAM_CODEC accepts empty stacks, so an empty slot keeps its
                        // place and later slots keep their indices.
                        net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(b, stack);
                    }
                    b.writeVarInt(v.first);
                    b.writeVarInt(v.second);
                },
                b -> {
                    int count = b.readVarInt();
                    // At most 6 stacks are accepted. The two selected slots are then clamped to
                    // 0..5, so a received 9 becomes 5 and -2 becomes 0, regardless of how many
                    // stacks arrived.
                    if (count < 0 || count > 6) throw new IllegalArgumentException("Belt too large");
                    var items = new java.util.ArrayList<net.minecraft.world.item.ItemStack>();
                    for (int i = 0; i < count; i++) {
                        items.add(net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(b));
                    }
                    return new Belt(items, Math.clamp(b.readVarInt(), 0, 5),
                            Math.clamp(b.readVarInt(), 0, 5));
                });

        @Override
        public Type<Belt> type() {
            return TYPE;
        }
    }

    /** Client request for a belt button: drink, or assign a slot. */
    public record BeltAction(int button, int slot) implements CustomPacketPayload {
        public static final Type<BeltAction> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "belt_action"));
        /**
         * Decoding subtracts the one again, so a slot of -1, which the server treats as drink,
         * travels as 0 and a slot of 2 travels as 3.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BeltAction> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.button);
                    b.writeVarInt(v.slot + 1); // shifted by one so -1 is sent as 0
                },
                b -> new BeltAction(b.readVarInt(), b.readVarInt() - 1));

        @Override
        public Type<BeltAction> type() {
            return TYPE;
        }
    }

    /** Known scrolls, or a flag that all of them are known. */
    public record Scrolls(boolean all, java.util.List<String> known) implements CustomPacketPayload {
        public static final Type<Scrolls> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "scrolls"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Scrolls> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeBoolean(v.all);
                    b.writeVarInt(v.known.size());
                    for (var scroll : v.known) {
                        b.writeUtf(scroll, 256);
                    }
                },
                b -> {
                    boolean all = b.readBoolean();
                    int size = b.readVarInt();
                    // Counts outside 0..1542 are rejected before any name is read, and each name
                    // is capped at 256 characters on both sides.
                    if (size < 0 || size > 1542) {
                        throw new IllegalArgumentException("Too many scrolls");
                    }
                    var known = new java.util.ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        known.add(b.readUtf(256));
                    }
                    return new Scrolls(all, known);
                });

        @Override
        public Type<Scrolls> type() {
            return TYPE;
        }
    }

    /** Sets one stat; a negative index resets all stats. */
    public record SetStat(int index, int value) implements CustomPacketPayload {
        public static final Type<SetStat> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "set_stat"));
        /**
         * composite writes index then value as VarInts and rebuilds the record through its
         * canonical constructor; a negative index such as -1 costs five bytes on the wire.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetStat> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SetStat::index, ByteBufCodecs.VAR_INT, SetStat::value, SetStat::new);

        @Override
        public Type<SetStat> type() {
            return TYPE;
        }
    }

    /** Stores the client's edited shape grid on the server. */
    public record SetShapeGrid(long low, long high) implements CustomPacketPayload {
        public static final Type<SetShapeGrid> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "set_shape_grid"));
        /**
         * Same two-long layout as ShapeGrid but server-bound; the raw bits go with the sender to
         * ShapePattern.store.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SetShapeGrid> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    buffer.writeLong(value.low);
                    buffer.writeLong(value.high);
                },
                buffer -> new SetShapeGrid(buffer.readLong(), buffer.readLong()));

        @Override
        public Type<SetShapeGrid> type() {
            return TYPE;
        }
    }

    /** The player's shape pattern, sent to the client. */
    public record ShapeGrid(long low, long high) implements CustomPacketPayload {
        public static final Type<ShapeGrid> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "shape_grid"));
        /**
         * The client passes both longs through ShapePattern.sanitize before keeping them, so the
         * stored pattern is not necessarily the raw values received.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShapeGrid> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    buffer.writeLong(value.low);
                    buffer.writeLong(value.high);
                },
                buffer -> new ShapeGrid(buffer.readLong(), buffer.readLong()));

        @Override
        public Type<ShapeGrid> type() {
            return TYPE;
        }
    }

    /** Asks the server to quick-fill a formula. */
    public record QuickFill(int formula) implements CustomPacketPayload {
        public static final Type<QuickFill> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "quick_fill"));
        /**
         * Only the formula number travels; the handler forwards it with the sending player to
         * CastingServer.quickFill.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, QuickFill> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, QuickFill::formula, QuickFill::new);

        @Override
        public Type<QuickFill> type() {
            return TYPE;
        }
    }

    /** The queued formula and how far it has progressed. */
    public record QueueState(int formula, int elapsed) implements CustomPacketPayload {
        public static final Type<QueueState> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("magicka", "queue"));
        /**
         * The client handler replaces clientQueue with the whole record, and clearClient installs
         * QueueState(0, 0) as the empty queue.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, QueueState> CODEC = StreamCodec.of(
                (b, v) -> {
                    b.writeVarInt(v.formula);
                    b.writeVarInt(v.elapsed);
                },
                b -> new QueueState(b.readVarInt(), b.readVarInt()));

        @Override
        public Type<QueueState> type() {
            return TYPE;
        }
    }

    /**
     * Maps entity id to shape name for the local client; the Shape handler adds or removes entries
     * and clearClient empties it.
     */
    public static final java.util.Map<Integer, String> clientShapes = new java.util.HashMap<>();
    /** Entity id -> status bitmask, for the local client. */
    public static final java.util.Map<Integer, Integer> clientStatuses = new java.util.HashMap<>();
    /**
     * Lock bitmask from the last Locks packet, paired with clientLocksUntil, which is a
     * System.currentTimeMillis deadline rather than a tick count.
     */
    public static int clientLocks;
    public static long clientLocksUntil;
    /**
     * Latest construction progress, or null before the first Construction packet and after
     * clearClient.
     */
    public static Construction clientConstruction;
    /**
     * Replaced wholesale by the Stats handler with a fresh array of the defaults' length rather
     * than changed in place.
     */
    public static int[] clientStats = MagicStats.defaults();
    public static int[] clientGear = new int[MagicStats.COUNT];
    public static QueueState clientQueue = new QueueState(0, 0);
    /** Receives a cast's visuals; replaced by the client. */
    public static java.util.function.Consumer<Visual> visualReceiver = v -> {};
    public static long[] clientPattern = ShapePattern.defaults();
    /**
     * Collects catalogue entries across Catalog chunks; being private, it is changed only by the
     * Catalog handler and clearClient.
     */
    private static final List<String> catalogBuffer = new ArrayList<>();
    public static State clientState = new State(false, 0, 0, 0, 0, 0, false, false);

    /**
     * Every type is registered under the PROTOCOL version, and its direction decides which side
     * decodes and handles it.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar(PROTOCOL);
        registrar.playToClient(Visual.TYPE, Visual.CODEC,
                (packet, context) -> visualReceiver.accept(packet));
        registrar.playToServer(QuickFill.TYPE, QuickFill.CODEC, (packet, context) -> {
            // The instanceof pattern both casts and skips any context whose player is not a
            // ServerPlayer, so the server code below is never called with a null player.
            if (context.player() instanceof ServerPlayer player) {
                CastingServer.quickFill(player, packet.formula);
            }
        });
        registrar.playToClient(Locks.TYPE, Locks.CODEC, (packet, context) -> {
            clientLocks = packet.mask;
            // A game tick is 50 ms, so 40 ticks put the deadline 2000 ms ahead; the 50L makes the
            // product a long, so a large tick count cannot overflow int.
            clientLocksUntil = System.currentTimeMillis() + packet.ticks * 50L;
        });
        registrar.playToClient(QueueState.TYPE, QueueState.CODEC, (packet, context) -> clientQueue = packet);
        registrar.playToServer(Input.TYPE, Input.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                CastingServer.input(player, packet.action);
            }
        });
        registrar.playToClient(State.TYPE, State.CODEC, (packet, context) -> clientState = packet);
        registrar.playToClient(Construction.TYPE, Construction.CODEC,
                (packet, context) -> clientConstruction = packet);
        registrar.playToClient(Stats.TYPE, Stats.CODEC, (packet, context) -> {
            var values = MagicStats.defaults();
            // Copies into an array of the defaults' length: a packet with fewer values leaves the
            // rest at their defaults and extra values are dropped, so clientStats keeps the
            // defaults' length.
            System.arraycopy(packet.values, 0, values, 0, Math.min(values.length, packet.values.length));
            clientStats = values;
            var gear = new int[MagicStats.COUNT];
            // Gear follows the same rule against MagicStats.COUNT, with missing entries left at
            // zero.
            System.arraycopy(packet.gear, 0, gear, 0, Math.min(gear.length, packet.gear.length));
            clientGear = gear;
        });
        registrar.playToClient(Belt.TYPE, Belt.CODEC, (packet, context) ->
                PotionBelt.acceptClient(packet.items, packet.first, packet.second));
        registrar.playToServer(BeltAction.TYPE, BeltAction.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                // a negative slot means drink from this button
                if (packet.slot < 0) {
                    PotionBelt.drink(player, packet.button);
                } else {
                    // A slot of 0 or more assigns that belt slot to the pressed button.
                    PotionBelt.select(player, packet.button, packet.slot);
                }
            }
        });
        registrar.playToClient(Scrolls.TYPE, Scrolls.CODEC,
                (packet, context) -> SpellScrolls.acceptClient(packet.all, packet.known));
        registrar.playToClient(ShapeGrid.TYPE, ShapeGrid.CODEC,
                (packet, context) -> clientPattern = ShapePattern.sanitize(packet.low, packet.high));
        registrar.playToServer(SetShapeGrid.TYPE, SetShapeGrid.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                ShapePattern.store(player, packet.low, packet.high);
            }
        });
        registrar.playToServer(SetStat.TYPE, SetStat.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                // Any negative index, not only -1, resets every stat instead of setting one.
                if (packet.index < 0) {
                    MagicStats.reset(player);
                } else {
                    MagicStats.set(player, packet.index, packet.value);
                }
            }
        });
        registrar.playToClient(Shape.TYPE, Shape.CODEC, (packet, context) -> {
            // An empty shape removes the entity's entry, so this handler never stores an empty
            // name.
            if (packet.shape.isEmpty()) {
                clientShapes.remove(packet.entity);
            } else {
                clientShapes.put(packet.entity, packet.shape);
            }
        });
        registrar.playToClient(Statuses.TYPE, Statuses.CODEC, (packet, context) -> {
            // Mask 0 removes the entry, so absence from the map means the entity has no statuses.
            if (packet.mask == 0) {
                clientStatuses.remove(packet.entity);
            } else {
                clientStatuses.put(packet.entity, packet.mask);
            }
        });
        registrar.playToClient(Catalog.TYPE, Catalog.CODEC, (packet, context) -> {
            // A reset chunk discards entries left from an earlier unfinished sequence before its
            // own entries are added.
            if (packet.reset) {
                catalogBuffer.clear();
            }
            catalogBuffer.addAll(packet.entries);
            // The total across chunks is checked after adding, so a sequence that grows past 1542
            // entries throws from this handler.
            if (catalogBuffer.size() > 1542) {
                throw new IllegalArgumentException("Catalog too large");
            }
            if (packet.last) {
                // Only the last chunk hands the accumulated list to RecipeRegistry; the buffer is
                // then cleared so the next sequence starts empty even without a reset flag.
                RecipeRegistry.acceptClient(catalogBuffer);
                catalogBuffer.clear();
            }
        });
    }

    /**
     * Private so the class is used only through its static members.
     */
    private MagicNetwork() {
    }
}

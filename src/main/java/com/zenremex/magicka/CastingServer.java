/*
 * Runs each player's spellcasting on the server: key actions and quick-fill requests build an
 * element board in a per-player session, a cast commits it, and the player tick hook advances the
 * windup, fires the spell and runs any channel, construction or epic phase. All state lives in
 * SESSIONS, keyed by player UUID, and state changes go to the owning client through sync, which
 * sends a snapshot of the session. A cast flows from input, which commits it, to tick, which
 * handles the windup, the firing and the countdown; finishChannel or reset end it early. Login and
 * respawn reset a session, logout drops it and server stop clears them all.
 */
package com.zenremex.magicka;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CastingServer {

    /**
     * Action 9 picks PRIMARY and action 10 picks SELF, since input indexes values() with action -
     * 9.
     */
    public enum Intent { PRIMARY, SELF }

    /**
     * Mutable per-player casting state, created lazily by input or quickFill; reset replaces it
     * with a fresh one that keeps only the instant flag.
     */
    static final class Session {
        boolean enabled;
        Formula formula = new Formula();
        Intent intent = Intent.PRIMARY;
        // committed cast
        int remaining, total, elapsed, attempts, placed;
        /**
         * Starts at -1 so the first input always restarts the counter; it holds the game time that
         * inputsThisTick belongs to.
         */
        long inputTick = -1;  // input rate limit, per tick
        int inputsThisTick;
        /**
         * The level where the cast or queue began; tick resets the session if the player is in
         * another level.
         */
        ServerLevel level;
        /**
         * The committed spell, null when idle or once a cast completes; snapshot and casting read
         * it.
         */
        SpellDefinition recipe;
        /**
         * Ticks from commit until the spell fires, at least 1 except for an instant channeled
         * cast, where it is 0.
         */
        int windup;
        // quick-fill queue and the last cast formula
        Formula queued, last;
        /**
         * Game time of the last commit; prepared offers last only within 100 ticks of it.
         */
        long lastCast = -1000;
        /**
         * queueTicks counts ticks since the quick-fill began; queueIndex is the next element of
         * queued to add.
         */
        int queueTicks, queueIndex;
        /**
         * Advances only while the player has SECOND_TONGUE and an element lands, and restarts only
         * when the session is replaced.
         */
        int tongue;  // second tongue element counter
        /**
         * Starts at -100 so the first quickFill passes its 5-tick spacing check.
         */
        long lastQueue = -100;
        // channel
        long channelStart;
        /**
         * The only field reset carries over to the new session.
         */
        boolean instant;  // instant-cast mode
        /**
         * True from channel start until finishChannel; in tick it switches from windup handling to
         * channel handling.
         */
        boolean channeling;
        // secret spell
        boolean secret;
        // incantation runes, in keypress order
        final StringBuilder typed = new StringBuilder();
        // construction identity
        UUID construction;
        BlockPos root;
        // epic channel, anchored at cast start
        Vec3 anchor;
        /**
         * finishChannel and reset stop this epic by clearing its live flag.
         */
        EpicMagic.Channel epic;

        /**
         * A cast runs only while remaining is positive, so an instant cast or a denied epic, which
         * leave it at 0, keep the session idle.
         */
        boolean committed() { return remaining > 0; }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    public static final int QUEUE_TICKS_PER_ELEMENT = 4; // element every 0.2s
    /**
     * Horizontal radius in blocks the caster may drift from the epic anchor.
     */
    static final double EPIC_DRIFT = 0.45;

    // actions: 0-6 elements, 7 arm/disarm, 8 clear, 9-10 cast (primary, self),
    // 11 instant toggle, 12 end channel, 13 death element, 14 gear menu
    public static void input(ServerPlayer player, int action) {
        // Out-of-range actions and input from dead or spectating players are dropped before any
        // session exists.
        if (action < 0 || action > 14 || !player.isAlive() || player.isSpectator()) return;
        // polymorphed players keep only the toggles and the channel end
        if (action != 7 && action != 11 && action != 12 && PolymorphManager.polymorphed(player)) return;
        // The gear menu needs no session, so it opens before the session lookup and the rate
        // limit.
        if (action == 14) { MagicGear.open(player); return; }

        Session s = SESSIONS.computeIfAbsent(player.getUUID(), k -> new Session());
        long now = player.level().getGameTime();
        // The counter restarts when the game tick changes, so at most 12 actions are handled per
        // tick; the 13th and later ones in that tick are dropped.
        if (s.inputTick != now) { s.inputTick = now; s.inputsThisTick = 0; }
        if (++s.inputsThisTick > 12) return;

        if (action == 12) { // end the channel
            // Only a plain channel ends by hand; epics and construction channels run until their
            // countdown ends or they break.
            if (s.channeling && s.epic == null && !s.recipe.shape().construction()) finishChannel(player, s);
            return;
        }
        // During a committed cast all other actions, arm and clear included, are ignored.
        if (s.committed()) return;
        if (s.queued != null) { // manual input interrupts a quick-fill
            s.queued = null;
            // QueueState(0, 0) tells the client no quick-fill is pending.
            PacketDistributor.sendToPlayer(player, new MagicNetwork.QueueState(0, 0)); }

        if (action == 7) {           // arm/disarm
            s.enabled = !s.enabled;
        } else if (action == 11) {    // instant-cast mode
            s.instant = !s.instant;
        } else if (s.enabled) {
            if (action < 7 || action == 13) {
                // element keys; 13 is death
                int element = action == 13 ? Element.DEATH.ordinal() : action;
                // The state is resent so the client view matches the unchanged board.
                if (ElementLocks.locked(player, Element.values()[element])) { ElementLocks.reject(player, Element.values()[element]); sync(player, s); return; }
                // A new board restarts the rune record, so the incantation check sees only runes
                // typed for this formula.
                if (s.formula.empty()) s.typed.setLength(0);
                int before = s.formula.size();
                s.formula.add(Element.values()[element]);
                // A rune is recorded only when add actually grew the formula, keeping typed in
                // step with the board.
                if (s.formula.size() > before) {
                    // Runes are the element index plus one: element 0 is recorded as 1, element 3
                    // as 4.
                    s.typed.append(element + 1);
                    // The counter runs 1, 2, 3, 4, so every fourth element that lands is added
                    // twice, with its rune echoed only if the second add also grew the board.
                    if (MagicGear.has(player, MagicGear.Trait.SECOND_TONGUE) && ++s.tongue % 4 == 0) {
                        int echoed = s.formula.size();
                        s.formula.add(Element.values()[element]);
                        if (s.formula.size() > echoed) s.typed.append(element + 1);
                    }
                }
            } else if (action == 8) {   // clear
                s.formula.clear();
            } else if (!s.formula.empty()) {
                s.intent = Intent.values()[action - 9];
                // A copy rebuilt from the packed form, so clearing the board later leaves last
                // intact for prepared.
                s.last = Formula.unpack(s.formula.packed());
                s.lastCast = now; s.level = player.level(); s.elapsed = 0; s.attempts = 0;
                s.placed = 0; s.root = null; s.construction = UUID.randomUUID();
                s.recipe = MagicStats.resolve(player, s.formula.key());
                // A spell with a non-empty incantation needs typed runes equal to it; otherwise
                // fizzle swaps in a weaker spell.
                if (!s.recipe.incantation().equals(s.typed.toString()) && !s.recipe.incantation().isEmpty())
                    s.recipe = fizzle(player, s);
                // castTicks 20 with CAST_SCALE 0.5 gives 10; castTicks 1 at 0.1 rounds to 0 and is
                // raised to 1.
                s.windup = Math.max(1, (int)Math.round(s.recipe.castTicks() * MagicConfig.CAST_SCALE.get()));
                boolean construction = (s.intent == Intent.PRIMARY && s.recipe.shape().construction())
                        || (s.intent == Intent.SELF && s.recipe.selfMode().equals("construct"));
                // A construction keeps the cast open for its build phase: windup 10, budget 8 and
                // interval 5 give total 50.
                s.total = s.windup + (construction ? s.recipe.budget() * s.recipe.interval() : 0);
                // A secret needs a primary cast with one rune character per element that
                // SecretSpell matches; it drops any construction phase.
                s.secret = s.intent == Intent.PRIMARY && s.typed.length() == s.formula.size()
                        && SecretSpell.INSTANCE.matches(s.typed.toString());
                if (s.secret) s.total = s.windup;
                // an epic anchors the caster where the cast began
                boolean epic = !s.secret && s.intent == Intent.PRIMARY && s.recipe.epic();
                // tick breaks the cast if the caster drifts from this anchor, during windup and
                // channel alike.
                s.anchor = epic ? player.position() : null;
                // A normal cast takes none of these branches: remaining becomes total and tick
                // fires it when elapsed reaches windup.
                if (s.secret && s.instant) {            // instant secret spell fires at once
                    SecretSpell.INSTANCE.cast(player);
                    s.formula.clear(); s.recipe = null; s.total = 0;
                } else if (epic && EpicMagic.cramped(player)) {   // not enough room for an epic
                    deny(player); s.formula.clear(); s.recipe = null; s.total = 0; s.anchor = null;
                } else if (epic) {                       // an epic winds up, then starts its channel
                    // startEpic sets the epic's own duration later, so only the windup counts
                    // here.
                    s.total = s.windup;
                } else if (s.instant && s.intent == Intent.PRIMARY && s.recipe.channeled()) {  // instant channeled spell: channel from now
                    s.windup = 0; s.channeling = true; s.channelStart = now;
                    // Without construction the channel lasts CHANNEL_TICKS times one more than the
                    // recipe's element count: 20 and 3 elements give 80 ticks.
                    s.total = construction
                            ? s.recipe.budget() * s.recipe.interval()
                            : MagicConfig.CHANNEL_TICKS.get() * (1 + s.recipe.formula().size());
                    SpellRuntime.cast(player, s.recipe, false);
                    MagicGear.cast(player, s.recipe, false);
                } else if (s.instant) {                  // instant: cast at once
                    SpellRuntime.cast(player, s.recipe, s.intent == Intent.SELF, true);
                    MagicGear.cast(player, s.recipe, s.intent == Intent.SELF);
                    s.formula.clear(); s.recipe = null; s.total = 0;
                }
                // A positive remaining marks the session committed for the next tick.
                s.remaining = s.total;
            }
        }
        sync(player, s);
    }

    /**
     * Resolves the board minus its last element for this player and names that spell in the
     * overlay; input then commits the weaker spell. A one-element board resolves the key of an
     * empty formula.
     */
    private static SpellDefinition fizzle(ServerPlayer player, Session s) {
        // wrong incantation: drop the last element and resolve the weaker spell
        Formula lesser = new Formula();
        List<Element> elements = s.formula.elements();
        for (int i = 0; i < elements.size() - 1; i++) lesser.add(elements.get(i));
        SpellDefinition weaker = MagicStats.resolve(player, lesser.key());
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.8F, 0.7F);
        player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                "hud.magicka.incantation_broken", weaker.displayName()));
        return weaker;
    }

    // the formula as it must be spoken when the spell has an incantation
    public static Formula spoken(Formula preset) {
        // Resolves through RecipeRegistry, not per-player stats; quickFill queues this order so
        // its runes pass the incantation check in input.
        SpellDefinition recipe = RecipeRegistry.resolve(preset.key());
        return recipe.incantation().isEmpty() ? preset : recipe.spokenFormula();
    }

    // chain casts pulse half as often
    static int pulseTicks(SpellDefinition recipe) { return recipe.shape() == SpellShape.CHAIN ? 10 : 5; }

    /**
     * Shared exit for ended, broken and denied channels: stops construction work tied to this
     * channel start, stops any epic, empties the board and resends state.
     */
    private static void finishChannel(ServerPlayer player, Session s) {
        MagicConstructionManager.stop(player, s.channelStart);
        if (s.epic != null) s.epic.live = false;
        s.epic = null; s.anchor = null; s.channeling = false; s.remaining = 0;
        s.total = 0; s.formula.clear(); s.recipe = null;
        sync(player, s);
    }

    /**
     * Only x and z count, so rising or falling keeps the epic; dx 0.3 and dz 0.35 give 0.2125,
     * above 0.45 squared (0.2025), so that caster has moved.
     */
    private static boolean moved(ServerPlayer player, Session s) {
        double dx = player.getX() - s.anchor.x, dz = player.getZ() - s.anchor.z;
        return dx * dx + dz * dz > EPIC_DRIFT * EPIC_DRIFT;
    }

    private static void breakEpic(ServerPlayer player, Session s) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 1.0F, 0.5F);
        player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("hud.magicka.channel_broken"));
        finishChannel(player, s);
    }

    /**
     * Feedback only; callers clear the session fields themselves.
     */
    private static void deny(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 1.0F, 0.5F);
        player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("hud.magicka.epic_cramped"));
    }

    /**
     * Runs when an epic's windup ends and checks for room again before the channel starts.
     */
    private static void startEpic(ServerPlayer player, Session s) {
        if (EpicMagic.cramped(player)) {
            deny(player);
            // Zeroing remaining ends the commit, so tick goes back to idle handling.
            s.anchor = null; s.total = 0; s.remaining = 0; s.formula.clear(); s.recipe = null;
            return;
        }
        s.channeling = true;
        s.channelStart = player.level().getGameTime();
        s.elapsed = 0;
        // elapsed restarts so the duration counts from here; duration_ticks defaults to 240 and is
        // clamped to 20..1200, so 5 becomes 20 and 5000 becomes 1200.
        s.total = s.remaining = Math.clamp((int) s.recipe.number("duration_ticks", 240.0), 20, 1200);
        s.epic = EpicMagic.start(player, s.recipe);
        MagicGear.cast(player, s.recipe, false);
    }

    // queue a stored formula to be filled in element by element
    public static void quickFill(ServerPlayer player, int packed) {
        // Refused for invalid packed values, during a cast, or within 5 ticks of the previous
        // request.
        if (!player.isAlive() || player.isSpectator() || !GrimoireState.valid(packed)) return;
        Session s = SESSIONS.computeIfAbsent(player.getUUID(), k -> new Session());
        long now = player.level().getGameTime();
        if (s.committed() || now - s.lastQueue < 5) return;
        s.lastQueue = now;
        // The board and rune record are emptied so the queue rebuilds them in spoken order;
        // casting is also armed.
        s.queued = spoken(Formula.unpack(packed));
        s.queueTicks = 0;
        s.queueIndex = 0;
        s.level = player.level();
        s.formula.clear();
        s.typed.setLength(0);
        s.enabled = true;
        sync(player, s);
        PacketDistributor.sendToPlayer(player, new MagicNetwork.QueueState(s.queued.packed(), 0));
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        // Each branch returns, so a tick does only one of quick-fill, idle preview or
        // committed-cast work.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) return;

        if (s.queued != null) {
            if (!player.isAlive() || player.isSpectator() || player.level() != s.level) { reset(player); return; }
            s.queueTicks++;
            // Element i lands once queueTicks reaches 4 × (i + 1), the first on tick 4 and the
            // second on tick 8; the loop adds any owed elements.
            int target = s.queueTicks / QUEUE_TICKS_PER_ELEMENT;
            while (s.queueIndex < target && s.queueIndex < s.queued.size()) {
                Element element = s.queued.elements().get(s.queueIndex++);
                if (ElementLocks.locked(player, element)) {   // a locked element aborts the queue
                    ElementLocks.reject(player, element);
                    // Aborting clears the partial board and runes and tells the client the queue
                    // is gone.
                    s.queued = null; s.formula.clear(); s.typed.setLength(0);
                    sync(player, s);
                    PacketDistributor.sendToPlayer(player, new MagicNetwork.QueueState(0, 0));
                    return;
                }
                s.formula.add(element);
                s.typed.append(element.ordinal() + 1);
                // Pitch uses the already incremented index: 1.0 for the first element, 1.15 for
                // the second.
                player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.35F, 0.85F + s.queueIndex * 0.15F);
            }
            // The packed value is read before queued is nulled, so the client gets it while
            // elements remain and 0 once done.
            int queued = s.queued.packed();
            if (s.queueIndex >= s.queued.size()) s.queued = null;
            sync(player, s);
            PacketDistributor.sendToPlayer(player,
                    new MagicNetwork.QueueState(s.queued == null ? 0 : queued, s.queueTicks));
            return;
        }

        if (!s.committed()) {
            // idle preview: faint particles in front of the caster
            if (s.enabled && !s.formula.empty() && player.tickCount % 12 == 0) {
                SpellRuntime.particles(player, RecipeRegistry.resolve(s.formula.key()),
                        player.getEyePosition().add(player.getLookAngle().scale(0.6)), 2, 0.1);
            }
            return;
        }
        if (!player.isAlive() || player.isSpectator() || player.level() != s.level) { reset(player); return; }
        s.elapsed++;
        s.remaining--;
        // Drift is checked every tick while an anchor exists, covering the epic windup and its
        // channel.
        if (s.anchor != null && moved(player, s)) { breakEpic(player, s); return; }
        if (s.channeling) {
            if (s.remaining <= 0) { finishChannel(player, s); return; }
            // Only plain channels pulse here, whenever elapsed is a multiple of 5, or 10 for
            // chains.
            if (s.epic == null && !s.recipe.shape().construction()
                    && s.elapsed % pulseTicks(s.recipe) == 0) SpellRuntime.pulse(player, s.recipe);
            sync(player, s);
            return;
        }
        if (s.elapsed < s.windup && s.elapsed % 3 == 0) {
            SpellRuntime.particles(player, s.recipe, player.getEyePosition().add(player.getLookAngle().scale(0.6)), 3, 0.15);
        }
        // An epic starts its channel here instead of casting; startEpic resets elapsed and the
        // countdown.
        if (s.elapsed == s.windup && s.anchor != null) { startEpic(player, s); sync(player, s); return; }
        // A normal cast fires once, on the tick elapsed equals windup; a construction keeps
        // counting down afterwards.
        if (s.elapsed == s.windup) {
            if (s.secret) SecretSpell.INSTANCE.cast(player);
            else {
                SpellRuntime.cast(player, s.recipe, s.intent == Intent.SELF);
                MagicGear.cast(player, s.recipe, s.intent == Intent.SELF);
            }
        }
        if (s.remaining == 0) { s.formula.clear(); s.recipe = null; s.attempts = 0; } // cast done: clear the board
        sync(player, s);
    }

    static BlockHitResult aim(ServerPlayer player) {
        return SpellAim.hit(player);
    }

    static boolean hit(BlockHitResult hit) {
        // True only for a block hit; a miss gives false.
        return hit.getType() == HitResult.Type.BLOCK;
    }

    private static void sync(ServerPlayer player, Session s) {
        PacketDistributor.sendToPlayer(player, snapshot(player, s));
    }

    static MagicNetwork.State snapshot(ServerPlayer player) {
        // A player without a session gets a blank session's state, which is not stored.
        return snapshot(player, SESSIONS.getOrDefault(player.getUUID(), new Session()));
    }

    private static MagicNetwork.State snapshot(ServerPlayer player, Session s) {
        // Remaining construction budget: the committed recipe's budget, or the board's own, minus
        // attempts and never below 0; 0 when the board is not a construction.
        int budget = s.formula.construction()
                ? Math.max(0, (s.recipe != null ? s.recipe : MagicStats.resolve(player, s.formula.key()))
                .budget() - s.attempts) : 0;
        return new MagicNetwork.State(s.enabled, s.formula.packed(),
                s.remaining, s.total, s.intent.ordinal(), budget, s.instant, s.channeling);
    }

    // the live board, else the last cast formula from the past 100 ticks
    public static Formula prepared(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) return new Formula();
        // Both branches return rebuilt copies, so changes by callers do not reach the session.
        if (!s.formula.empty()) return Formula.unpack(s.formula.packed());
        return s.last != null && player.level().getGameTime() - s.lastCast < 100
                ? Formula.unpack(s.last.packed()) : new Formula();
    }

    // a locked element on the board, or a pending queue, clears the board
    static void dissolveLocked(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        // Nothing changes during a committed cast.
        if (s == null || s.committed()) return;
        // The bitwise AND is nonzero when a board element is among the player's active locks.
        if ((ElementLocks.mask(s.formula) & ElementLocks.active(player)) != 0 || s.queued != null) {
            s.formula.clear(); s.typed.setLength(0);
            if (s.queued != null) {
                s.queued = null;
                PacketDistributor.sendToPlayer(player, new MagicNetwork.QueueState(0, 0));
            }
            sync(player, s);
        }
    }

    // clears the board when no cast is running
    static void clearFormula(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        // remaining == 0 means no cast is committed; unlike dissolveLocked, the rune record is
        // left as it is.
        if (s != null && s.remaining == 0 && !s.formula.empty()) { s.formula.clear(); sync(player, s); }
    }

    static SpellDefinition casting(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        return s == null ? null : s.recipe;
    }

    static void construction(ServerPlayer player, int attempts) {
        Session s = SESSIONS.get(player.getUUID());
        // snapshot subtracts these attempts from the construction budget.
        if (s != null) s.attempts = attempts;
    }

    /**
     * Drops the session, stops a live epic and clears element locks; only the instant preference
     * survives, in a new session. The client gets a disarmed, empty state and an empty queue.
     */
    private static void reset(ServerPlayer player) {
        Session old = SESSIONS.remove(player.getUUID());
        if (old != null && old.epic != null) old.epic.live = false;
        ElementLocks.clear(player);
        boolean instant = old != null && old.instant;
        if (instant) { Session fresh = new Session(); fresh.instant = true; SESSIONS.put(player.getUUID(), fresh); }
        PacketDistributor.sendToPlayer(player, new MagicNetwork.State(false, 0, 0, 0, 0, 0, instant, false));
        PacketDistributor.sendToPlayer(player, new MagicNetwork.QueueState(0, 0));
    }

    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) reset(p);
    }

    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only removes the entry; nothing is sent.
        SESSIONS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) reset(p);
    }

    @SubscribeEvent public void stop(ServerStoppedEvent event) {
        // Clears every session along with world magic and element lock state.
        SESSIONS.clear();
        WorldMagic.reset();
        ElementLocks.reset();
    }
}

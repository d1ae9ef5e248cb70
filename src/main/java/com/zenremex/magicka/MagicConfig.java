/*
 * Declares the mod's tunable options on one shared ModConfigSpec builder. It exposes the built
 * SPEC and typed value handles that other code reads with get(). The options cover temporary
 * construction blocks and their lifetimes, casting and channel timing, damage scaling, caps on
 * spells and minions, and world toggles. permanent() combines two of those toggles with fixed
 * per-material rules.
 */
package com.zenremex.magicka;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MagicConfig {
    /**
     * Each define call below appends its entry to this builder, so every option must be declared
     * before SPEC is built.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue CONSTRUCTION = B.define("constructiveMagic", true);
    public static final ModConfigSpec.BooleanValue LIFETIME = B.define("magicBlockLifetime", true);
    public static final ModConfigSpec.BooleanValue PERMANENT_EARTH = B.define("permanentEarthBlocks", true);
    public static final ModConfigSpec.BooleanValue PERMANENT_ROOTS = B.define("permanentRootBlocks", true);
    /**
     * The spec keeps ranged ints within their bounds; lifetimes run from 20 to 72000 ticks, so the
     * default 1200 is one minute at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue EARTH_LIFE = B.defineInRange("earthLifetimeTicks", 1200, 20, 72000);
    public static final ModConfigSpec.IntValue ICE_LIFE = B.defineInRange("iceLifetimeTicks", 600, 20, 72000);
    public static final ModConfigSpec.IntValue ROOT_LIFE = B.defineInRange("rootLifetimeTicks", 900, 20, 72000);
    public static final ModConfigSpec.IntValue ARCANE_LIFE = B.defineInRange("arcaneLifetimeTicks", 400, 20, 72000);
    public static final ModConfigSpec.IntValue MAX_BLOCKS = B.defineInRange("maxConstructionBlocks", 16, 1, 64);

    public static final ModConfigSpec.DoubleValue CAST_SCALE = B.defineInRange("castTimeMultiplier", 1.0, 0.25, 4.0);
    public static final ModConfigSpec.IntValue CHANNEL_TICKS = B.defineInRange("channelMaxTicksPerElement", 20, 5, 200);
    public static final ModConfigSpec.DoubleValue PLAYER_DAMAGE = B.defineInRange("playerMagicDamageMultiplier", 0.5, 0.0, 2.0);
    public static final ModConfigSpec.IntValue MAX_RUNTIME = B.defineInRange("maxActiveSpellsPerPlayer", 32, 4, 128);
    public static final ModConfigSpec.IntValue REVIVE_TICKS = B.defineInRange("revivalWindowTicks", 600, 40, 6000);
    public static final ModConfigSpec.IntValue MAX_MINIONS = B.defineInRange("maxUndeadMinionsPerPlayer", 24, 1, 64);
    public static final ModConfigSpec.BooleanValue TERRAIN_DAMAGE = B.define("allowTerrainDamage", true);
    public static final ModConfigSpec.BooleanValue FRIENDLY_FIRE = B.define("friendlyFire", true);
    public static final ModConfigSpec.BooleanValue COLLAPSE = B.define("collapseWithRoot", true);
    public static final ModConfigSpec.BooleanValue SPECIAL_SPAWNS = B.define("specialEnemyNaturalSpawns", true);
    public static final ModConfigSpec.BooleanValue UNLOCK_ALL = B.define("unlockAllSpells", false);

    /**
     * Static fields initialize in textual order, so build() here sees every option above; moving
     * it higher would leave later options out of the spec.
     */
    public static final ModConfigSpec SPEC = B.build();

    /** True if blocks of this material get locked out of despawning. */
    public static boolean permanent(String material) {
        // Light and glowstone stay permanent regardless of config, earth and root follow their
        // toggles, and any other material, including unknown names, gives false.
        return switch (material) {
            case "earth" -> PERMANENT_EARTH.get();
            case "root" -> PERMANENT_ROOTS.get();
            case "light", "glowstone" -> true;
            default -> false;
        };
    }

    private MagicConfig() {
    }
}

// Stand-in for Minecraft's SoundEvents, written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;

/**
 * The vanilla sounds the mod plays, registered under their lower-case constant names
 * (minecraft:generic_explode and so on). Some are handed out as registry holders.
 */
public final class SoundEvents {
    private SoundEvents() {
    }

    /**
     * Each id here is the constant's own name in lower case under the minecraft namespace, so
     * ANVIL_LAND is minecraft:anvil_land. In Minecraft the ids are dotted paths such as
     * minecraft:block.anvil.land, so anything that looks these sounds up by the game's ids will
     * not find them in this stub.
     */
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GOLD = holder("armor_equip_gold");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent AZALEA_LEAVES_BREAK = register("azalea_leaves_break");
    public static final SoundEvent BAT_AMBIENT = register("bat_ambient");
    public static final SoundEvent BAT_DEATH = register("bat_death");
    public static final SoundEvent BAT_HURT = register("bat_hurt");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BEEHIVE_WORK = register("beehive_work");
    public static final SoundEvent BELL_BLOCK = register("bell_block");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BONE_MEAL_USE = register("bone_meal_use");
    public static final SoundEvent BUCKET_EMPTY = register("bucket_empty");
    public static final SoundEvent BUCKET_FILL = register("bucket_fill");
    public static final SoundEvent CHAIN_HIT = register("chain_hit");
    public static final SoundEvent CHAIN_PLACE = register("chain_place");
    public static final SoundEvent CHAIN_STEP = register("chain_step");
    public static final SoundEvent ELYTRA_FLYING = register("elytra_flying");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender_dragon_flap");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_WOLOLO = register("evoker_prepare_wololo");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIRE_AMBIENT = register("fire_ambient");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent FLINTANDSTEEL_USE = register("flintandsteel_use");
    public static final SoundEvent FROG_AMBIENT = register("frog_ambient");
    public static final SoundEvent FROG_DEATH = register("frog_death");
    public static final SoundEvent FROG_HURT = register("frog_hurt");
    public static final Holder.Reference<SoundEvent> GENERIC_DRINK = holder("generic_drink");
    public static final Holder.Reference<SoundEvent> GENERIC_EAT = holder("generic_eat");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GLASS_PLACE = register("glass_place");
    public static final SoundEvent GRAVEL_STEP = register("gravel_step");
    public static final SoundEvent HOGLIN_DEATH = register("hoglin_death");
    public static final SoundEvent HOGLIN_HURT = register("hoglin_hurt");
    public static final SoundEvent ILLUSIONER_CAST_SPELL = register("illusioner_cast_spell");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("illusioner_prepare_mirror");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("iron_golem_attack");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron_golem_repair");
    public static final SoundEvent IRON_GOLEM_STEP = register("iron_golem_step");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent MOOSHROOM_EAT = register("mooshroom_eat");
    public static final SoundEvent MOSS_BREAK = register("moss_break");
    public static final SoundEvent MOSS_HIT = register("moss_hit");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASEDRUM = holder("note_block_basedrum");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = holder("note_block_hat");
    public static final SoundEvent PARROT_AMBIENT = register("parrot_ambient");
    public static final SoundEvent PIGLIN_AMBIENT = register("piglin_ambient");
    public static final SoundEvent PIGLIN_DEATH = register("piglin_death");
    public static final SoundEvent PIGLIN_HURT = register("piglin_hurt");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_HURT_FREEZE = register("player_hurt_freeze");
    public static final SoundEvent PLAYER_SPLASH = register("player_splash");
    public static final SoundEvent POWDER_SNOW_STEP = register("powder_snow_step");
    public static final SoundEvent RAVAGER_AMBIENT = register("ravager_ambient");
    public static final SoundEvent RAVAGER_ATTACK = register("ravager_attack");
    public static final SoundEvent RAVAGER_DEATH = register("ravager_death");
    public static final SoundEvent RAVAGER_HURT = register("ravager_hurt");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RAVAGER_STEP = register("ravager_step");
    public static final Holder.Reference<SoundEvent> RESPAWN_ANCHOR_DEPLETE = holder("respawn_anchor_deplete");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted_dirt_break");
    public static final SoundEvent ROOTED_DIRT_HIT = register("rooted_dirt_hit");
    public static final SoundEvent ROOTED_DIRT_STEP = register("rooted_dirt_step");
    public static final SoundEvent SHEEP_AMBIENT = register("sheep_ambient");
    public static final Holder.Reference<SoundEvent> SHIELD_BLOCK = holder("shield_block");
    public static final Holder.Reference<SoundEvent> SHIELD_BREAK = holder("shield_break");
    public static final SoundEvent SNOW_GOLEM_SHOOT = register("snow_golem_shoot");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = holder("soul_escape");
    public static final SoundEvent SPIDER_AMBIENT = register("spider_ambient");
    public static final SoundEvent SPIDER_STEP = register("spider_step");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent STONE_HIT = register("stone_hit");
    public static final SoundEvent STONE_PLACE = register("stone_place");
    public static final SoundEvent TNT_PRIMED = register("tnt_primed");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_3 = holder("trident_riptide_3");
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = holder("trident_thunder");
    public static final SoundEvent TURTLE_DEATH = register("turtle_death");
    public static final SoundEvent TURTLE_EGG_CRACK = register("turtle_egg_crack");
    public static final SoundEvent TURTLE_HURT = register("turtle_hurt");
    public static final SoundEvent WARDEN_DIG = register("warden_dig");
    public static final SoundEvent WARDEN_EMERGE = register("warden_emerge");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WATER_AMBIENT = register("water_ambient");
    public static final SoundEvent WEATHER_RAIN = register("weather_rain");
    public static final SoundEvent WITCH_THROW = register("witch_throw");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SKELETON_AMBIENT = register("wither_skeleton_ambient");
    public static final SoundEvent WOOD_FALL = register("wood_fall");
    public static final SoundEvent ZOMBIE_VILLAGER_CURE = register("zombie_villager_cure");

    private static SoundEvent register(String name) {
        return holder(name).value();
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(ResourceKey.create(Registries.SOUND_EVENT, id), new SoundEvent(id));
    }
}

// Stand-in for Minecraft's DamageTypes, written from this mod's calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the damage types, and which damage-type tags each one belongs to. */
public final class DamageTypes {
    /** Tag path (minecraft namespace) to the damage types in that tag. */
    private static final Map<String, Set<String>> TAGS = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "bypasses_invulnerability", "bypasses_armor");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", "bypasses_invulnerability", "bypasses_armor");
    public static final ResourceKey<DamageType> FALL = key("fall", "is_fall", "bypasses_armor");
    public static final ResourceKey<DamageType> DROWN = key("drown", "is_drowning", "bypasses_armor");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "is_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "is_fire", "bypasses_armor");
    public static final ResourceKey<DamageType> LAVA = key("lava", "is_fire");
    public static final ResourceKey<DamageType> FREEZE = key("freeze", "is_freezing", "bypasses_armor");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", "is_lightning");
    public static final ResourceKey<DamageType> MAGIC = key("magic", "bypasses_armor");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "bypasses_armor");
    public static final ResourceKey<DamageType> WITHER = key("wither", "bypasses_armor");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "is_explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", "is_explosion");

    private DamageTypes() {
    }

    /**
     * Tag membership is only what the key calls list here, unlike Minecraft, where damage-type
     * tags come from data packs.
     */
    private static ResourceKey<DamageType> key(String path, String... tags) {
        for (String tag : tags) {
            TAGS.computeIfAbsent(tag, t -> new HashSet<>()).add(path);
        }
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    /** Whether the damage type named by path (minecraft namespace) is in the tag with the given id. */
    static boolean inTag(String typePath, Identifier tag) {
        // A tag outside the minecraft namespace never has members here, while Minecraft fills such
        // tags from data packs too.
        if (!"minecraft".equals(tag.getNamespace())) {
            return false;
        }
        Set<String> members = TAGS.get(tag.getPath());
        return members != null && members.contains(typePath);
    }
}

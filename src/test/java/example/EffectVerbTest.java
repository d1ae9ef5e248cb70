/*
 * Checks spell effects using SpellBench's at, zombie, wall and cast on the shared Host. Results
 * are read from entity health, statuses, nearby entities and the block names returned by block.
 * Each test stands the caster at its own x and z, so spawned mobs and changed blocks stay apart.
 * Some spells must first be learned from a scroll through learn before they can be cast. around
 * gathers entities of a class near the caster, leaving the caster out.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.MagicStatuses.Status;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellScrollItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class EffectVerbTest {
    private static final Host HOST = Host.boot();

    /**
     * Returns only the registry path, such as stone, air or light, so asserts compare plain names.
     */
    private static String block(int x, int y, int z) {
        return BuiltInRegistries.BLOCK.getKey(HOST.player.level().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath();
    }

    private static <T extends Entity> List<T> around(Class<T> type) {
        // inflate(12) widens the caster's box by 12 on every side; the caster itself is filtered
        // out.
        return HOST.player.level().getEntitiesOfClass(type, HOST.player.getBoundingBox().inflate(12), e -> e != HOST.player);
    }

    /** Reads a scroll of the spell as a player does: magic off, the scroll in hand, the use key. */
    private static void learn(String id) {
        // The toggle is pressed only while magic is enabled, so calling learn again never switches
        // it back on.
        if (MagicNetwork.clientState.enabled()) HOST.line("key.magicka.toggle");
        // The spell is looked up by id under the magicka namespace and put into a scroll in the
        // main hand.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, SpellScrollItem.of(RecipeRegistry.byId(Identifier.parse("magicka:" + id))));
        HOST.line("key.use");
    }

    @Test
    void damageFollowsTheElementAndTheTargetsState() {
        at(HOST, -19.5, -20);
        Zombie zombie = zombie(HOST, -19.5, -16);
        MagicStatuses.apply(zombie, Status.WET, 400, 1);
        cast(HOST, "directed", 20, "fire");
        float fire = zombie.getHealth();
        // Health goes back to 20 between casts, so each reading is the damage of a single cast.
        zombie.setHealth(20);
        cast(HOST, "directed", 20, "lightning");
        float lightning = zombie.getHealth();
        zombie.setHealth(20);
        MagicStatuses.apply(zombie, Status.FROZEN, 400, 1);
        cast(HOST, "directed", 20, "earth");
        // From 20, fire on the wet zombie leaves 18.5, lightning leaves 14, and earth on the
        // frozen zombie leaves 12.
        assertEquals(List.of(18.5F, 14F, 12F), List.of(fire, lightning, zombie.getHealth()));
    }

    @Test
    void otherPlayersTakeScaledDamageAndNoneWithoutFriendlyFire() {
        at(HOST, -9.5, -20);
        ServerPlayer other = new ServerPlayer(HOST.server, HOST.player.level(), "Other");
        other.snapTo(-9.5, 64, -16, 180, 0);
        HOST.server.getPlayerList().placeNewPlayer(other);
        try {
            cast(HOST, "directed", 20, "fire");
            assertEquals(18.5, other.getHealth());
            MagicConfig.FRIENDLY_FIRE.set(false);
            cast(HOST, "directed", 20, "fire");
            // Health is still 18.5 after the second cast, so with friendly fire off the other
            // player took no damage.
            assertEquals(18.5, other.getHealth());
        } finally {
            // Runs even when an assert fails, so friendly fire and the extra player never carry
            // over into later tests.
            MagicConfig.FRIENDLY_FIRE.set(true);
            HOST.server.getPlayerList().remove(other);
        }
    }

    @Test
    void statusVerbsStripStunTransformAndWait() {
        at(HOST, 0.5, -20);
        Zombie zombie = zombie(HOST, 0.5, -16);
        MagicStatuses.apply(zombie, Status.FROZEN, 400, 1);
        cast(HOST, "directed", 20, "water", "life");
        assertFalse(MagicStatuses.has(zombie, Status.FROZEN));
        MagicStatuses.apply(zombie, Status.WET, 400, 1);
        cast(HOST, "directed", 20, "water", "lightning", "lightning");
        assertTrue(MagicStatuses.has(zombie, Status.STUNNED));
        zombie.setHealth(20);
        cast(HOST, "directed", 20, "fire", "fire", "arcane", "death");
        // The fire-fire-arcane-death cast does nothing at first: health stays at 20 and the stone
        // under the zombie stays.
        assertEquals(20, zombie.getHealth());
        assertEquals("stone", block(0, 63, -16));
        HOST.tick(30);
        assertTrue(zombie.getHealth() < 20);
        // Thirty ticks later the zombie is hurt and the block beneath it at y 63 has become air.
        assertEquals("air", block(0, 63, -16));
        Zombie next = zombie(HOST, 0.5, -14);
        cast(HOST, "directed", 20, "life", "arcane");
        assertEquals(1, around(Sheep.class).size());
        // Life-arcane on the second zombie leaves one sheep nearby and the zombie no longer alive.
        assertFalse(next.isAlive());
    }

    @Test
    void terrainVerbsHeaveAndGrow() {
        // Earthquake must be learned from its scroll before five earth elements cast it.
        learn("earthquake");
        at(HOST, 10.5, -20);
        cast(HOST, "directed", 30, "earth", "earth", "earth", "earth", "earth");
        // Exactly 24 falling blocks appear within 12 blocks of the caster.
        assertEquals(24, around(FallingBlockEntity.class).size());
        at(HOST, 20.5, -20);
        HOST.player.setXRot(30);
        // Dirt is put at the spot the caster aims at with pitch 30; earth-life must turn it into
        // grass.
        HOST.player.level().setBlock(new BlockPos(20, 63, -17), Blocks.DIRT.defaultBlockState(), 3);
        cast(HOST, "directed", 20, "earth", "life");
        assertEquals("grass_block", block(20, 63, -17));
    }

    @Test
    void lightVerbsLightRevealAndQuench() {
        at(HOST, -19.5, 0);
        HOST.player.setXRot(30);
        cast(HOST, "directed", 20, "fire", "life");
        // Fire-life at pitch 30 leaves a light block two blocks ahead at foot height.
        assertEquals("light", block(-20, 64, 2));
        at(HOST, -9.5, 0);
        HOST.player.setXRot(30);
        cast(HOST, "directed", 20, "fire", "earth", "arcane");
        // Fire-earth-arcane at the same pitch puts glowstone in that spot instead.
        assertEquals("glowstone", block(-10, 64, 2));
        HOST.player.setXRot(10);
        cast(HOST, "directed", 20, "fire", "life", "arcane");
        // At the shallower pitch of 10 the reveal places light 5 blocks ahead and one block up at
        // the nearer spot.
        assertEquals(List.of("light", "light"), List.of(block(-10, 64, 5), block(-10, 65, 2)));
        at(HOST, 0.5, 0);
        cast(HOST, "directed", 20, "fire", "earth", "life");
        // Fire-earth-life lights both 5 blocks to the +x side and 5 blocks ahead.
        assertEquals(List.of("light", "light"), List.of(block(5, 64, 0), block(0, 64, 5)));
        wall(HOST, -1, 1, 6);
        Zombie zombie = zombie(HOST, 0.5, 4);
        cast(HOST, "directed", 20, "water", "arcane");
        // Water-arcane makes the zombie behind the wall glow.
        assertTrue(zombie.hasEffect(MobEffects.GLOWING));
        MagicStatuses.apply(zombie, Status.BURNING, 400, 1);
        cast(HOST, "directed", 20, "water", "water");
        // Water-water removes burning from the zombie.
        assertFalse(MagicStatuses.has(zombie, Status.BURNING));
    }

    @Test
    void summonVerbsCallRaiseAndReviveTheDead() {
        at(HOST, 10.5, 0);
        // Earth-death-death summons two skeletons near the caster.
        cast(HOST, "directed", 20, "earth", "death", "death");
        assertEquals(2, around(Skeleton.class).size());
        // The two revive spells run at z 8 and z 16, so remains and revived zombies from one do
        // not reach the other.
        bringBack("raise_the_fallen", 8, "magicka_minion", "arcane", "death", "death", "death");
        bringBack("resurrection", 16, "magicka_revived", "life", "life", "life", "life", "arcane");
    }

    /** Kills a zombie four blocks ahead, learns the spell, casts it at the remains and finds the zombie back, tagged. */
    private static void bringBack(String spell, double z, String tag, String... elements) {
        learn(spell);
        at(HOST, 20.5, z);
        // 100 magic damage kills the zombie four blocks ahead, so only its remains are left for
        // the spell.
        zombie(HOST, 20.5, z + 4).hurt(HOST.player.damageSources().magic(), 100);
        HOST.player.setXRot(20);
        cast(HOST, "directed", 30, elements);
        List<Zombie> back = around(Zombie.class);
        assertEquals(1, back.size());
        // Exactly one zombie is back in range, and it carries the tag that marks which spell
        // raised it.
        assertTrue(back.get(0).entityTags().contains(tag));
    }

    @Test
    void spawnVerbsLeaveZonesProjectilesAndConstructions() {
        at(HOST, -19.5, 12);
        zombie(HOST, -19.5, 17);
        cast(HOST, "directed", 20, "water", "death", "death");
        Zombie later = zombie(HOST, -18, 16.5);
        HOST.tick(30);
        // Water-death-death leaves a zone: a zombie spawned after the cast, beside the first
        // target, is withering 30 ticks later.
        assertTrue(MagicStatuses.has(later, Status.WITHERING));
        at(HOST, -9.5, 12);
        Zombie ahead = zombie(HOST, -9.5, 16);
        cast(HOST, "self", 20, "water", "arcane", "arcane");
        // A self cast of water-arcane-arcane takes the zombie ahead from 20 to 16.
        assertEquals(16, ahead.getHealth());
        at(HOST, 0.5, 12);
        zombie(HOST, 0.5, 16);
        cast(HOST, "directed", 60, "earth", "earth", "death");
        // Earth-earth-death leaves earth at z 15, between the caster at 12 and the zombie at 16.
        assertEquals("earth", block(0, 64, 15));
    }
}

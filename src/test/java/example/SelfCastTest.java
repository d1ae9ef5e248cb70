/*
 * Checks the self cast key: each formula cast on the caster yields statuses, effects, movement,
 * blocks, healing, summons or damage nearby. Each test uses SpellBench.at to start at its own x
 * column with full health and no statuses. Nearby mobs are discarded, so blocks and zombies from
 * one test do not reach another. The cast helper arms magic when needed, clears the board, queues
 * the elements, presses the self key and runs the given number of ticks.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Elemental;
import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.MagicStatuses.Status;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SelfCastTest {
    private static final Host HOST = Host.boot();

    private static boolean has(Status status) {
        return MagicStatuses.has(HOST.player, status);
    }

    @Test
    void aGenericSelfCastGivesTheSelfEffectsTheFormulaDerives() {
        at(HOST, -19.5, -20);
        cast(HOST, "self", 15, "fire", "life");
        // Fire with life gives both burning and regenerating, and no water was used, so wet must
        // be absent.
        assertTrue(has(Status.BURNING) && has(Status.REGENERATING));
        assertFalse(has(Status.WET));
    }

    @Test
    void effectsDashAndConstructModesWorkOnTheCaster() {
        at(HOST, -9.5, -20);
        cast(HOST, "self", 15, "lightning", "life");
        assertTrue(HOST.player.hasEffect(MobEffects.SPEED));
        cast(HOST, "self", 15, "lightning", "arcane");
        // The dash starts at z -20 facing +Z, so z above -15 means a move of more than five
        // blocks.
        assertTrue(has(Status.HASTE) && HOST.player.getZ() > -15, "dashed to " + HOST.player.position());
        at(HOST, -9.5, -20);
        cast(HOST, "self", 60, "earth", "earth", "arcane");
        assertTrue(has(Status.STONE_SHELL));
        // The player stands in block (-10, 64, -20), so the earth block is expected two blocks
        // ahead on the floor.
        assertTrue(HOST.player.level().getBlockState(new BlockPos(-10, 64, -18)).is(MagicBlocks.EARTH.get()));
    }

    @Test
    void novaZoneAndMeteorModesHealAroundTheCaster() {
        at(HOST, 0.5, -20);
        Zombie beside = zombie(HOST, 2.5, -20);
        beside.setHealth(5);
        HOST.player.setHealth(5);
        cast(HOST, "self", 20, "water", "life", "life");
        // Water with two life heals both the caster and a zombie two blocks away from 5 to 9.
        assertEquals(List.of(9F, 9F), List.of(beside.getHealth(), HOST.player.getHealth()));
        at(HOST, 0.5, -10);
        beside = zombie(HOST, 2.5, -10);
        beside.setHealth(5);
        HOST.player.setHealth(5);
        cast(HOST, "self", 50, "life", "life", "arcane");
        // This mode heals only the caster: the zombie stays at 5 and the player reaches at least
        // 9.
        assertEquals(5, beside.getHealth());
        assertTrue(HOST.player.getHealth() >= 9, "healed twice: " + HOST.player.getHealth());
        at(HOST, 0.5, 0);
        HOST.player.setHealth(5);
        cast(HOST, "self", 30, "life", "life", "life", "arcane", "arcane");
        // The five-element mode has not healed by the end of its 30-tick wait, and has healed by
        // at least 5 after 30 more ticks.
        assertEquals(5, HOST.player.getHealth());
        HOST.tick(30);
        assertTrue(HOST.player.getHealth() >= 10);
    }

    @Test
    void summonAndLegendModesActAroundTheCaster() {
        at(HOST, 10.5, -20);
        Zombie ahead = zombie(HOST, 10.5, -16);
        cast(HOST, "self", 30, "earth", "earth", "life", "arcane");
        // Exactly one elemental is summoned within four blocks of the caster's block.
        assertEquals(1, HOST.player.level().getEntitiesOfClass(Elemental.class, new AABB(HOST.player.blockPosition()).inflate(4)).size());
        cast(HOST, "self", 40, "fire", "fire", "arcane", "fire");
        // A zombie spawns at full health (20), so anything below that means the fire legend hit
        // the zombie four blocks ahead.
        assertTrue(ahead.getHealth() < 20);
    }
}

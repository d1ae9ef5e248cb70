/*
 * Checks the special enemies in the magicka enemy registry against the shared host's overworld.
 * enemies() creates one instance of each registered type and keeps the types whose instance is a
 * SpecialEnemy. Both tests walk that list. One ties each enemy to its spawn egg and to full
 * starting health. The other runs the spawn placement rules at chosen heights and with the
 * special-spawn config switched off.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.enemy.MagicEnemies;
import com.zenremex.magicka.enemy.SpecialEnemy;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.SpawnEggItem;

import org.junit.jupiter.api.Test;

class EnemyRegistrationTest {
    /**
     * Booted once when the class loads, so both tests share one host and one level.
     */
    static final Host HOST = Host.boot();
    static final ServerLevel LEVEL = HOST.server.overworld();

    static List<EntityType<?>> enemies() {
        // A type counts only if a fresh instance made with the COMMAND reason is a SpecialEnemy,
        // so the expected count of 18 depends on this filter and not on the registry's size.
        return MagicEnemies.TYPES.getEntries().stream().<EntityType<?>>map(h -> h.get())
                .filter(type -> type.create(LEVEL, EntitySpawnReason.COMMAND) instanceof SpecialEnemy).toList();
    }

    @Test
    void eighteenEnemiesRegisterWithSpawnEggsAndAttributes() {
        assertEquals(18, enemies().size());
        for (EntityType<?> type : enemies()) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // The egg id comes from the enemy's path: a path p looks up magicka:p_spawn_egg. The
            // cast to SpawnEggItem fails the test if the item found is not a spawn egg.
            var egg = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("magicka", id.getPath() + "_spawn_egg"));
            assertSame(type, ((SpawnEggItem) egg).getType(), id.toString());
            SpecialEnemy mob = (SpecialEnemy) type.create(LEVEL, EntitySpawnReason.SPAWN_ITEM_USE);
            // Health must be positive and equal to max health on creation, so a type whose max
            // health comes out as zero fails here.
            assertTrue(mob.getHealth() > 0 && mob.getHealth() == mob.getMaxHealth(), id.toString());
        }
        // Two spot checks pin exact max-health values, 6 and 16, beyond the general positive check
        // above.
        assertEquals(6, MagicEnemies.CAVE_SKITTER.get().create(LEVEL, EntitySpawnReason.COMMAND).getMaxHealth());
        assertEquals(16, MagicEnemies.GOBLIN_WARRIOR.get().create(LEVEL, EntitySpawnReason.COMMAND).getMaxHealth());
    }

    @Test
    void naturalSpawnsOnlyBelowY48AndOnlyWhenEnabled() {
        for (EntityType<?> type : enemies()) {
            // At x 0, z 0, natural spawning passes at y 40 but not at y 48. Chunk generation is
            // refused even at 60, while spawner spawning passes at 60, so the height limit binds
            // only the natural reason.
            assertTrue(spawns(type, EntitySpawnReason.NATURAL, 40));
            assertFalse(spawns(type, EntitySpawnReason.NATURAL, 48));
            assertFalse(spawns(type, EntitySpawnReason.CHUNK_GENERATION, 60));
            assertTrue(spawns(type, EntitySpawnReason.SPAWNER, 60));
        }
        // With the config off, natural spawns must stop but spawners keep working. The finally
        // block turns it back on so later tests sharing this static config still see it enabled.
        MagicConfig.SPECIAL_SPAWNS.set(false);
        try {
            assertFalse(spawns(MagicEnemies.BURROWER.get(), EntitySpawnReason.NATURAL, 40));
            assertTrue(spawns(MagicEnemies.BURROWER.get(), EntitySpawnReason.SPAWNER, 40));
        } finally {
            MagicConfig.SPECIAL_SPAWNS.set(true);
        }
    }

    static boolean spawns(EntityType<?> type, EntitySpawnReason reason, int y) {
        // Runs the registered placement rule at (0, y, 0) with the level's own random source.
        return SpawnPlacements.checkSpawnRules(type, LEVEL, reason, new BlockPos(0, y, 0), LEVEL.getRandom());
    }
}

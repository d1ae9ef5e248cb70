/*
 * Spawns enemies and elementals into the shared overworld and reads back what the client's last
 * level pass submitted, keeping only the "model " lines. Before each test, every non-player entity
 * is discarded and one tick is run, so each test starts with only the player present. spawn places
 * a mob at y 64 and can switch its AI off, which keeps the grid-placed mobs where they were put.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Elementals;
import com.zenremex.magicka.enemy.Burrower;
import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the client's level pass submits for special enemies, elementals and titans around the player. */
class EnemyRenderTest {
    static final Host HOST = Host.boot();
    static final ServerLevel LEVEL = HOST.server.overworld();

    @BeforeEach
    void fresh() {
        LEVEL.getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        HOST.tick(1);
    }

    static <T extends Entity> T spawn(EntityType<T> type, double x, double z, boolean ai) {
        T entity = type.create(LEVEL, EntitySpawnReason.COMMAND);
        entity.snapTo(x, 64, z, 0, 0);
        if (entity instanceof Mob mob) {
            // The burrower test turns AI on so the mob can act; the grid test turns it off.
            mob.setNoAi(!ai);
        }
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    static List<String> models() {
        // A frame is rendered first so that lastLevelPass reflects the entities spawned so far.
        HOST.mc.frame();
        return HOST.mc.lastLevelPass().submissions().stream().filter(s -> s.startsWith("model ")).toList();
    }

    @Test
    void everyEnemyElementalAndTitanIsDrawnWithItsModelAndTexture() {
        List<String> expected = new ArrayList<>();
        int i = 0;
        for (var holder : MagicEnemies.TYPES.getEntries()) {
            // BOLT and GOBLIN_BOMB are skipped, and no expected line is added for them.
            if (holder.get() != MagicEnemies.BOLT.get() && holder.get() != MagicEnemies.GOBLIN_BOMB.get()) {
                // Mobs go six to a row, three blocks apart. For example, i = 7 gives x = -8 + 1*3
                // = -5 and z = 4 + 1*3 = 7. The z argument reads i before incrementing it, so both
                // coordinates use the same index.
                spawn(holder.get(), -8 + i % 6 * 3, 4 + i++ / 6 * 3, false);
                // One expected line per enemy, in registry order: the model class and a cutout
                // texture named after the registry path. The submissions must therefore arrive in
                // that same order.
                expected.add("EnemyModel entity_cutout(magicka:textures/entity/" + holder.getId().getPath() + ".png)");
            }
        }
        spawn(Elementals.COMPANION.get(), -8, 14, false);
        spawn(Elementals.TITAN.get(), -2, 14, false);
        expected.add("ElementalModel entity_cutout(magicka:textures/entity/fire_elemental.png)");
        expected.add("ElementalModel entity_cutout(magicka:textures/entity/fire_titan.png)");
        HOST.tick(5);
        // Each submission is cut from just after the 6-character "model " prefix up to " boxes=",
        // which drops the box data from the comparison.
        assertEquals(expected, models().stream().map(s -> s.substring(6, s.indexOf(" boxes="))).toList());
    }

    @Test
    void aBurrowedBurrowerIsNotDrawn() {
        Burrower burrower = spawn(MagicEnemies.BURROWER.get(), 0.5, 8.5, true);
        // With AI on, the burrower is drawn at first. After 21 ticks it reports itself burrowed,
        // and no model is submitted at all.
        assertEquals(1, models().size());
        HOST.tick(21);
        assertTrue(burrower.burrowed());
        assertEquals(List.of(), models());
    }
}

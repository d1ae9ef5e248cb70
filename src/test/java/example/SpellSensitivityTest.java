/*
 * Casts directed spells at special enemies through the key lines and measures the health each one
 * loses. Each test starts from an overworld cleared of every non-player entity, with the player at
 * the origin facing +Z. Magic is armed once in the static block. The cast helper never clears or
 * toggles, so each test relies on every cast consuming its queued elements.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.enemy.Burrower;
import com.zenremex.magicka.enemy.Countermage;
import com.zenremex.magicka.enemy.MagicEnemies;
import com.zenremex.magicka.enemy.StoneCrawler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Spells cast through the keys at special enemies: MagicEnemies.hurt applies each one's sensitivity and countermage wards. */
class SpellSensitivityTest {
    static final Host HOST = Host.boot();
    static final ServerLevel LEVEL = HOST.server.overworld();

    static {
        // Arms magic once for the whole class, after HOST has booted, because the cast helper
        // below never toggles.
        HOST.line("key.magicka.toggle");
    }

    @BeforeEach
    void fresh() {
        // Runs before each test and is also called inside tests, to reset between two spawns.
        LEVEL.getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        HOST.player.snapTo(0.5, 64, 0.5, 0, 0);
        HOST.tick(1);
    }

    /**
     * Spawns at x 0.5 with the given z and yaw, with AI off so the mob stays where it was aimed
     * at.
     */
    static <T extends Mob> T spawn(EntityType<T> type, double z, float yaw) {
        T mob = type.create(LEVEL, EntitySpawnReason.COMMAND);
        mob.snapTo(0.5, 64, z, yaw, 0);
        mob.setNoAi(true);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    /** Types the elements, casts directed, and returns the health the target lost. */
    static float cast(LivingEntity target, String... elements) {
        // Health is read before the elements are typed, so the result is the loss from this one
        // cast over its wait.
        float before = target.getHealth();
        for (String element : elements) {
            HOST.line("key.magicka." + element);
        }
        HOST.line("key.magicka.directed");
        HOST.line("wait 20");
        return before - target.getHealth();
    }

    @Test
    void shieldBeetleShellCutsAFrontalBoltAndItsRearTakesHalfAgain() {
        // A pitch of 12 aims slightly down. At yaw 180 the beetle faces the player and the bolt
        // costs 1; at yaw 0 its rear takes 7.5.
        HOST.player.snapTo(0.5, 64, 0.5, 0, 12);
        assertEquals(1F, cast(spawn(MagicEnemies.SHIELD_BEETLE.get(), 4.5, 180), "fire", "fire"), 1E-4F);
        fresh();
        HOST.player.snapTo(0.5, 64, 0.5, 0, 12);
        assertEquals(7.5F, cast(spawn(MagicEnemies.SHIELD_BEETLE.get(), 4.5, 0), "fire", "fire"), 1E-4F);
    }

    @Test
    void stoneCrawlerShellHoldsUntilABrittleEarthSpellShattersIt() {
        StoneCrawler crawler = spawn(MagicEnemies.STONE_CRAWLER.get(), 4.5, 180);
        // Sequence on one crawler: fire costs 2 and earth 1.6 while armored; once brittle, earth
        // costs 12 and shatters the shell; after that, fire costs 8.5.
        assertEquals(2F, cast(crawler, "fire", "fire"), 1E-4F);
        assertEquals(1.6F, cast(crawler, "earth"), 1E-4F);
        MagicStatuses.apply(crawler, MagicStatuses.Status.BRITTLE, 100, 1);
        assertEquals(12F, cast(crawler, "earth"), 1E-4F);
        assertFalse(crawler.armored());
        assertEquals(8.5F, cast(crawler, "fire", "fire"), 1E-4F);
    }

    @Test
    void countermageWardCutsItsElementForItselfAndAlliesNear() {
        Countermage mage = spawn(MagicEnemies.COUNTERMAGE.get(), 8.5, 180);
        mage.raiseWard(Element.FIRE);
        Mob zombie = spawn(EntityTypes.ZOMBIE, 4.5, 180);
        // The zombie stands between the player at z 0.5 and the mage at z 8.5; the mage's fire
        // ward cuts the zombie's double fire to 1.5.
        assertEquals(1.5F, cast(zombie, "fire", "fire"), 1E-4F);
        zombie.discard();
        // With the zombie gone the mage is the target: earth, outside its warded element, costs 4,
        // while fire still costs only 1.5.
        assertEquals(4F, cast(mage, "earth"), 1E-4F);
        assertEquals(1.5F, cast(mage, "fire", "fire"), 1E-4F);
    }

    @Test
    void burrowedBurrowerTakesOnlySeismicSpellsWhichDriveItOut() {
        // This mob keeps its AI, so the 21 ticks let it burrow before the casts.
        Burrower burrower = MagicEnemies.BURROWER.get().create(LEVEL, EntitySpawnReason.COMMAND);
        burrower.snapTo(0.5, 64, 5.5, 180, 0);
        LEVEL.addFreshEntity(burrower);
        HOST.tick(21);
        assertEquals(0F, cast(burrower, "fire", "fire"));
        HOST.player.snapTo(0.5, 64, 0.5, 0, 17);
        // A pitch of 17 aims down at the burrowed mob; four arcane cost 6, bring it to the surface
        // and stun it.
        assertEquals(6F, cast(burrower, "arcane", "arcane", "arcane", "arcane"));
        assertTrue(burrower.surfaced() && MagicStatuses.has(burrower, MagicStatuses.Status.STUNNED));
    }
}

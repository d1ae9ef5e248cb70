/*
 * Tests UndeadMinions. Skeletons raised by a key sequence must attack the owner's foe and expire.
 * A summoned minion must walk back to its owner and vanish when left far behind. A non-hostile mob
 * must be raised as a loyal zombie that drops nothing. The MAX_MINIONS cap must keep only the
 * newest. The helpers find minions by asking UndeadMinions.ownedBy about every living mob near the
 * player.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.UndeadMinions;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class UndeadMinionsTest {
    private static final Host HOST = Host.boot();

    private static List<Mob> minions() {
        // Only mobs within 32 blocks of the player are found, so a minion farther away is missing
        // from this list.
        return HOST.player.level().getEntitiesOfClass(Mob.class, HOST.player.getBoundingBox().inflate(32),
                m -> m.isAlive() && UndeadMinions.ownedBy(m, HOST.player));
    }

    private static List<Mob> summon(String type, int count) {
        List<Mob> before = minions();
        UndeadMinions.summon(HOST.player, HOST.player.position(), type, count, 200);
        // Returns only mobs that were not minions before the call, so minions from earlier tests
        // do not count; the 200 is passed straight to summon.
        return minions().stream().filter(m -> !before.contains(m)).toList();
    }

    @Test
    void graveCallRaisesSkeletonsThatTakeOnTheOwnersFoesUntilTheirTimeIsUp() {
        Zombie foe = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        foe.snapTo(0.5, 64, -6.5, 0, 0);
        foe.setNoAi(true);
        HOST.player.level().addFreshEntity(foe);
        // Toggles casting, queues earth, death and death, casts directed, then waits 40 ticks for
        // the skeletons to rise.
        for (String key : new String[] {"key.magicka.toggle", "key.magicka.earth", "key.magicka.death", "key.magicka.death",
                "key.magicka.directed", "wait 40"}) {
            HOST.line(key);
        }
        // Skeletons count only if they carry the minion tag and stand within 8 blocks of the
        // player's block.
        List<Mob> skeletons = HOST.player.level().getEntitiesOfClass(Mob.class, new AABB(HOST.player.blockPosition()).inflate(8),
                m -> m.getType() == EntityTypes.SKELETON && m.entityTags().contains(UndeadMinions.TAG));
        assertEquals(2, skeletons.size());
        skeletons.forEach(s -> assertSame(foe, s.getTarget()));
        // After 600 more ticks, every raised skeleton must be removed.
        HOST.tick(600);
        assertTrue(skeletons.stream().allMatch(Entity::isRemoved));
        // Discards the foe so it does not stay in the shared level for later tests.
        foe.discard();
    }

    @Test
    void aMinionWithNothingToFightWalksBackToItsOwnerAndGoesWhenLeftFarBehind() {
        Mob minion = summon("minecraft:zombie", 1).get(0);
        minion.snapTo(HOST.player.getX() + 10, 64, HOST.player.getZ(), 0, 0);
        HOST.tick(10);
        assertSame(HOST.player, minion.getNavigation().targetEntity());
        // 40 blocks is beyond the 32-block search in minions(), so the test checks isRemoved on
        // the mob itself.
        minion.snapTo(HOST.player.getX() + 40, 64, HOST.player.getZ(), 0, 0);
        HOST.tick(10);
        assertTrue(minion.isRemoved());
    }

    @Test
    void aNonHostileBecomesAZombieThatNeverTurnsOnItsOwnerAndDropsNothing() {
        Mob minion = summon("minecraft:sheep", 1).get(0);
        assertEquals(EntityTypes.ZOMBIE, minion.getType());
        // Even after the owner strikes it, a direct setTarget on the player must not take, and 10
        // ticks later the target must still not be the player.
        HOST.player.attack(minion);
        minion.setTarget(HOST.player);
        assertNotSame(HOST.player, minion.getTarget());
        HOST.tick(10);
        assertNotSame(HOST.player, minion.getTarget());
        minion.hurtServer(HOST.player.level(), HOST.player.damageSources().magic(), 1000);
        HOST.tick(1);
        // One tick after the kill, no non-living entity such as a dropped item may lie within 2
        // blocks of the minion.
        assertTrue(HOST.player.level().getEntities(minion, minion.getBoundingBox().inflate(2), e -> !(e instanceof LivingEntity)).isEmpty());
    }

    @Test
    void theCapKeepsOnlyTheNewest() {
        MagicConfig.MAX_MINIONS.set(2);
        try {
            List<Mob> made = summon("minecraft:zombie", 3);
            assertEquals(2, made.size());
            // UndeadMinions.count must also be 2, so any minions left from earlier tests are
            // dropped as well.
            assertEquals(2, UndeadMinions.count(HOST.player));
        } finally {
            // Inside finally, the cap goes back to 24 even when an assertion above fails.
            MagicConfig.MAX_MINIONS.set(24);
        }
    }
}

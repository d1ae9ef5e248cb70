/*
 * Checks elemental companions through one shared Arena. Each test calls reset, casts an elemental
 * spell, advances the server with tick and reads Elementals.companions for the arena's player. The
 * tests cover the pair size, the cap, following, teleporting back and healing.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Elemental;
import com.zenremex.magicka.Elementals;

import java.util.List;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

/** Elemental companions: at most two per caster, following, fighting and mending their owner. */
class CompanionTest {
    /**
     * Shared by every test in the class, so each test calls reset before anything else.
     */
    static final Arena A = new Arena();

    @Test
    void fireElementalsComeInPairAndFightTheCastersFoe() {
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 6.5);
        A.cast("fire_elemental", false);
        A.host.tick(100);
        assertEquals(2, Elementals.companions(A.player).size());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void aThirdCompanionSendsTheOldestAway() {
        A.reset();
        A.cast("water_elemental", false);
        A.host.tick(35);
        // The first entry is kept so the next cast can show it is the one sent away.
        Elemental first = Elementals.companions(A.player).getFirst();
        A.cast("fire_elemental", false);
        A.host.tick(35);
        List<Elemental> mine = Elementals.companions(A.player);
        // Water then a fire pair makes three, so keeping two means the water elemental left the
        // list and was removed from the world.
        assertTrue(mine.size() == 2 && !mine.contains(first) && first.isRemoved());
    }

    @Test
    void companionsFollowTheirOwnerAndJumpBackWhenLeftFarBehind() {
        A.reset();
        A.cast("fire_elemental", false);
        A.host.tick(35);
        A.player.setPos(8.5, 64, 0.5);
        A.host.tick(60);
        assertTrue(Elementals.companions(A.player).stream().allMatch(m -> m.distanceTo(A.player) < 4));
        // Sixty blocks is too far to walk in two ticks, so companions within 4 blocks afterwards
        // must have jumped back to their owner.
        A.player.setPos(8.5, 64, 60.5);
        A.host.tick(2);
        assertTrue(Elementals.companions(A.player).stream().allMatch(m -> m.distanceTo(A.player) < 4));
    }

    @Test
    void lifeElementalMendsItsOwner() {
        A.reset();
        A.cast("life_elemental", false);
        A.host.tick(75);
        // Health is asserted as at least 12 after 75 ticks, and the message reports the actual
        // value on failure.
        assertTrue(A.player.getHealth() >= 12, "owner health " + A.player.getHealth());
    }
}

/*
 * Kills mobs and players in the shared host world, then checks what brings them back at their
 * remains: RevivalManager.revive, RevivalManager.raise, and a cast of the resurrection spell. kill
 * places the victim, deals 1000 magic damage and ticks 30 times, so the death is complete before
 * the test goes on. at() finds living mobs in a box around a spot.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.RevivalManager;
import com.zenremex.magicka.SpellScrollItem;
import com.zenremex.magicka.UndeadMinions;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RevivalTest {
    private static final Host HOST = Host.boot();

    private static LivingEntity kill(LivingEntity victim, double x, double z) {
        victim.snapTo(x, 64, z, 180, 0);
        HOST.player.level().addFreshEntity(victim);
        // 1000 damage far exceeds the victim's health, so it dies at once.
        victim.hurtServer(HOST.player.level(), HOST.player.damageSources().magic(), 1000);
        HOST.tick(30);
        return victim;
    }

    private static Mob zombie(double x, double z) {
        return (Mob) kill(EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND), x, z);
    }

    private static List<Mob> at(double x, double z, double radius) {
        return HOST.player.level().getEntitiesOfClass(Mob.class, new AABB(x, 64, z, x, 65, z).inflate(radius), Mob::isAlive);
    }

    @Test
    void resurrectionLearnedFromItsScrollBringsTheFallenZombieBack() {
        // Holding and using the resurrection scroll teaches the spell before it is cast.
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND,
                SpellScrollItem.of(RecipeRegistry.byId(Identifier.fromNamespaceAndPath("magicka", "resurrection"))));
        HOST.line("key.use");
        zombie(0.5, 3.5);
        // Pitch 28 aims down at the fallen zombie 3 blocks ahead: eye height 1.62 divided by tan
        // 28°, about 0.53, gives about 3.05 blocks.
        HOST.player.snapTo(0.5, 64, 0.5, 0, 28);
        for (String key : new String[] {"key.magicka.toggle", "key.magicka.life", "key.magicka.life", "key.magicka.life",
                "key.magicka.life", "key.magicka.arcane", "key.magicka.directed", "wait 40"}) {
            HOST.line(key);
        }
        // Levels the pitch again so later tests do not aim downward.
        HOST.player.setXRot(0);
        List<Mob> back = at(0.5, 3.5, 0.5);
        assertEquals(1, back.size());
        assertTrue(back.get(0).entityTags().contains("magicka_revived"));
        // The revived zombie returns with 10 health, half of its 20.
        assertEquals(10, back.get(0).getHealth());
    }

    @Test
    void aFallenPlayerRisesAtTheRemainsWithinTheWindow() {
        ServerPlayer other = new ServerPlayer(HOST.server, HOST.player.level(), "Other");
        HOST.server.getPlayerList().placeNewPlayer(other);
        kill(other, 10.5, -10.5);
        assertTrue(RevivalManager.revive(HOST.player, new Vec3(10.5, 64, -10.5), 2, 0.5F));
        ServerPlayer back = HOST.server.getPlayerList().getPlayer(other.getUUID());
        // The revived player is a new ServerPlayer object under the same UUID, placed at the
        // remains with 10 health.
        assertNotSame(other, back);
        assertTrue(back.isAlive());
        assertEquals(new Vec3(10.5, 64, -10.5), back.position());
        assertEquals(10, back.getHealth());
    }

    @Test
    void remainsLastOnlyTheRevivalWindowAndTheRevivedDoNotComeBackTwice() {
        zombie(-10.5, -10.5);
        // After 600 ticks the remains are gone, so this revive finds nothing.
        HOST.tick(600);
        assertFalse(RevivalManager.revive(HOST.player, new Vec3(-10.5, 64, -10.5), 2, 1));
        zombie(-10.5, 10.5);
        assertTrue(RevivalManager.revive(HOST.player, new Vec3(-10.5, 64, 10.5), 2, 1));
        // The revived zombie is killed again on the same spot, and its new remains do not allow a
        // second revival.
        kill(at(-10.5, 10.5, 0.5).get(0), -10.5, 10.5);
        assertFalse(RevivalManager.revive(HOST.player, new Vec3(-10.5, 64, 10.5), 2, 1));
    }

    @Test
    void raiseDeadTurnsRemainsIntoTheCastersMinionsOnce() {
        zombie(10.5, 10.5);
        zombie(11.5, 10.5);
        // Both zombies lie within radius 4 of the point, so raise reports 2.
        assertEquals(2, RevivalManager.raise(HOST.player, new Vec3(10.5, 64, 10.5), 4, 3, 200));
        List<Mob> raised = at(10.5, 10.5, 6);
        assertEquals(2, raised.size());
        assertTrue(raised.stream().allMatch(m -> UndeadMinions.ownedBy(m, HOST.player)));
        // A second raise over the same spot finds no remains left.
        assertEquals(0, RevivalManager.raise(HOST.player, new Vec3(10.5, 64, 10.5), 4, 3, 200));
    }
}

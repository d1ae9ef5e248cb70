/*
 * Drives polymorph casts and PolymorphManager.apply on mobs and players in the shared host world.
 * The world is read back with at(), and the client's render pass with drawn(). A shape takes the
 * place of its mob on the same spot, so at() finds whichever of the two is present there. The
 * tests cover the cast and its reversal, damage passed to the original, refused targets, chunk
 * unload and reload, and disguised players. For disguised players the client view is checked too:
 * drawn lines, clientShapes and casting keys.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.CastingServer;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.PolymorphManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class PolymorphTest {
    private static final Host HOST = Host.boot();

    static {
        // The toggle key line is sent once, when the class loads, before any test sends keys.
        HOST.line("key.magicka.toggle");
    }

    /**
     * The mob faces yaw 180 at y 64 with its AI off, so it stays on its spot for at() to find.
     */
    private static Mob mob(EntityType<? extends Mob> type, double x, double z) {
        Mob mob = type.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        mob.snapTo(x, 64, z, 180, 0);
        mob.setNoAi(true);
        HOST.player.level().addFreshEntity(mob);
        return mob;
    }

    private static List<Mob> at(double x, double z) {
        // The box runs from y 64 to 65 at the point and grows by half a block in every direction.
        // Dead mobs are filtered out, so only the living occupant of the spot is returned.
        return HOST.player.level().getEntitiesOfClass(Mob.class, new AABB(x, 64, z, x, 65, z).inflate(0.5), Mob::isAlive);
    }

    private static List<String> drawn() {
        // A frame is rendered first, so the submissions match the current state.
        HOST.mc.frame();
        return HOST.mc.lastLevelPass().submissions();
    }

    @Test
    void polymorphTurnsTheZombieInFrontIntoASheepUntilItEnds() {
        Mob zombie = mob(EntityTypes.ZOMBIE, 0.5, 3.5);
        // The formula is cast directed at the zombie 3 blocks ahead, and the final wait lets the
        // cast finish.
        for (String key : new String[] {"key.magicka.life", "key.magicka.arcane", "key.magicka.directed", "wait 30"}) {
            HOST.line(key);
        }
        assertTrue(zombie.isRemoved());
        assertEquals(EntityTypes.SHEEP, at(0.5, 3.5).get(0).getType());
        HOST.tick(600);
        assertEquals(EntityTypes.ZOMBIE, at(0.5, 3.5).get(0).getType());
    }

    @Test
    void aHitOnTheShapeLandsOnTheOriginalAndBossesAndBigMobsAreRefused() {
        Mob zombie = mob(EntityTypes.ZOMBIE, 8.5, 8.5);
        assertTrue(PolymorphManager.apply(HOST.player, zombie, "minecraft:sheep", 200));
        at(8.5, 8.5).get(0).hurtServer(HOST.player.level(), HOST.player.damageSources().magic(), 3);
        Mob back = at(8.5, 8.5).get(0);
        assertEquals(EntityTypes.ZOMBIE, back.getType());
        // 17 is the zombie's 20 health less the 3 damage dealt to the sheep, which shows the hit
        // passed to the original.
        assertEquals(17, back.getHealth());
        assertFalse(PolymorphManager.apply(HOST.player, mob(EntityTypes.WARDEN, -8.5, 8.5), "minecraft:sheep", 200));
        Mob big = mob(EntityTypes.ZOMBIE, -8.5, -8.5);
        // Raising max health to 300 turns an ordinary zombie into a big mob, and apply refuses it.
        big.getAttribute(Attributes.MAX_HEALTH).setBaseValue(300);
        assertFalse(PolymorphManager.apply(HOST.player, big, "minecraft:sheep", 200));
    }

    @Test
    void aShapeUnloadedWithItsChunkStaysOneMobAndTurnsBackAfterItLoads() {
        assertTrue(PolymorphManager.apply(HOST.player, mob(EntityTypes.ZOMBIE, 12.5, -8.5), "minecraft:sheep", 100));
        Mob shape = at(12.5, -8.5).get(0);
        // Each round saves the shape with the level's registry context, removes it as unloaded to
        // its chunk, and loads it back from the saved tag.
        for (int round = 0; round < 2; round++) {
            TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, HOST.player.level().registryAccess());
            shape.save(saved);
            shape.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            // the first time the server ticks while the chunk is away; the second time it loads again at once
            if (round == 0) HOST.tick(20);
            assertEquals(List.of(), at(12.5, -8.5), "nothing stands in the unloaded chunk");
            shape = (Mob) EntityType.loadEntityRecursive(saved.buildResult(), HOST.player.level(),
                    new EntitySpawnRequest(EntitySpawnReason.LOAD, false), entity -> entity);
            HOST.player.level().addFreshEntity(shape);
        }
        HOST.tick(100);
        // Exactly one zombie shows the original came back once, with no sheep or second copy left.
        assertEquals(List.of(EntityTypes.ZOMBIE), at(12.5, -8.5).stream().map(Mob::getType).toList());
    }

    @Test
    void aDisguisedPlayerIsDrawnAsTheShapeCannotCastAndTurnsBackWhenHurt() {
        // A second player is placed near the host player, so its disguise appears in the host's
        // frame.
        ServerPlayer other = new ServerPlayer(HOST.server, HOST.player.level(), "Other");
        other.snapTo(-4.5, 64, 4.5, 0, 0);
        HOST.server.getPlayerList().placeNewPlayer(other);
        assertTrue(PolymorphManager.apply(HOST.player, other, "minecraft:sheep", 200));
        HOST.tick(1);
        // The disguised player is drawn as a sheep, and the real player's name tag is still shown.
        assertTrue(drawn().containsAll(List.of("entity minecraft:sheep", "name tag \"Other\"")));
        // Now the host player is disguised. Pressing fire must not add fire to its prepared
        // formula, and no hand is drawn.
        assertTrue(PolymorphManager.apply(other, HOST.player, "minecraft:sheep", 200));
        HOST.line("key.magicka.fire");
        assertFalse(CastingServer.prepared(HOST.player).has(Element.FIRE));
        assertFalse(drawn().stream().anyMatch(line -> line.startsWith("hand")));
        // One point of magic damage ends the disguise. After the next tick the client has dropped
        // the shape entry and draws the hand again.
        HOST.player.hurtServer(HOST.player.level(), HOST.player.damageSources().magic(), 1);
        HOST.tick(1);
        assertFalse(MagicNetwork.clientShapes.containsKey(HOST.player.getId()));
        assertTrue(drawn().stream().anyMatch(line -> line.startsWith("hand")));
    }
}

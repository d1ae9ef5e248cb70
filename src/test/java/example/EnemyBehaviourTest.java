/*
 * Spawns special enemies near the shared player DEV, lets the server run through wait lines, then
 * checks health, statuses, element locks, blocks and mob state. fresh runs before each test: it
 * discards every non-player entity and strips DEV's stored statuses, effects, fire and element
 * locks. It also puts DEV back at the origin with 20 health and no motion, and clears the prepared
 * elements. The static block presses the toggle once for the whole class, and keys sends magicka
 * key names so tests can prepare and cast elements.
 */
package example;

import static com.zenremex.magicka.MagicStatuses.has;
import static com.zenremex.magicka.enemy.MagicEnemies.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.CastingServer;
import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.MagicStatuses.Status;
import com.zenremex.magicka.enemy.Burrower;
import com.zenremex.magicka.enemy.Countermage;
import com.zenremex.magicka.enemy.GoblinBomb;
import com.zenremex.magicka.enemy.GoblinBomber;
import com.zenremex.magicka.enemy.MushroomNurse;
import com.zenremex.magicka.enemy.SpecialEnemy;
import com.zenremex.magicka.enemy.StoneEater;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each special enemy against the player "Dev" standing at (0.5, 64, 0.5) facing +Z. */
class EnemyBehaviourTest {
    static final Host HOST = Host.boot();
    static final ServerLevel LEVEL = HOST.server.overworld();
    static final ServerPlayer DEV = HOST.player;

    static {
        // Runs once when the class loads; fresh never presses the toggle, so it is not repeated
        // between tests.
        HOST.line("key.magicka.toggle");
    }

    @BeforeEach
    void fresh() {
        // Players stay because DEV is shared by every test; every other entity left by the
        // previous test is discarded.
        LEVEL.getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        DEV.getPersistentData().remove("magicka:statuses");
        DEV.removeAllEffects();
        DEV.clearFire();
        ElementLocks.clear(DEV);
        // Yaw 0 faces +Z, the side on which the tests place their enemies.
        DEV.snapTo(0.5, 64, 0.5, 0, 0);
        // Zeroes motion so a knock-up from an earlier test does not carry over.
        DEV.setDeltaMovement(Vec3.ZERO);
        DEV.setHealth(20);
        // Drops any elements still prepared by the previous test.
        HOST.line("key.magicka.clear");
    }

    static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(LEVEL, EntitySpawnReason.COMMAND);
        // Yaw 180 faces -Z, so a mob placed ahead on +Z faces DEV.
        mob.snapTo(x, 64, z, 180, 0);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    static void keys(String... keys) {
        for (String key : keys) {
            HOST.line("key.magicka." + key);
        }
    }

    @Test
    void shieldBeetleChargesThePlayerAheadAndRecoversExposed() {
        SpecialEnemy beetle = spawn(SHIELD_BEETLE.get(), 0.5, 6.5);
        HOST.line("wait 30");
        assertEquals(14, DEV.getHealth());
        // The charge takes DEV from 20 to 14, and the beetle is then in action 2.
        assertEquals(2, beetle.action());
    }

    @Test
    void elementBinderLocksTheElementsThePlayerPrepared() {
        keys("fire", "cold");
        spawn(ELEMENT_BINDER.get(), 0.5, 9.5);
        HOST.line("wait 45");
        assertTrue(ElementLocks.locked(DEV, Element.FIRE) && ElementLocks.locked(DEV, Element.COLD));
        keys("fire", "earth");
        // Fire is locked, so pressing fire then earth prepares only earth.
        assertEquals(List.of(Element.EARTH), CastingServer.prepared(DEV).elements());
    }

    @Test
    void stoneCrawlerSlamsThePlayerInReach() {
        spawn(STONE_CRAWLER.get(), 0.5, 2.5);
        HOST.line("wait 20");
        assertEquals(12, DEV.getHealth());
    }

    @Test
    void stoneEaterEatsABlockOfTheWallThePlayerRaised() {
        // The earth-earth-arcane cast raises a wall, and (0, 64, 2) is the block the eater is
        // expected to take.
        keys("earth", "earth", "arcane", "directed");
        HOST.line("wait 30");
        BlockPos meal = new BlockPos(0, 64, 2);
        assertTrue(StoneEater.edible(LEVEL.getBlockState(meal)));
        StoneEater eater = spawn(STONE_EATER.get(), 0.5, 4.5);
        eater.setHealth(20);
        HOST.line("wait 30");
        assertTrue(LEVEL.getBlockState(meal).isAir());
        // Set to 20 before the meal, the eater has 22 afterwards and a stone shell.
        assertEquals(22, eater.getHealth());
        assertTrue(has(eater, Status.STONE_SHELL));
    }

    @Test
    void stoneEaterLeavesPuddlesAndLight() {
        assertFalse(StoneEater.edible(MagicBlocks.PUDDLE.get().defaultBlockState()));
        assertFalse(StoneEater.edible(MagicBlocks.LIGHT.get().defaultBlockState()));
        // Plain stone is refused too, so edible is not just any solid block.
        assertFalse(StoneEater.edible(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void caveSkitterBitesThePlayerInReach() {
        spawn(CAVE_SKITTER.get(), 0.5, 1.5);
        HOST.line("wait 3");
        assertEquals(18, DEV.getHealth());
    }

    @Test
    void caveWispDazzlesThePlayer() {
        spawn(CAVE_WISP.get(), 0.5, 4.5);
        HOST.line("wait 20");
        // The dazzle costs 1.5 health and leaves DEV obscured.
        assertEquals(18.5F, DEV.getHealth());
        assertTrue(has(DEV, Status.OBSCURED));
    }

    @Test
    void burrowerDigsInAndBurstsUpUnderThePlayer() {
        Burrower burrower = spawn(BURROWER.get(), 0.5, 8.5);
        HOST.line("wait 21");
        assertTrue(burrower.burrowed() && burrower.isInvisible());
        // Moves DEV to within a block of the buried burrower so it can burst up beneath him.
        DEV.snapTo(0.5, 64, 7.5, 0, 0);
        HOST.line("wait 15");
        assertTrue(burrower.surfaced());
        assertEquals(14, DEV.getHealth());
        // Upward motion shows DEV was thrown up as well as hurt from 20 to 14.
        assertTrue(DEV.getDeltaMovement().y > 0);
    }

    @Test
    void burrowerIsDrivenOutStunnedByPuddleIceAndRoots() {
        for (var block : new MagicBlocks.TemporaryBlock[] {MagicBlocks.PUDDLE.get(), MagicBlocks.ICE.get(), MagicBlocks.ROOT.get()}) {
            Burrower burrower = spawn(BURROWER.get(), 0.5, 8.5);
            HOST.line("wait 21");
            assertTrue(burrower.burrowed());
            // The puddle goes into the burrower's own block, while ice and roots go into the block
            // below it.
            BlockPos at = block == MagicBlocks.PUDDLE.get() ? burrower.blockPosition() : burrower.blockPosition().below();
            LEVEL.setBlock(at, block.defaultBlockState(), 3);
            HOST.line("wait 1");
            assertTrue(burrower.surfaced() && has(burrower, Status.STUNNED), block.toString());
            // Puts the ground back as stone when the spot was at y 63, and as air otherwise, so
            // the next loop pass starts on the same floor.
            LEVEL.setBlock(at, (at.getY() == 63 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
            burrower.discard();
        }
    }

    @Test
    void mushroomNurseHealsTheWoundedAlly() {
        Mob zombie = spawn(EntityTypes.ZOMBIE, 6.5, 12.5);
        zombie.setHealth(5);
        spawn(MUSHROOM_NURSE.get(), 3.5, 12.5);
        HOST.line("wait 17");
        // The nurse raises the zombie from 5 to 11 and leaves it regenerating.
        assertEquals(11, zombie.getHealth());
        assertTrue(has(zombie, Status.REGENERATING));
    }

    @Test
    void mushroomNurseRunsFromAPlayerClose() {
        MushroomNurse nurse = spawn(MUSHROOM_NURSE.get(), 0.5, 3.5);
        HOST.line("wait 2");
        // A navigation target beyond the nurse's start at z 3.5 means it is heading away from DEV
        // at 0.5.
        assertTrue(nurse.getNavigation().targetPosition().z > 3.5);
    }

    // Floods outlive a test, so the two flood tests keep to corners of their own.
    @Test
    void floodCasterFloodsThePlayer() {
        DEV.snapTo(-15.5, 64, -15.5, 0, 0);
        spawn(FLOOD_CASTER.get(), -15.5, -6.5);
        HOST.line("wait 32");
        assertTrue(has(DEV, Status.WET));
    }

    @Test
    void floodDousesAGoblinBombAndAnInterruptedBomberDropsOne() {
        DEV.snapTo(15.5, 64, -15.5, 0, 0);
        Mob caster = spawn(FLOOD_CASTER.get(), 15.5, -6.5);
        HOST.line("wait 22");
        // After the flood has started, a bomb is created at DEV's feet with a fuse of 50; one tick
        // later it is gone and DEV is unhurt.
        GoblinBomb bomb = GoblinBomb.create(caster, DEV.position(), 50);
        HOST.line("wait 1");
        assertTrue(bomb.isRemoved());
        assertEquals(20, DEV.getHealth());
        // The bomber goes in the opposite corner, away from the flood, with DEV nine blocks in
        // front of it.
        GoblinBomber bomber = spawn(GOBLIN_BOMBER.get(), -15.5, 15.5);
        DEV.snapTo(-15.5, 64, 6.5, 0, 0);
        HOST.line("wait 5");
        bomber.hurt(DEV.damageSources().playerAttack(DEV), 4);
        // The hit bomber drops a bomb within a block of itself, and that bomb has a fuse of 25.
        assertEquals(25, LEVEL.getEntitiesOfClass(GoblinBomb.class, bomber.getBoundingBox().inflate(1), b -> true).getFirst().fuse);
    }

    @Test
    void countermageWardsTheElementCastAtIt() {
        Countermage mage = spawn(COUNTERMAGE.get(), 0.5, 3.5);
        // Five fire-fire-fire casts at the mage, 5 ticks apart, then 40 more ticks to let it ward.
        for (int i = 0; i < 5; i++) {
            keys("fire", "fire", "fire", "directed");
            HOST.line("wait 5");
        }
        HOST.line("wait 40");
        assertEquals(Element.FIRE, mage.warded());
    }

    @Test
    void sparkImpShootsLightningAtThePlayer() {
        spawn(SPARK_IMP.get(), 0.5, 5.5);
        HOST.line("wait 20");
        assertEquals(18, DEV.getHealth());
    }

    @Test
    void sparkImpPrefersAWetPlayer() {
        ServerPlayer wet = new ServerPlayer(HOST.server, LEVEL, "Wet");
        wet.snapTo(0.5, 64, 3.5, 0, 0);
        HOST.server.getPlayerList().placeNewPlayer(wet);
        MagicStatuses.apply(wet, Status.WET, 400, 1);
        Mob imp = spawn(SPARK_IMP.get(), 0.5, 8.5);
        HOST.line("wait 20");
        // The imp targets the wet player even though DEV stands in front of it as well.
        assertEquals(wet, imp.getTarget());
        HOST.server.getPlayerList().remove(wet);
    }

    @Test
    void goblinMagesShootFireColdAndLightning() {
        spawn(GOBLIN_MAGE.get(), -5.5, 9.5);
        spawn(GOBLIN_FROST_MAGE.get(), 0.5, 9.5);
        spawn(GOBLIN_STORM_MAGE.get(), 5.5, 9.5);
        HOST.line("wait 45");
        assertTrue(DEV.isOnFire());
        assertTrue(DEV.hasEffect(MobEffects.SLOWNESS));
        // The three mages together set DEV on fire, slow him and bring him to 10 health or less.
        assertTrue(DEV.getHealth() <= 10, "health " + DEV.getHealth());
    }

    @Test
    void goblinBomberLobsABombThatBlowsUpAtThePlayer() {
        spawn(GOBLIN_BOMBER.get(), 0.5, 8.5);
        HOST.line("wait 71");
        assertTrue(DEV.getHealth() < 14, "health " + DEV.getHealth());
        // After 71 ticks DEV is below 14 and no bomb remains within 24 blocks horizontally.
        assertTrue(LEVEL.getEntitiesOfClass(GoblinBomb.class, new AABB(-24, 0, -24, 24, 128, 24), b -> true).isEmpty());
    }

    @Test
    void goblinShamanRalliesAndHealsGoblins() {
        Mob warrior = spawn(GOBLIN_WARRIOR.get(), 5.5, 12.5);
        warrior.setHealth(6);
        spawn(GOBLIN_SHAMAN.get(), 0.5, 12.5);
        HOST.line("wait 32");
        assertEquals(10, warrior.getHealth());
        // The shaman heals the warrior from 6 to 10 and gives it strength and speed.
        assertTrue(warrior.hasEffect(MobEffects.STRENGTH) && warrior.hasEffect(MobEffects.SPEED));
    }

    @Test
    void goblinWarriorStrikesThePlayerInReach() {
        spawn(GOBLIN_WARRIOR.get(), 0.5, 1.5);
        HOST.line("wait 3");
        assertEquals(16, DEV.getHealth());
    }

    @Test
    void goblinArcherDrawsThenShoots() {
        SpecialEnemy archer = spawn(GOBLIN_ARCHER.get(), 0.5, 10.5);
        HOST.line("wait 10");
        // After 10 ticks the archer is in action 1 and DEV is still at 20; 20 more ticks bring DEV
        // to 17.
        assertEquals(1, archer.action());
        assertEquals(20, DEV.getHealth());
        HOST.line("wait 20");
        assertEquals(17, DEV.getHealth());
    }
}

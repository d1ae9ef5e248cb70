/*
 * Casts every legend from a shared Arena, with a zombie spawned at (0.5, 64, 4.5), and checks one
 * outcome each, either on the zombie or on the caster. legends() lists rows of display name, self
 * flag, ticks to wait, setup and result. legend() resets the arena, runs the setup, casts, waits
 * and tests the result. grass and wall lay terrain in setups and test it again in results. The
 * remaining tests cover a time-stopped mob thawing when it joins the level, and confusion and
 * charm keeping mobs off the caster.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Every legend in the catalogue, typed by its incantation and cast directed or on oneself. */
class LegendTest {
    static final Arena A = new Arena();
    static final ServerPlayer P = A.player;
    static final ServerLevel LEVEL = A.level;

    /**
     * True once the mob has lost any health.
     */
    static boolean hurt(Mob z) { return z.getHealth() < z.getMaxHealth(); }
    /**
     * Reads the caster, not the zombie, and needs health above 10.
     */
    static boolean healed() { return P.getHealth() > 10; }
    static void at(Entity e, double x, double z) { e.setPos(x, 64, z); }

    /** Lays a patch of grass around z, or tells whether anything grows on it. */
    static boolean grass(int z, boolean lay) {
        boolean grown = false;
        for (int x = -2; x <= 2; x++) {
            for (int dz = z - 2; dz <= z + 2; dz++) {
                // A 5 × 5 patch of grass blocks at y 63 centred on (0, z); the check looks at the
                // layer above it.
                if (lay) LEVEL.setBlock(new BlockPos(x, 63, dz), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                // The check also runs while laying, so a lay call reports anything already
                // standing above the patch.
                grown |= !LEVEL.getBlockState(new BlockPos(x, 64, dz)).isAir();
            }
        }
        return grown;
    }

    /** Raises a weak wall across the path at z, or tells whether any of it is gone. */
    static boolean wall(int z, Block block) {
        boolean gone = false;
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y <= 66; y++) {
                // A wall 5 wide and 3 high, from y 64 to 66, across z. A null block lays nothing
                // and only checks.
                if (block != null) LEVEL.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
                // Any air in the wall counts, so a single broken block makes it gone.
                gone |= LEVEL.getBlockState(new BlockPos(x, y, z)).isAir();
            }
        }
        return gone;
    }

    static Arguments row(String legend, boolean self, int ticks, Consumer<Zombie> setup, Predicate<Zombie> result) {
        // The mode suffix becomes part of the test's display name; legend() drops it again by
        // cutting at the first space.
        return Arguments.of(legend + (self ? " on oneself" : " directed"), self, ticks, setup, result);
    }

    static Stream<Arguments> legends() {
        // behind moves the zombie to z -3.5, on the other side of z 0 from its spawn at 4.5.
        Consumer<Zombie> none = z -> {}, behind = z -> at(z, 0.5, -3.5);
        // Each result runs after the row's wait. Most check the zombie, but some, such as
        // kamehameha on oneself or mjolnir directed, check the caster's height instead.
        return Stream.of(
                row("flowers", false, 60, z -> grass(4, true), z -> grass(4, false)),
                row("flowers", true, 60, z -> grass(-6, true), z -> grass(-6, false)),
                row("zoltraak", false, 45, none, LegendTest::hurt),
                row("kamehameha", false, 65, none, LegendTest::hurt),
                row("kamehameha", true, 65, none, z -> P.getY() > 70),
                row("rasengan", false, 45, none, LegendTest::hurt),
                row("chidori", false, 45, none, LegendTest::hurt),
                row("expelliarmus", false, 40, z -> z.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.AMETHYST_SHARD)),
                        z -> z.getMainHandItem().isEmpty()),
                row("patronus", false, 60, none, LegendTest::hurt),
                row("patronus", true, 35, z -> at(z, 3.5, 0.5), LegendTest::hurt),
                row("shout", false, 45, none, LegendTest::hurt),
                row("shout", true, 45, behind, LegendTest::hurt),
                row("explosion", false, 85, none, LegendTest::hurt),
                row("explosion", true, 85, none, z -> P.getY() > 70),
                row("time_stop", false, 35, z -> z.setNoAi(false), Mob::isNoAi),
                row("shall_not_pass", false, 35, none, LegendTest::hurt),
                row("shall_not_pass", true, 35, behind, LegendTest::hurt),
                row("defibrillator", false, 32, none, z -> healed()),
                row("defibrillator", true, 32, z -> P.setHealth(4), z -> P.getHealth() >= 16),
                row("life_drain", false, 35, z -> P.setXRot(10), LegendTest::hurt),
                row("life_drain", true, 35, behind, LegendTest::hurt),
                row("purifying_flame", false, 35, none, LegendTest::hurt),
                row("purifying_flame", true, 35, behind, LegendTest::hurt),
                row("cryosleep", false, 35, none, LegendTest::hurt),
                row("cryosleep", true, 35, none, z -> P.hasEffect(MobEffects.RESISTANCE)),
                row("phoenix", false, 35, none, LegendTest::reborn),
                row("phoenix", true, 35, none, LegendTest::reborn),
                row("kaioken", true, 35, none, z -> P.hasEffect(MobEffects.STRENGTH)),
                row("protego", false, 35, none, LegendTest::hurt),
                row("protego", true, 31, z -> at(z, 10.5, 0.5), z -> {
                    // Protego on oneself: after the cast the caster is moved to x 8, near the
                    // zombie placed at x 10.5, and 5 more ticks must leave the zombie hurt.
                    at(P, 8, 0.5);
                    A.host.tick(5);
                    return hurt(z);
                }),
                row("zombie_cure", false, 35, z -> A.spawn(EntityTypes.ZOMBIE_VILLAGER, 1.5, 4.5),
                        z -> !LEVEL.getEntitiesOfClass(Villager.class, z.getBoundingBox().inflate(8)).isEmpty()),
                row("zombie_cure", true, 35, behind, LegendTest::hurt),
                row("wellspring", false, 35, none, z -> healed()),
                row("wellspring", true, 115, z -> P.setXRot(5), z -> P.getHealth() >= 14),
                row("amaterasu", false, 35, none, Entity::isOnFire),
                row("amaterasu", true, 35, z -> at(z, 0.5, -2.5), Entity::isOnFire),
                row("mjolnir", false, 35, none, z -> P.getY() > 66),
                row("mjolnir", true, 35, behind, LegendTest::hurt),
                row("accio", false, 35, none, z -> z.getZ() < 4),
                row("accio", true, 35, z -> LEVEL.addFreshEntity(new ItemEntity(LEVEL, 0.5, 64, -6.5, new ItemStack(Items.SNOWBALL))),
                        z -> LEVEL.getEntitiesOfClass(ItemEntity.class, P.getBoundingBox().inflate(16)).getFirst().getZ() > -6),
                row("infinity", false, 35, z -> at(z, 0.5, 2), z -> z.getZ() > 3),
                row("aura_scale", false, 35, z -> { z.setHealth(5); A.spawn(EntityTypes.ZOMBIE, 4.5, 4.5); }, z -> z.getTarget() instanceof Zombie),
                row("judradjim", false, 75, none, LegendTest::hurt),
                row("judradjim", true, 75, behind, LegendTest::hurt),
                row("igni", false, 35, none, Entity::isOnFire),
                row("igni", true, 35, behind, Entity::isOnFire),
                row("aard", false, 40, z -> wall(3, Blocks.DIRT), z -> wall(3, null)),
                row("aard", true, 40, z -> wall(-3, Blocks.DIRT), z -> wall(-3, null)),
                row("quen", false, 35, none, z -> P.getAbsorptionAmount() > 0),
                row("axii", false, 40, z -> A.spawn(EntityTypes.ZOMBIE, 6.5, 4.5), z -> z.getTarget() instanceof Zombie),
                row("yrden", false, 35, none, z -> z.hasEffect(MobEffects.SLOWNESS)),
                row("yrden", true, 35, behind, z -> z.hasEffect(MobEffects.SLOWNESS)),
                row("portal", false, 35, z -> { P.setXRot(5); at(z, 0.5, 3); }, z -> z.getZ() > 10),
                row("portal", true, 35, z -> { at(P, 0.5, -12); at(z, 0.5, -9.5); }, z -> z.getZ() > -3));
    }

    /** An armed phoenix turns a deadly blow into half health. */
    static boolean reborn(Zombie z) {
        // 100 magic damage would kill. An armed phoenix must leave the caster alive at exactly 10
        // health.
        P.hurtServer(LEVEL, P.damageSources().magic(), 100);
        return P.isAlive() && P.getHealth() == 10;
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("legends")
    void legend(String name, boolean self, int ticks, Consumer<Zombie> setup, Predicate<Zombie> result) {
        // Resets the arena for each row so earlier casts and spawns don't carry over.
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 4.5);
        setup.accept(zombie);
        // For example, "time_stop directed" becomes the spell key "legend_time_stop", cast with
        // self false.
        A.cast("legend_" + name.substring(0, name.indexOf(' ')), self);
        A.host.tick(ticks);
        // The message is built only on failure and reports both the zombie's and the caster's
        // health and position.
        assertTrue(result.test(zombie), () -> "health " + zombie.getHealth() + " at " + zombie.position() + ", caster " + P.getHealth() + " at " + P.position());
    }

    @Test
    void aMobLeftFrozenByTimeStopThawsWhenItJoins() {
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
        // The zombie is made as if left frozen, with no AI plus the magicka:time_stop flag in its
        // persistent data. Adding it to the level must give its AI back.
        zombie.setNoAi(true);
        zombie.getPersistentData().putBoolean("magicka:time_stop", true);
        LEVEL.addFreshEntity(zombie);
        assertFalse(zombie.isNoAi());
    }

    @Test
    void aMobConfusedAgainStaysConfusedWhenTheFirstConfusionEnds() {
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 4.5);
        // Two axii casts 100 ticks apart. After the first confusion's time has passed, the mob
        // must still refuse a target set on the caster.
        A.cast("legend_axii", false);
        A.host.tick(100);
        A.cast("legend_axii", false);
        A.host.tick(100);
        zombie.setTarget(P);
        assertNull(zombie.getTarget());
    }

    @ParameterizedTest
    @ValueSource(strings = {"axii directed", "aura_scale directed"})
    void confusedAndCharmedMobsLeaveTheCasterAlone(String name) {
        // Reuses legend() with a 40-tick wait and the zombie at 5 health. The result sets the
        // caster as its target and expects the target dropped.
        legend(name, false, 40, z -> z.setHealth(5), z -> {
            z.setTarget(P);
            return z.getTarget() == null;
        });
    }
}

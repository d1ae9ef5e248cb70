package example;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The spell tests' bench: a fresh spot for the player, still zombies, walls, and spells typed as a player types them. */
final class SpellBench {
    /** Clears the mobs left by other tests and puts the player, whole and free of statuses, at (x, 64, z) facing +Z. */
    static void at(Host h, double x, double z) {
        // Players are kept, and every other living thing within 80 blocks is discarded.
        h.player.level().getEntitiesOfClass(LivingEntity.class, h.player.getBoundingBox().inflate(80), e -> !(e instanceof Player))
                .forEach(Entity::discard);
        h.player.snapTo(x, 64, z, 0, 0);
        // Velocity is zeroed so that motion from a dash in an earlier cast does not carry over.
        h.player.setDeltaMovement(Vec3.ZERO);
        h.player.setHealth(h.player.getMaxHealth());
        for (MagicStatuses.Status s : MagicStatuses.Status.values()) MagicStatuses.remove(h.player, s);
        h.tick(1);
    }

    static Zombie zombie(Host h, double x, double z) {
        Zombie zombie = EntityTypes.ZOMBIE.create(h.player.level(), EntitySpawnReason.COMMAND);
        // Yaw 180 faces -Z, toward a player who faces +Z from a smaller z.
        zombie.snapTo(x, 64, z, 180, 0);
        // Without AI, the zombie stays where the test put it.
        zombie.setNoAi(true);
        h.player.level().addFreshEntity(zombie);
        return zombie;
    }

    /** Stone from x0 to x1 at z, four blocks high on the floor. */
    static void wall(Host h, int x0, int x1, int z) {
        for (int x = x0; x <= x1; x++)
            for (int y = 64; y < 68; y++) h.player.level().setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Arms magic when it is off, clears the board, types the elements, taps key.magicka.KEY and runs WAIT ticks. */
    static void cast(Host h, String key, int wait, String... elements) {
        if (!MagicNetwork.clientState.enabled()) h.line("key.magicka.toggle");
        // The board is cleared so that elements from an earlier cast do not join these.
        h.line("key.magicka.clear");
        for (String e : elements) h.line("key.magicka." + e);
        h.line("key.magicka." + key);
        h.tick(wait);
    }
}

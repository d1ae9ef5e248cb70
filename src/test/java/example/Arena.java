package example;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.RecipeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The boot's level made ready for one cast: spells typed by catalogue id, fresh mobs on a fresh floor. */
final class Arena {
    final Host host = Host.boot();
    final ServerPlayer player = host.player;
    final ServerLevel level = player.level();

    <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        // Stands on the stone at y 63. Yaw 180 faces -Z, back toward a caster looking +Z, and no
        // AI keeps it where the asserts expect it.
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        mob.snapTo(x, 64, z, 180, 0);
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Types the spell's elements in its spoken order, then casts it directed or on oneself. */
    void cast(String id, boolean self) {
        // Empties the board so elements left from before can't join this formula.
        host.line("key.magicka.clear");
        // Spoken order matters: the same elements typed out of order can cast a weaker spell or
        // break the incantation.
        RecipeRegistry.byId(Identifier.parse("magicka:" + id)).spoken()
                .forEach(e -> host.line("key.magicka." + e.name().toLowerCase()));
        host.line(self ? "key.magicka.self" : "key.magicka.directed");
    }

    /**
     * Clears away everything an earlier test left: other entities, running spells, the floor's scars. The caster
     * stands armed at (0.5, 64, 0.5) with half health, facing +Z and looking 22 degrees down at the floor 4 ahead.
     */
    void reset() {
        // Everything but the player within 64 blocks goes.
        level.getEntities((Entity) null, player.getBoundingBox().inflate(64), e -> e != player).forEach(Entity::discard);
        // 650 ticks lets spells still running from an earlier test play out before the floor is
        // rebuilt.
        host.tick(650);
        // 49 by 49 columns: fresh stone at y 63, and air from 64 to 67 to clear walls or blocks a
        // spell left.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
                for (int y = 64; y <= 67; y++) level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        player.snapTo(0.5, 64, 0.5, 0, 22);
        player.setDeltaMovement(Vec3.ZERO);
        player.removeAllEffects();
        // Half health leaves room for a heal to show.
        player.setHealth(10);
        player.messages.clear();
        MagicConfig.UNLOCK_ALL.set(true);
        // The toggle flips, so it is pressed only when disarmed.
        if (!MagicNetwork.clientState.enabled()) host.line("key.magicka.toggle");
    }
}

package example;

import com.zenremex.magicka.MagicNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** A player's cast: stand at (x + 0.5, 64, 0.5) facing +Z, type the elements, press the cast key, wait. */
final class Cast {
    /**
     * intent is the cast key's suffix, such as "directed" or "self". wait is in ticks and covers
     * wind-up and flight.
     */
    static void at(Host host, int x, float pitch, String intent, int wait, String... elements) {
        type(host, x, pitch, elements);
        host.line("key.magicka." + intent);
        host.line("wait " + wait);
    }

    static void type(Host host, int x, float pitch, String... elements) {
        // Yaw 0 faces +Z and pitch tilts the aim. Zeroed motion keeps a push from an earlier cast
        // from moving the caster.
        host.player.snapTo(x + 0.5, 64, 0.5, 0, pitch);
        host.player.setDeltaMovement(Vec3.ZERO);
        // The toggle flips, so press it only when disarmed.
        if (!MagicNetwork.clientState.enabled()) host.line("key.magicka.toggle");
        host.line("key.magicka.clear");
        for (String element : elements) host.line("key.magicka." + element);
    }

    /** The cells holding the block within 3 columns of x. */
    static List<BlockPos> blocks(Host host, Block block, int x) {
        // |x - column| <= 3, so x = 10 takes columns 7 through 13.
        return host.player.level().getBlocks().entrySet().stream()
                .filter(e -> e.getValue().is(block) && Math.abs(e.getKey().getX() - x) <= 3).map(e -> e.getKey()).toList();
    }
}

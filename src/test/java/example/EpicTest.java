/*
 * Runs each epic spell from a shared Arena and checks two things: the effect on a zombie at the
 * focus, and the channel state the client sees through MagicNetwork. The parameterised test casts,
 * waits 100 ticks, then moves the caster and expects a broken-channel message. The second test
 * roofs over the area and expects the cast to be refused without channeling.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.MagicStatuses.Status;

import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Epic spells: channeled from where the caster stood, they rage at the focus until the caster moves. */
class EpicTest {
    static final Arena A = new Arena();

    static Stream<Arguments> epics() {
        // Three epics pass once the zombie has lost any health; the blizzard instead needs the
        // CHILLED status.
        Predicate<Zombie> hurt = z -> z.getHealth() < z.getMaxHealth();
        return Stream.of(
                Arguments.of("epic_storm", hurt),
                Arguments.of("epic_meteors", hurt),
                Arguments.of("epic_tornado", hurt),
                Arguments.of("epic_blizzard", (Predicate<Zombie>) z -> MagicStatuses.has(z, Status.CHILLED)));
    }

    static boolean channeling() {
        return MagicNetwork.clientState.channeling();
    }

    static boolean told(String key) {
        // Compares the whole message text with the key. These messages read as bare translation
        // keys, as the exact string checks in these tests show.
        return A.player.messages.stream().anyMatch(m -> m.getString().equals(key));
    }

    @ParameterizedTest
    @MethodSource("epics")
    void epicRagesAtTheFocusUntilTheCasterMoves(String epic, Predicate<Zombie> result) {
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 4.5);
        A.cast(epic, false);
        A.host.tick(100);
        assertTrue(channeling() && result.test(zombie));
        // Moving the caster and ticking once must end the channel and send channel_broken.
        A.player.setPos(1.5, 64, 0.5);
        A.host.tick(1);
        assertTrue(told("hud.magicka.channel_broken"));
        assertFalse(channeling());
    }

    @Test
    void aRoofOverTheFocusDeniesTheEpic() {
        A.reset();
        for (int x = -8; x <= 8; x++) {
            // Lays a stone layer at y 67 over x -8..8 and z -4..12. Flag 3 makes neighbours update
            // and tells clients of each change.
            for (int z = -4; z <= 12; z++) A.level.setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), 3);
        }
        A.cast("epic_storm", false);
        assertTrue(told("hud.magicka.epic_cramped"));
        assertFalse(channeling());
    }
}

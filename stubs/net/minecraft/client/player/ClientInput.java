// Stand-in for Minecraft's ClientInput, written from this mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

/**
 * The local player's movement input for the current tick: which movement keys are held, and the resulting move
 * vector (x sideways, left positive; y forward). Read from the host's movement mappings each client tick.
 */
public class ClientInput {
    public Input keyPresses = new Input(false, false, false, false, false, false, false);
    public Vec2 moveVector = Vec2.ZERO;

    /** Internal: reads the movement mappings of the options. */
    public void tick(Options options) {
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(),
                options.keySprint.isDown());
        float forward = axis(keyPresses.forward(), keyPresses.backward());
        float left = axis(keyPresses.left(), keyPresses.right());
        float length = (float) Math.sqrt(forward * forward + left * left);
        moveVector = length == 0 ? Vec2.ZERO : new Vec2(left / length, forward / length);
    }

    private static float axis(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }
}

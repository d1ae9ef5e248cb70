// Stand-in for Minecraft's CommandSourceStack, written from this mod's calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and from where: the entity (may be null), level, position, rotation and permission level.
 * Feedback is kept in {@link #feedback} and, for a player source, added to the player's messages.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final Vec2 rotation;
    private final int permissionLevel;
    /** Internal: the feedback sent to this source, successes and failures in order. */
    public final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, Vec2 rotation, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.rotation = rotation;
        this.permissionLevel = permissionLevel;
    }

    /** Internal: a player's source at the player's position and rotation. */
    public static CommandSourceStack of(ServerPlayer player, int permissionLevel) {
        return new CommandSourceStack(player, player.level(), player.position(),
                new Vec2(player.getXRot(), player.getYRot()), permissionLevel);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** x is the pitch, y the yaw, in degrees. */
    public Vec2 getRotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Internal: the permission level the permission checks test. */
    public int permissionLevel() {
        return permissionLevel;
    }

    /**
     * broadcastToAdmins is ignored; Minecraft also relays the message to operators when true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        // Sent unstyled here; Minecraft colours failures red.
        send(message);
    }

    private void send(Component message) {
        feedback.add(message);
        if (entity instanceof ServerPlayer player) player.messages.add(message);
    }
}

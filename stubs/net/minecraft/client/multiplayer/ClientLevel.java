// Stand-in for Minecraft's ClientLevel, written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The client's level: it shares the server level's blocks, entities, time and border (client and server are one
 * JVM), so it answers from them. The one difference is the client's own player: where the server level holds the
 * server player, the client level shows the local player. Particles and sounds added here are kept here.
 */
public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
        this.serverLevel = serverLevel;
    }

    /** Internal: the server level this level shows. */
    public Level serverLevel() {
        return serverLevel;
    }

    /** The entity as this client sees it: the local player in place of its server player. */
    private static Entity view(Entity entity) {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && entity == local.serverPlayer() ? local : entity;
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : super.getAllEntities()) {
            out.add(view(entity));
        }
        return out;
    }

    @Override
    public Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        return entity == null ? null : view(entity);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Entity entity = super.getEntity(uuid);
        return entity == null ? null : view(entity);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        // This scans every entity, unlike the real client level, which looks only in the entity
        // sections the box touches.
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                out.add(player);
            }
        }
        return out;
    }
}

// Stand-in for NeoForge's RegisterSpawnPlacementsEvent, written from this mod's calls.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event in which entity types get their natural-spawn placement rule. */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    /**
     * Only REPLACE exists here. NeoForge also has AND and OR, which combine with the existing
     * predicate.
     */
    public enum Operation {
        REPLACE
    }

    /** One registered placement. */
    public record Placement<T extends Entity>(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    private final List<Placement<?>> placements = new ArrayList<>();

    public RegisterSpawnPlacementsEvent() {
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        placements.add(new Placement<>(entityType, placementType, heightmap, predicate, operation));
    }

    /** Internal: the placements registered, in order. */
    public List<Placement<?>> getPlacements() {
        return List.copyOf(placements);
    }
}

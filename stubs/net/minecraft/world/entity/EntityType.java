// Stand-in for Minecraft's EntityType, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/** A kind of entity: its factory, category and size. Made with EntityType.Builder. */
public class EntityType<T extends Entity> {
    static {
        EntityTypes.bootstrap();
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final ResourceKey<EntityType<?>> key;

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.key = key;
    }

    /** A new entity of this type in the level (not yet added to it); null if the type has no factory. */
    public T create(Level level, EntitySpawnReason reason) {
        // Unlike Minecraft, whose create first returns null when the type is not enabled by the
        // level's feature flags, this stub only checks for a missing factory and ignores the
        // reason argument.
        return factory == null ? null : factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    /** The key given to build(), or null. */
    public ResourceKey<EntityType<?>> key() {
        return key;
    }

    /** The registry id this type is registered under, or null while unregistered. */
    public Identifier id() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this);
    }

    public String getDescriptionId() {
        Identifier id = id();
        return id == null ? "entity.unregistered" : "entity." + id.toString().replace(':', '.');
    }

    /** This type's holder in the built-in entity type registry. */
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        Identifier id = id();
        if (id == null) {
            throw new IllegalStateException("Entity type is not registered: " + this);
        }
        return BuiltInRegistries.ENTITY_TYPE.get(id).orElseThrow();
    }

    /** Rebuilds a saved entity: reads "id" for the type, creates it, loads it, then applies the function. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request,
            Function<Entity, Entity> after) {
        Optional<Entity> made = create(tag, level, request.reason());
        // Minecraft also reads the tag's passengers here, loading each one recursively and
        // mounting it on this entity; this stub loads only the top entity.
        return made.map(after).orElse(null);
    }

    public static Optional<Entity> create(CompoundTag tag, Level level, EntitySpawnReason reason) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        if (id == null) {
            return Optional.empty();
        }
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id);
        // An id naming no registered type gives an empty result silently here, whereas Minecraft
        // logs a warning before skipping the entity.
        if (type.isEmpty()) {
            return Optional.empty();
        }
        Entity entity = type.get().create(level, reason);
        if (entity == null) {
            return Optional.empty();
        }
        ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag);
        entity.load(input);
        return Optional.of(entity);
    }

    @Override
    public String toString() {
        return key != null ? "EntityType[" + key + "]" : "EntityType[" + getDescriptionId() + "]";
    }

    /** Makes a new entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private Float eyeHeight;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions dims = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, dims, fireImmune, clientTrackingRange, updateInterval, key);
        }
    }
}

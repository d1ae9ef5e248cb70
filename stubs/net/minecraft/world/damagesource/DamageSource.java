// Stand-in for Minecraft's DamageSource, written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit: its damage type, the entity that caused it, the entity that dealt it, and where it came from. */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 damageSourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity, null);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null, null);
    }

    /** The entity that dealt the hit (the arrow, the bolt, the mob). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** The entity responsible (the shooter, the owner, the mob). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The given position, else the direct entity's position, else null. */
    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    public ResourceKey<DamageType> typeKey() {
        return type;
    }

    public String getMsgId() {
        // The key's path, unlike real msgIds (in_fire gives inFire there).
        return type.location().getPath();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /** Whether vanilla puts this damage type in the tag (matched by the tag's id). */
    public boolean is(TagKey<DamageType> tag) {
        // Membership comes only from the lists in DamageTypes, not from loaded tag data.
        return DamageTypes.inTag(type.location().getPath(), tag.location());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}

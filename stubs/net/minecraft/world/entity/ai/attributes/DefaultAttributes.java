// Stand-in for Minecraft's DefaultAttributes, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The attribute supplier of each living entity type. Vanilla types are filled in by EntityTypes; the
 * host hands suppliers() to EntityAttributeCreationEvent so the mod's puts land here.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();
    private static AttributeSupplier fallback;

    private DefaultAttributes() {
    }

    /** Internal hook: the live map of suppliers (pass it to new EntityAttributeCreationEvent(map)). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers() {
        return SUPPLIERS;
    }

    /** Internal hook: sets the supplier for a type. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** The type's supplier, or the plain living-entity attributes when none was registered. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) {
            return supplier;
        }
        if (fallback == null) {
            fallback = LivingEntity.createLivingAttributes().build();
        }
        return fallback;
    }
}

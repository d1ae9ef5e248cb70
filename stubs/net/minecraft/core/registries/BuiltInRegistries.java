// Stand-in for Minecraft's BuiltInRegistries, written from this mod's calls.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/** The game's registries, one per registry key, created on demand. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /**
     * Host hook: the registry for a key, created empty on first use. DeferredRegister registers
     * into it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    /** Host hook: the id a value is registered under in any registry, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized Identifier idOf(Object value) {
        if (value == null) return null;
        for (MappedRegistry registry : REGISTRIES.values()) {
            Identifier id = registry.getKey(value);
            if (id != null) return id;
        }
        return null;
    }

    public static final MappedRegistry<SoundEvent> SOUND_EVENT = byKey(Registries.SOUND_EVENT);
    public static final MappedRegistry<Fluid> FLUID = byKey(Registries.FLUID);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = byKey(Registries.MOB_EFFECT);
    public static final MappedRegistry<Block> BLOCK = byKey(Registries.BLOCK);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = byKey(Registries.ENTITY_TYPE);
    public static final MappedRegistry<Item> ITEM = byKey(Registries.ITEM);
    public static final MappedRegistry<Potion> POTION = byKey(Registries.POTION);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = byKey(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = byKey(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = byKey(Registries.MENU);
    public static final MappedRegistry<Attribute> ATTRIBUTE = byKey(Registries.ATTRIBUTE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = byKey(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = byKey(Registries.DATA_COMPONENT_TYPE);

    static {
        // The vanilla entries this stand-in defines register themselves when their classes load;
        // load them now so that look-ups by id work before the mod touches the constants.
        for (Class<?> owner : new Class<?>[] {net.minecraft.sounds.SoundEvents.class,
                net.minecraft.core.particles.ParticleTypes.class, net.minecraft.core.component.DataComponents.class,
                net.minecraft.world.item.Items.class, net.minecraft.world.item.CreativeModeTabs.class,
                // H2's vanilla attributes, effects and entity types (with their tags and default attributes)
                net.minecraft.world.entity.ai.attributes.Attributes.class, net.minecraft.world.effect.MobEffects.class,
                net.minecraft.world.entity.EntityTypes.class}) {
            try {
                Class.forName(owner.getName(), true, owner.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

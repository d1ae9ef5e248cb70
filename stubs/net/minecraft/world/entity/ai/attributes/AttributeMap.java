// Stand-in for Minecraft's AttributeMap, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

/** The attribute instances of one entity, made from its type's supplier; keyed by the attribute itself. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier, Consumer<AttributeInstance> onDirty) {
        supplier.baseValues().forEach((holder, base) -> {
            instances.put(holder.value(), new AttributeInstance(holder, base, onDirty));
        });
    }

    /** The instance, or null when the entity does not have this attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.get(attribute.value());
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        }
        return instance.getValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return instances.values();
    }

    /** Copies base values and permanent modifiers from another map, for the attributes both have. */
    public void assignAllValues(AttributeMap other) {
        other.instances.forEach((attribute, instance) -> {
            AttributeInstance mine = instances.get(attribute);
            if (mine != null) {
                mine.replaceFrom(instance);
            }
        });
    }
}

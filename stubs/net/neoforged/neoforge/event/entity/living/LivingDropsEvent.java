// Stand-in for NeoForge's LivingDropsEvent, written from this mod's calls.
package net.neoforged.neoforge.event.entity.living;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted with the item entities a dying entity is about to drop; listeners may add or remove, or cancel all. */
public class LivingDropsEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops) {
        super(entity);
        this.source = source;
        this.drops = drops;
    }

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops, DamageSource source) {
        this(entity, source, drops);
    }

    /** Starts with no drops. */
    public LivingDropsEvent(LivingEntity entity, DamageSource source) {
        this(entity, source, new ArrayList<>());
    }

    public DamageSource getSource() {
        return source;
    }

    /** The drops, modifiable; the host spawns what is left unless the event is cancelled. */
    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}

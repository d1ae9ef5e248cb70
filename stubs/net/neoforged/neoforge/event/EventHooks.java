// Stand-in for NeoForge's EventHooks, written from this mod's calls.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

/** Helpers that post game events on the game bus. */
public final class EventHooks {
    private EventHooks() {
    }

    /** Tells listeners that an entity has been converted into another. */
    public static void onLivingConvert(LivingEntity entity, LivingEntity outcome) {
        NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(entity, outcome));
    }
}

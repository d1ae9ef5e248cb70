// Stand-in for NeoForge's LootModifier, written from this mod's calls.
package net.neoforged.neoforge.common.loot;

import java.util.Optional;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A loot modifier with an optional condition and a priority; doApply runs only when the condition passes. */
public abstract class LootModifier implements IGlobalLootModifier {
    /**
     * Loot conditions are not modelled by this stand-in: a modifier without "conditions" reads and writes, one with
     * conditions is refused with an error.
     */
    private static final Codec<Holder<LootItemCondition>> CONDITION_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<LootItemCondition> input) {
            return DataResult.error(() -> "Loot conditions cannot be written by the stand-in");
        }

        @Override
        public <T> DataResult<Holder<LootItemCondition>> parse(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Loot conditions are not supported by the stand-in: " + input);
        }
    };

    protected final Optional<Holder<LootItemCondition>> conditions;
    protected final int priority;

    protected LootModifier(Optional<Holder<LootItemCondition>> conditions, int priority) {
        this.conditions = conditions;
        this.priority = priority;
    }

    /** The shared fields: "conditions" (optional) and "priority" (optional, 1000). */
    protected static <T extends LootModifier> Products.P2<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>, Integer>
            codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(
                CONDITION_CODEC.optionalFieldOf("conditions").forGetter(modifier -> modifier.conditions),
                Codec.INT.optionalFieldOf("priority", 1000).forGetter(modifier -> modifier.priority));
    }

    @Override
    public ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (conditions.isPresent() && !conditions.get().value().test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    public int priority() {
        return priority;
    }
}

/*
 * Registers a global loot modifier that may add one spell scroll to loot whose table path starts
 * with "chests/". Its codec reads the chance and two weights from data. On each application, one
 * random roll against chance decides whether ScrollDrops.pick is called, and pick receives the two
 * weights. A null pick adds nothing.
 */
package com.zenremex.magicka;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Adds at most one learnable recipe scroll to chest loot tables. */
public class SpellScrollLoot extends LootModifier {
    /**
     * "chance" is required and must be in 0..1. "ultimate_weight" defaults to 1 and "weight" to 4,
     * and both must be in 0..100.
     */
    public static final MapCodec<SpellScrollLoot> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance).and(instance.group(
            Codec.doubleRange(0, 1).fieldOf("chance").forGetter(modifier -> modifier.chance),
            Codec.intRange(0, 100).optionalFieldOf("ultimate_weight", 1).forGetter(modifier -> modifier.ultimateWeight),
            Codec.intRange(0, 100).optionalFieldOf("weight", 4).forGetter(modifier -> modifier.weight)
    )).apply(instance, SpellScrollLoot::new));
    /**
     * The codec is registered under the id "magicka:spell_scrolls". This register must be attached
     * to the mod's event bus before TYPE.get() can resolve.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "magicka");
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<SpellScrollLoot>> TYPE =
            MODIFIERS.register("spell_scrolls", () -> CODEC);

    private final double chance;
    private final int ultimateWeight;
    private final int weight;

    public SpellScrollLoot(Optional<Holder<LootItemCondition>> conditions,
                           int priority, double chance, int ultimateWeight, int weight) {
        super(conditions, priority);
        this.chance = chance; this.ultimateWeight = ultimateWeight; this.weight = weight;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generated, LootContext context) {
        // Only the table path is tested, so a chest table in any namespace qualifies.
        if (!context.getQueriedLootTableId().getPath().startsWith("chests/")) return generated;
        // A chance of 0 never adds a scroll, and a chance of 1 always tries to add one.
        if (context.getRandom().nextDouble() < chance) {
            // An empty exclusion set is passed, so the pick does not depend on what any player has
            // learned.
            SpellDefinition spell = ScrollDrops.pick(context.getRandom(), Set.of(), ultimateWeight, weight);
            if (spell != null) generated.add(SpellScrollItem.of(spell));
        }
        return generated;
    }

    @Override public MapCodec<? extends IGlobalLootModifier> codec() { return TYPE.get(); }
}

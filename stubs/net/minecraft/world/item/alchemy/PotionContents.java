// Stand-in for Minecraft's PotionContents, written from this mod's calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The potion a stack holds (the {@code potion_contents} component). Saved and sent as the potion's id. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    /**
     * This stub keeps only the potion and encodes just its id, with an unset or unregistered
     * potion written as minecraft:empty; Minecraft's component also carries a custom colour,
     * custom effects and a custom name.
     */
    public static final Codec<PotionContents> CODEC = Identifier.CODEC.xmap(PotionContents::byId, PotionContents::id);
    public static final StreamCodec<ByteBuf, PotionContents> STREAM_CODEC = StreamCodec.of(
            (buf, contents) -> Identifier.STREAM_CODEC.encode(buf, contents.id()),
            buf -> byId(Identifier.STREAM_CODEC.decode(buf)));

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /** The effects drinking gives. */
    public List<MobEffectInstance> getAllEffects() {
        return potion.map(p -> p.value().getEffects()).orElse(List.of());
    }

    private static PotionContents byId(Identifier id) {
        Optional<Holder<Potion>> potion = BuiltInRegistries.POTION.get(id).map(ref -> (Holder<Potion>) ref);
        return new PotionContents(potion);
    }

    private Identifier id() {
        Identifier id = potion.map(p -> BuiltInRegistries.POTION.getKey(p.value())).orElse(null);
        return id != null ? id : Identifier.withDefaultNamespace("empty");
    }
}

// Stand-in for Minecraft's ItemStack, written from this mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** A stack of one item: the item, a count and the data components set on it. */
public final class ItemStack {
    /** The empty stack (air, count 0). It never changes. */
    public static final ItemStack EMPTY = new ItemStack();

    /**
     * Saves a stack as {id, count, components: {component id: saved value}}; the empty stack is an
     * empty compound. Reading an unknown item gives the empty stack.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = CompoundTag.CODEC.xmap(ItemStack::fromTag, ItemStack::toTag);

    /** Sends a stack as count, then (if not empty) item id and the networked components. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::encode, ItemStack::decode);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    private ItemStack() {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    /** The item; air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public int getMaxStackSize() {
        // This stub takes the item's default and ignores any max stack size component on the
        // stack, unlike Minecraft, which reads that component.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** No item in this stand-in has durability. */
    public boolean isDamageableItem() {
        // Minecraft returns true when the stack has max damage and damage components and is not
        // unbreakable.
        return false;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.components.putAll(components);
        return out;
    }

    // --- data components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Only components set on this stack are seen in this stub; Minecraft also returns the
        // item's default components when the stack has not overridden them.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        return (T) components.remove(type);
    }

    /** The components set on this stack, in the order they were set. */
    public Map<DataComponentType<?>, Object> getComponents() {
        return java.util.Collections.unmodifiableMap(components);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    // --- behaviour, through the item ---

    /** The host's use of the stack in a player's hand: the item's use. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public Component getHoverName() {
        // This stub ignores a custom name set on the stack; Minecraft shows that name in place of
        // the item's own.
        return getItem().getName(this);
    }

    public boolean isFoil() {
        return getItem().isFoil(this);
    }

    /** Host hook: the tooltip, name first, then the item's lines; ItemTooltipEvent may add more. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // This stub adds no component lines, rarity colouring or advanced-mode lines, all of which
        // Minecraft's tooltip includes.
        if (!isEmpty()) getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // --- saving ---

    private static CompoundTag toTag(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        if (stack.isEmpty()) return tag;
        tag.putString("id", itemId(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        CompoundTag saved = new CompoundTag();
        stack.components.forEach((type, value) -> storeComponent(saved, type, value));
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void storeComponent(CompoundTag saved, DataComponentType<T> type, Object value) {
        Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id != null && type.codec() != null) saved.store(id.toString(), type.codec(), (T) value);
    }

    private static ItemStack fromTag(CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag saved = tag.getCompoundOrEmpty("components");
        for (DataComponentType<?> type : BuiltInRegistries.DATA_COMPONENT_TYPE) readComponent(stack, saved, type);
        return stack;
    }

    private static <T> void readComponent(ItemStack stack, CompoundTag saved, DataComponentType<T> type) {
        Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (id == null || type.codec() == null || !saved.contains(id.toString())) return;
        saved.read(id.toString(), type.codec()).ifPresent(value -> stack.set(type, value));
    }

    private static Identifier itemId(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) throw new IllegalStateException("Item is not registered: " + item);
        return id;
    }

    // --- network ---

    private static void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.getCount());
        // This stub sends the item as its identifier; Minecraft sends the item's numeric registry
        // id and then a component patch that can also mark removed defaults.
        Identifier.STREAM_CODEC.encode(buf, itemId(stack.getItem()));
        List<DataComponentType<?>> sent = new ArrayList<>();
        for (DataComponentType<?> type : stack.components.keySet()) {
            if (type.streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) != null) sent.add(type);
        }
        buf.writeVarInt(sent.size());
        for (DataComponentType<?> type : sent) {
            Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            encodeComponent(buf, type, stack.components.get(type));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Identifier id = Identifier.STREAM_CODEC.decode(buf);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw new IllegalStateException("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            Identifier typeId = Identifier.STREAM_CODEC.decode(buf);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
            if (type == null || type.streamCodec() == null) throw new IllegalStateException("Unknown component " + typeId);
            decodeComponent(buf, stack, type);
        }
        return stack;
    }

    private static <T> void decodeComponent(RegistryFriendlyByteBuf buf, ItemStack stack, DataComponentType<T> type) {
        stack.set(type, type.streamCodec().decode(buf));
    }
}

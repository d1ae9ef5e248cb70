/*
 * Implements the scroll item, which stores a spell id in a data component and teaches that spell
 * when used. The static factory of writes the id. On the server, use looks up the spell, calls
 * SpellScrolls.learn and reports the result in the overlay. The name and tooltip resolve the spell
 * through the client registry first and the server registry second. They show nothing
 * spell-specific when neither registry knows the id.
 */
package com.zenremex.magicka;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A recipe scroll carrying a spell id in {@link GearBonus#SCROLL}. Using it teaches the spell on the server.
 */
public class SpellScrollItem extends Item {
    public SpellScrollItem(Properties properties) { super(properties); }

    public static ItemStack of(SpellDefinition spell) {
        ItemStack stack = new ItemStack(MagicItems.SPELL_SCROLL.get());
        // Only the id is stored, so the scroll follows later changes to the spell's data.
        stack.set(GearBonus.SCROLL.get(), spell.id());
        return stack;
    }

    private static SpellDefinition spell(ItemStack stack) {
        Identifier id = stack.get(GearBonus.SCROLL.get());
        // A scroll without the component falls back to the plain item name and shows no extra
        // tooltip lines.
        if (id == null) return null;
        SpellDefinition spell = RecipeRegistry.clientById(id);
        return spell != null ? spell : RecipeRegistry.byId(id); // client copy first, then the server registry
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Identifier id = stack.get(GearBonus.SCROLL.get());
        if (id == null) return InteractionResult.PASS;
        // On the client, nothing is checked and SUCCESS is returned. The server alone decides
        // whether the spell is learned.
        if (player instanceof ServerPlayer serverPlayer) {
            SpellDefinition spell = RecipeRegistry.byId(id);
            // An id missing from the server registry gives FAIL and a message instead of teaching.
            if (spell == null) { serverPlayer.sendOverlayMessage(Component.translatable("scroll.magicka.unknown")); return InteractionResult.FAIL; }
            // A false result means the player already knew the spell. The scroll is not consumed
            // in either case.
            if (SpellScrolls.learn(serverPlayer, id)) {
                level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
                serverPlayer.sendOverlayMessage(Component.translatable("scroll.magicka.learned", spell.displayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
            } else {
                serverPlayer.sendOverlayMessage(Component.translatable("scroll.magicka.already", spell.displayName()));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override public Component getName(ItemStack stack) {
        SpellDefinition spell = spell(stack);
        return spell == null ? super.getName(stack) : Component.translatable("item.magicka.spell_scroll.named", spell.displayName());
    }

    /**
     * The enchantment glint is always shown, whatever the stack holds.
     */
    @Override public boolean isFoil(ItemStack stack) { return true; }

    @Override public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> text, TooltipFlag flag) {
        SpellDefinition spell = spell(stack);
        if (spell == null) return;
        // Uses the client's record of known spells to choose between the known line and the hint
        // line.
        if (SpellScrolls.clientKnown(spell.id())) text.accept(Component.translatable("scroll.magicka.known").withStyle(ChatFormatting.GREEN));
        else text.accept(Component.translatable("scroll.magicka.hint").withStyle(ChatFormatting.GRAY));
    }
}

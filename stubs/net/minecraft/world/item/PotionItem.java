// Stand-in for Minecraft's PotionItem, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;

/** A drinkable potion: finishing the drink applies its effects and leaves a glass bottle. */
public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents != null && !level.isClientSide()) {
            for (MobEffectInstance effect : contents.getAllEffects()) {
                // Each drink gets fresh instances: the potion's own ones only describe the effect.
                entity.addEffect(new MobEffectInstance(effect));
            }
        }
        // Shrinks in creative too, unlike Minecraft.
        stack.shrink(1);
        return stack.isEmpty() ? new ItemStack(Items.GLASS_BOTTLE) : stack;
    }
}

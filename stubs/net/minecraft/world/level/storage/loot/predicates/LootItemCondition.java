// Stand-in for Minecraft's LootItemCondition, written from this mod's calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

/** A condition a loot roll must pass. */
public interface LootItemCondition extends Predicate<LootContext> {
}

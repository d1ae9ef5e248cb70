/*
 * Decides whether a player's kill drops a spell scroll and which spell it carries. Bosses always
 * drop, the four caster classes drop 10% of the time, other SpecialEnemy types 4%, and everything
 * else never. The spell is a weighted pick from locked recipes in the server table, preferring
 * ones the killer does not yet know.
 */
package com.zenremex.magicka;

import com.zenremex.magicka.enemy.Countermage;
import com.zenremex.magicka.enemy.ElementBinder;
import com.zenremex.magicka.enemy.GoblinMage;
import com.zenremex.magicka.enemy.GoblinShaman;
import com.zenremex.magicka.enemy.SpecialEnemy;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class ScrollDrops {
	public static final double SPECIALIST_CHANCE = 0.04;
	public static final double CASTER_CHANCE = 0.1;
	public static final int BOSS_ULTIMATE_WEIGHT = 3;

	public static boolean boss(LivingEntity entity){ return entity.getType().builtInRegistryHolder().is(Tags.EntityTypes.BOSSES); }

	public static double chance(LivingEntity entity){
		if (boss(entity)) return 1;
		if (entity instanceof Countermage || entity instanceof ElementBinder || entity instanceof GoblinMage || entity instanceof GoblinShaman) return CASTER_CHANCE;
		return entity instanceof SpecialEnemy ? SPECIALIST_CHANCE : 0;
	}

	/**
	 * Sorting by id makes the pick depend only on the random source, not on map order. If no
	 * unknown spell can be rolled, all locked spells are used instead.
	 */
	public static SpellDefinition pick(RandomSource random, Set<String> known, int ultimateWeight, int weight){
		var locked = RecipeRegistry.recipes().stream().filter(SpellScrolls::locked)
			.sorted(Comparator.comparing(s->s.id().toString())).toList();
		var fresh = locked.stream().filter(s->!known.contains(s.id().toString())).toList();
		var spell = roll(random, fresh, ultimateWeight, weight);
		return spell != null ? spell : roll(random, locked, ultimateWeight, weight);
	}

	/**
	 * For example, weights [1,3,1] give a total of 5, and a roll of 3 becomes 2, then -1, so the
	 * second spell is chosen. This returns null when every weight is zero.
	 */
	private static SpellDefinition roll(RandomSource random, List<SpellDefinition> pool, int ultimateWeight, int weight){
		int total = pool.stream().mapToInt(s->s.ultimate() ? ultimateWeight : weight).sum();
		if (total <= 0) return null;
		int roll = random.nextInt(total);
		for(var spell:pool){
			roll -= (spell.ultimate() ? ultimateWeight : weight);
			if (roll < 0) return spell;
		}
		return null;
	}

	public static SpellDefinition drop(LivingEntity entity, ServerPlayer killer){
		// For non-bosses the ultimate weight is 0, so ultimates drop only from bosses, where they
		// are three times as likely as others.
		return pick(entity.getRandom(), SpellScrolls.known(killer), boss(entity) ? BOSS_ULTIMATE_WEIGHT : 0, 1);
	}

	@SubscribeEvent
	public void drops(LivingDropsEvent event){
		var entity = event.getEntity();
		// A chance of 0 never passes, because nextDouble is never below 0. A chance of 1 always
		// passes.
		if (!(event.getSource().getEntity() instanceof ServerPlayer killer) || entity.getRandom().nextDouble() >= chance(entity)) return;
		var spell = drop(entity, killer);
		if (spell != null) event.getDrops().add(new ItemEntity(entity.level(),entity.getX(),entity.getY()+0.5,entity.getZ(),SpellScrollItem.of(spell)));
	}
}

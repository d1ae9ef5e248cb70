/*
 * Checks which enemies drop spell scrolls and which spells those scrolls carry. scrollsAt reads
 * the SCROLL component from item entities within two blocks of a mob. Bosses are killed either by
 * the player's attack key or by generic damage, to compare player and non-player kills. chance and
 * drop are also called directly on mobs that are created but never added to the world.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.GearBonus;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.ScrollDrops;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellScrolls;
import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

class ScrollDropTest {
    private static final Host HOST = Host.boot();

    private static LivingEntity make(EntityType<? extends LivingEntity> type) {
        return type.create(HOST.player.level(), EntitySpawnReason.COMMAND);
    }

    /** The spells of the scrolls lying around the mob. */
    private static List<Identifier> scrollsAt(LivingEntity mob) {
        // Items without the component give null and are filtered out of the list.
        return HOST.player.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2), e -> true).stream()
                .map(e -> e.getItem().get(GearBonus.SCROLL.get())).filter(id -> id != null).toList();
    }

    @Test
    void aBossKilledByThePlayerDropsTheScrollOfALockedSpell() {
        LivingEntity wither = make(EntityTypes.WITHER);
        wither.snapTo(0.5, 64, 2.0, 180, 0);
        HOST.player.level().addFreshEntity(wither);
        // At 1 health the wither, 2 blocks ahead, dies from a single player attack.
        wither.setHealth(1);
        HOST.line("key.attack");
        assertFalse(wither.isAlive());
        List<Identifier> scrolls = scrollsAt(wither);
        assertEquals(1, scrolls.size());
        assertTrue(SpellScrolls.locked(RecipeRegistry.byId(scrolls.get(0))));
    }

    @Test
    void aBossKilledByNoPlayerDropsNoScroll() {
        LivingEntity wither = make(EntityTypes.WITHER);
        wither.snapTo(10.5, 64, -10.5, 0, 0);
        HOST.player.level().addFreshEntity(wither);
        // Generic damage comes from no player, so the kill must drop nothing.
        wither.hurtServer(HOST.player.level(), wither.damageSources().generic(), 1000);
        assertFalse(wither.isAlive());
        assertEquals(List.of(), scrollsAt(wither));
    }

    @Test
    void bossesAlwaysDropCastersAtOneInTenOtherSpecialEnemiesAtOneInTwentyFive() {
        assertEquals(1.0, ScrollDrops.chance(make(EntityTypes.WITHER)));
        for (EntityType<? extends LivingEntity> caster : List.<EntityType<? extends LivingEntity>>of(MagicEnemies.COUNTERMAGE.get(),
                MagicEnemies.ELEMENT_BINDER.get(), MagicEnemies.GOBLIN_MAGE.get(), MagicEnemies.GOBLIN_SHAMAN.get())) {
            assertEquals(0.1, ScrollDrops.chance(make(caster)));
        }
        // 0.04 is one in twenty-five. The beetle stands for the other special enemies.
        assertEquals(0.04, ScrollDrops.chance(make(MagicEnemies.SHIELD_BEETLE.get())));
        assertEquals(0.0, ScrollDrops.chance(make(EntityTypes.ZOMBIE)));
    }

    @Test
    void dropsPreferUnknownSpellsAndOnlyBossesDropUltimates() {
        // Learns every locked spell except the ultimates, so only ultimates stay unknown. The boss
        // drop must then be an ultimate, while a caster enemy's drop must not be one.
        for (SpellDefinition spell : RecipeRegistry.recipes()) {
            if (SpellScrolls.locked(spell) && !spell.ultimate()) {
                SpellScrolls.learn(HOST.player, spell.id());
            }
        }
        assertTrue(ScrollDrops.drop(make(EntityTypes.WITHER), HOST.player).ultimate());
        assertFalse(ScrollDrops.drop(make(MagicEnemies.COUNTERMAGE.get()), HOST.player).ultimate());
    }
}

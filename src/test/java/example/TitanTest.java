/*
 * Casts epic_titan with its delivery element swapped through a reloaded data pack, then checks
 * what the ElementalTitan does for each element. For earth, the titan must appear within 16
 * blocks, hurt a zombie, and vanish after the caster moves. For life and death, the caster's
 * health must rise.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.zenremex.magicka.ElementalTitan;
import com.zenremex.magicka.RecipeRegistry;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The epic titan: it rises for the channel, fights by its element, and sinks when the channel ends. */
class TitanTest {
    static final Arena A = new Arena();
    /**
     * The spell's JSON as loaded; titan() edits a deep copy, so this shared object keeps its
     * original element.
     */
    static final JsonObject TITAN = RecipeRegistry.byId(Identifier.parse("magicka:epic_titan")).source();

    /** Casts the titan, its element set by a data pack over the catalogue's, at a zombie where it rises. */
    static Zombie titan(String element) {
        JsonObject spell = TITAN.deepCopy();
        spell.getAsJsonObject("delivery").addProperty("element", element);
        // The reload uses a pack holding only the edited JSON at the spell's path, so the next
        // cast of epic_titan uses the given element.
        A.host.server.reloadResources(ResourceManager.of(Map.of(Identifier.parse("magicka:magicka_spell/epic_titan.json"), spell.toString())));
        A.reset();
        Zombie zombie = A.spawn(EntityTypes.ZOMBIE, 0.5, 4.5);
        A.cast("epic_titan", false);
        return zombie;
    }

    static boolean risen() {
        return !A.level.getEntitiesOfClass(ElementalTitan.class, A.player.getBoundingBox().inflate(16)).isEmpty();
    }

    @Test
    void titanRisesFightsAndSinksWhenTheChannelEnds() {
        Zombie zombie = titan("earth");
        A.host.tick(120);
        assertTrue(risen() && zombie.getHealth() < zombie.getMaxHealth());
        // Moving the caster one block along x is the step expected to end the channel; within 30
        // ticks no titan may remain.
        A.player.setPos(1.5, 64, 0.5);
        A.host.tick(30);
        assertFalse(risen());
    }

    @ParameterizedTest
    @CsvSource({"life, 14", "death, 12"})
    void lifeSlamAndDeathThrowHealTheCaster(String element, float health) {
        titan(element);
        // Steps one tick at a time, up to 300 ticks, and stops at the first tick where health is
        // no longer 10; then the row's bound is checked.
        for (int t = 0; t < 300 && A.player.getHealth() == 10; t++) A.host.tick(1);
        assertTrue(A.player.getHealth() >= health, "caster health " + A.player.getHealth());
    }
}

/*
 * Types /spellweaver encounter commands as the Host player and reads the result from every Mob in
 * the overworld. For each squad it checks the mob count, the set of entity type paths, that every
 * mob stands at y 64 near a point twelve blocks ahead, and the last chat message. Each squad's
 * mobs are discarded before the next command, so every count belongs to one squad. A second test
 * checks that an unknown squad and a source at permission level 0 are both refused.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** /spellweaver encounter, typed by the operator "Dev" at (0.5, 64, 0.5) facing +Z. */
class EncounterTest {
    static final Host HOST = Host.boot();

    static List<Mob> mobs() {
        // Every Mob in the overworld counts, so the squad checks rely on no other mobs being
        // present.
        return HOST.server.overworld().getAllEntities().stream().filter(e -> e instanceof Mob).map(e -> (Mob) e).toList();
    }

    static String lastMessage() {
        List<Component> messages = HOST.player.messages;
        // Reads only the newest message; with no messages at all, the get call throws.
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void eachSquadSpawnsTwelveBlocksAheadOnTheFloor() {
        // Each string holds the squad letter, the mob count, then the distinct type paths found in
        // that squad.
        for (String squad : new String[] {"a 9 cave_skitter mushroom_nurse",
                "b 7 element_binder shield_beetle skeleton spider zombie",
                "c 10 flood_caster skeleton spark_imp spider zombie", "d 3 burrower stone_crawler",
                "e 6 shield_beetle skeleton spider stone_eater zombie",
                "f 9 countermage element_binder mushroom_nurse shield_beetle skeleton spider zombie",
                "g 7 countermage goblin_archer goblin_mage goblin_warrior",
                "h 8 element_binder goblin_bomber goblin_frost_mage goblin_shaman goblin_storm_mage goblin_warrior"}) {
            String[] words = squad.split(" ");
            HOST.line("/spellweaver encounter " + words[0].toUpperCase());
            List<Mob> mobs = mobs();
            // A set collapses repeated types, so it is compared with the set of listed paths
            // rather than a list.
            Set<String> kinds = new TreeSet<>();
            for (Mob mob : mobs) {
                kinds.add(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath());
                assertEquals(64, mob.blockPosition().getY(), squad);
                // Mobs must be within 6 blocks of (0.5, 64, 12.5), twelve blocks ahead of the
                // operator along +Z.
                assertTrue(mob.position().distanceTo(new Vec3(0.5, 64, 12.5)) < 6, squad);
            }
            assertEquals(Integer.parseInt(words[1]), mobs.size(), squad);
            assertEquals(Set.copyOf(Arrays.asList(words).subList(2, words.length)), kinds, squad);
            // The message is compared as a translation key with its arguments: the uppercased
            // letter and the count.
            assertEquals("command.magicka.encounter.spawned(" + words[0].toUpperCase() + ", " + words[1] + ")", lastMessage());
            mobs.forEach(Entity::discard);
            HOST.tick(1);
        }
    }

    @Test
    void unknownSquadsAndNonOperatorsAreRefused() {
        HOST.line("/spellweaver encounter z");
        assertEquals("command.magicka.encounter.unknown(z)", lastMessage());
        // At permission level 0 the command fails to parse as unknown, rather than giving a
        // permission message.
        HOST.commands.performPrefixedCommand(CommandSourceStack.of(HOST.player, 0), "/spellweaver encounter a");
        assertTrue(lastMessage().startsWith("Unknown or incomplete command"), lastMessage());
        // Neither refused command may spawn a mob.
        assertEquals(List.of(), mobs());
    }
}

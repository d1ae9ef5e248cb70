package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.zenremex.magicka.GearBonus;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class ChestLootTest {
    private static final Host HOST = Host.boot();

    private static JsonObject json(String path) {
        return JsonParser.parseReader(new InputStreamReader(ChestLootTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Scrolls added to a one-cobblestone roll of the table, over 200 rolls: the most in one roll and the total. */
    private static int[] roll(IGlobalLootModifier modifier, String table) {
        RandomSource random = RandomSource.create(7);
        int most = 0;
        int total = 0;
        for (int i = 0; i < 200; i++) {
            ObjectArrayList<ItemStack> loot = new ObjectArrayList<>(List.of(new ItemStack(Items.COBBLESTONE)));
            loot = modifier.apply(loot, new LootContext(HOST.server.overworld(), Identifier.parse(table), random));
            int scrolls = (int) loot.stream().filter(s -> s.get(GearBonus.SCROLL.get()) != null).count();
            assertEquals(loot.size(), scrolls + 1);
            most = Math.max(most, scrolls);
            total += scrolls;
        }
        return new int[] {most, total};
    }

    @Test
    void theShippedModifierAddsAtMostOneScrollToChestTablesAndLeavesOthersAlone() {
        // The host's part: the listed modifiers are read through the codec their type names.
        List<IGlobalLootModifier> modifiers = json("/data/neoforge/loot_modifiers/global_loot_modifiers.json").getAsJsonArray("entries").asList().stream().map(entry -> {
            Identifier id = Identifier.parse(entry.getAsString());
            JsonObject data = json("/data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
            MapCodec<? extends IGlobalLootModifier> codec = BuiltInRegistries.byKey(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                    .getValue(Identifier.parse(data.get("type").getAsString()));
            return (IGlobalLootModifier) codec.codec().parse(JsonOps.INSTANCE, data).getOrThrow();
        }).toList();
        assertEquals(1, modifiers.size());
        int[] chest = roll(modifiers.get(0), "minecraft:chests/simple_dungeon");
        assertEquals(1, chest[0]);
        assertTrue(chest[1] > 5 && chest[1] < 40, chest[1] + " scrolls in 200 chests at a chance of 0.1");
        assertEquals(0, roll(modifiers.get(0), "minecraft:entities/zombie")[1]);
    }
}

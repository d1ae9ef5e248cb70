/*
 * Keeps three spell-recipe tables keyed by formula: a base catalog read once from bundled JSON, a
 * server table rebuilt on each datapack reload, and a client table filled from synced definitions.
 * Formula lookups fall back to the base catalog and throw when neither table has the formula. Each
 * time a table is swapped, its id map is rebuilt alongside it. The reload listener merges datapack
 * entries over the base set, and sync sends the server table to players as chunked Catalog
 * packets. The client side resets to the base set or accepts the received definitions, bumping a
 * revision counter each time.
 */
package com.zenremex.magicka;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

public final class RecipeRegistry {
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	public static final int CATALOG_SIZE = 1286;
	/**
	 * Runs during class initialisation. Any missing file, duplicate formula or count mismatch in
	 * loadBase makes the class fail to load. BASE is declared before server and client, so both
	 * start as the full catalog.
	 */
	private static final Map<SpellFormula,SpellDefinition> BASE = loadBase();
	/**
	 * volatile makes each swap visible to other threads. Every assigned map comes from Map.copyOf,
	 * so a reader sees the whole old table or the whole new one.
	 */
	private static volatile Map<SpellFormula,SpellDefinition> server = BASE;
	private static volatile Map<SpellFormula,SpellDefinition> client = BASE;
	/**
	 * clientIds starts as the same instance as serverIds.
	 */
	private static volatile Map<Identifier,SpellDefinition> serverIds = ids(BASE), clientIds = serverIds;
	/**
	 * Bumped on every client table swap, so a caller holding an older value can tell that the
	 * client table changed.
	 */
	private static int clientRevision;

	public static int clientRevision(){ return clientRevision; }

	public static Collection<SpellDefinition> baseRecipes(){ return BASE.values(); }

	public static Collection<SpellDefinition> recipes(){ return server.values(); }

	/**
	 * Orders by formula size, then by id text, so every two-element recipe comes before every
	 * three-element one.
	 */
	public static List<SpellDefinition> clientRecipes(){
		return client.values().stream().sorted(Comparator.comparingInt(
			(SpellDefinition d)->d.formula().size()).thenComparing(d->d.id().toString())).toList();
	}

	/**
	 * A formula absent from the server table still resolves through fallback. This covers a base
	 * formula that a reload dropped because its id moved elsewhere.
	 */
	public static SpellDefinition resolve(SpellFormula formula){
		var value = server.get(formula);
		return value == null ? fallback(formula) : value;
	}

	public static SpellDefinition clientResolve(SpellFormula formula){
		var value = client.get(formula);
		return value == null ? fallback(formula) : value;
	}

	public static SpellDefinition byId(Identifier id){ return serverIds.get(id); }

	public static SpellDefinition clientById(Identifier id){ return clientIds.get(id); }

	/**
	 * If two definitions share an id, the later one visited replaces the earlier one.
	 */
	private static Map<Identifier,SpellDefinition> ids(Map<SpellFormula,SpellDefinition> recipes){
		var result = new HashMap<Identifier,SpellDefinition>();
		for(var def:recipes.values()) result.put(def.id(),def);
		return Map.copyOf(result);
	}

	public static void resetClient(){
		client = BASE;
		clientIds = ids(BASE);
		clientRevision++;
	}

	/**
	 * Each string must be a JSON object carrying an "id" field. A duplicate formula throws before
	 * client is reassigned, so the previous client table stays in place.
	 */
	public static void acceptClient(List<String> definitions){
		var loaded = new HashMap<SpellFormula,SpellDefinition>();
		for(var text:definitions){
			var json = JsonParser.parseString(text).getAsJsonObject();
			var def = SpellDefinition.parse(Identifier.parse(json.get("id").getAsString()),json);
			if (loaded.put(def.formula(), def) != null) throw new IllegalArgumentException("Duplicate synced formula");
		}
		client = Map.copyOf(loaded);
		clientIds = ids(client);
		clientRevision++;
	}

	/**
	 * Each id in the index maps to a resource path. For example, magicka:fireball is read from
	 * /data/magicka/magicka_spell/fireball.json.
	 */
	private static Map<SpellFormula,SpellDefinition> loadBase(){
		try(var stream = RecipeRegistry.class.getResourceAsStream("/assets/magicka/spell_index.json")){
			if (stream == null) throw new IllegalStateException("Missing spell catalog index");
			var index = JsonParser.parseReader(new InputStreamReader(stream,StandardCharsets.UTF_8)).getAsJsonArray();
			var loaded = new HashMap<SpellFormula,SpellDefinition>();
			for(var e:index){
				var id = Identifier.parse(e.getAsString());
				try(var data = RecipeRegistry.class.getResourceAsStream("/data/"+id.getNamespace()+"/magicka_spell/"+id.getPath()+".json")){
					if (data == null) throw new IllegalStateException("Missing "+id);
					var def = SpellDefinition.parse(id,JsonParser.parseReader(new InputStreamReader(data,StandardCharsets.UTF_8)).getAsJsonObject());
					if (loaded.put(def.formula(), def) != null) throw new IllegalStateException("Duplicate "+id);
				}
			}
			// The count is checked after duplicates are rejected, so an index with too many or too
			// few entries fails here.
			if (loaded.size() != CATALOG_SIZE) throw new IllegalStateException("Expected "+CATALOG_SIZE+" base formulas, got "+loaded.size());
			return Map.copyOf(loaded);
		}catch(IOException e){ throw new UncheckedIOException(e); }
	}

	/**
	 * BASE is null only until loadBase returns, and the check keeps a call made in that window
	 * from throwing NullPointerException.
	 */
	public static SpellDefinition fallback(SpellFormula formula){
		if (formula.size() == 0) throw new IllegalArgumentException("No spell for empty formula");
		var base = BASE == null ? null : BASE.get(formula);
		if (base != null) return base;
		throw new IllegalArgumentException("Invalid formula "+formula);
	}

	@SubscribeEvent
	public void reload(AddServerReloadListenersEvent event){
		event.addListener(Identifier.fromNamespaceAndPath("magicka", "spells"), new SimpleJsonResourceReloadListener<>(ExtraCodecs.JSON, FileToIdConverter.json("magicka_spell")){
			@Override
			protected void apply(Map<Identifier,JsonElement> entries, ResourceManager resources, ProfilerFiller profiler){
				// Starts from the base catalog, so datapack entries either add new formulas or
				// replace existing ones.
				var loaded = new HashMap<SpellFormula,SpellDefinition>(BASE);
				var custom = new HashSet<SpellFormula>();
				// Own namespace first, so other packs override it; each other pack formula may appear only once
				entries.entrySet().stream().sorted(Comparator.comparing(
					(Map.Entry<Identifier,JsonElement> e)->!e.getKey().getNamespace().equals("magicka")).thenComparing(e->e.getKey().toString())).forEach(e->{
						var def = SpellDefinition.parse(e.getKey(), e.getValue().getAsJsonObject());
						// Only entries outside the magicka namespace are checked, so magicka
						// entries may replace each other freely. A throw aborts the reload before
						// server is reassigned.
						if (!e.getKey().getNamespace().equals("magicka") && !custom.add(def.formula())) throw new IllegalArgumentException("Multiple custom recipes for "+def.formula());
						// A base spell whose id moves to another formula leaves its old formula.
						loaded.values().removeIf(old->old.id().equals(def.id()));
						// This replaces whatever held the formula, even under another id. If pack
						// spell B takes base spell A's formula, A disappears from server and
						// serverIds.
						loaded.put(def.formula(), def);
					});
				server = Map.copyOf(loaded);
				serverIds = ids(server);
				LoggerFactory.getLogger("magicka").info("Loaded {} data-driven spell recipes",loaded.size());
			}
		});
	}

	@SubscribeEvent
	public void sync(OnDatapackSyncEvent event){
		// Sorting by id fixes the send order. The deep copy keeps the added "id" property out of
		// the stored source.
		var packets = server.values().stream().sorted(Comparator.comparing(d->d.id().toString())).map(d->{
			var json = d.source().deepCopy();
			json.addProperty("id", d.id().toString());
			return GSON.toJson(json);
		}).toList();
		// Sent in chunks of 12 definitions per packet
		for(int i=0;i<packets.size();i+=12){
			// The flags mark the first and last chunk. With 30 definitions, i runs 0, 12 and 24,
			// and the chunk at 24 is last because 36 >= 30 and it carries entries 24 to 29.
			var packet = new MagicNetwork.Catalog(i == 0,i+12 >= packets.size(),packets.subList(i,Math.min(i+12,packets.size())));
			// A null player means a sync for everyone, so each chunk goes to every connected
			// player.
			if (event.getPlayer() == null) event.getPlayerList().getPlayers().forEach(p->PacketDistributor.sendToPlayer(p,packet));
			else PacketDistributor.sendToPlayer(event.getPlayer(),packet);
		}
	}
}

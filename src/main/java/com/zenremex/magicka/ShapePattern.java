/*
 * Stores each player's 5×5×5 on/off grid as 125 bits in two longs in persistent data. It sends the
 * grid to the client on login, on respawn and after each store. The server reads the grid from
 * persistent data, while the client reads a copy of the cached MagicNetwork.clientPattern.
 * PlayerEvent.Clone carries the stored grid over to the new player entity.
 */
package com.zenremex.magicka;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShapePattern {
	public static final int SIZE = 5, CELLS = 125;
	private static final String TAG = "magicka_shape";
	// Cells 64..124 use only the low 61 bits of the second word
	private static final long HIGH_MASK = 0x1FFFFFFFFFFFFFFFL;

	/**
	 * x varies fastest, then z, then y. For example, (1,2,3) gives 2*25 + 3*5 + 1 = 66.
	 */
	public static int index(int x, int y, int z){ return y*SIZE*SIZE+z*SIZE+x; }

	public static boolean inside(int x, int y, int z){ return x >= 0 && x < SIZE && y >= 0 && y < SIZE && z >= 0 && z < SIZE; }

	/**
	 * Fills only the y = 0 layer, whose 25 cells are indices 0..24 in the first word.
	 */
	public static long[] defaults(){
		var bits = new long[2];
		for(int x=0;x<SIZE;x++) for(int z=0;z<SIZE;z++) set(bits,x,0,z,true);
		return bits;
	}

	/**
	 * Clears stray bits above cell 124 from values read from storage or passed to store.
	 */
	public static long[] sanitize(long low, long high){ return new long[]{low,high&HIGH_MASK}; }

	public static long[] of(Player player){
		if (player instanceof ServerPlayer server){
			var stored = server.getPersistentData().getLongArray(TAG).orElse(new long[0]);
			// A missing tag, or an array of any other length, gives the default grid.
			return stored.length == 2 ? sanitize(stored[0],stored[1]) : defaults();
		}
		// The copy keeps callers' edits out of the cached client pattern.
		return MagicNetwork.clientPattern.clone();
	}

	public static void store(ServerPlayer player, long low, long high){
		player.getPersistentData().putLongArray(TAG,sanitize(low,high));
		sync(player);
	}

	public static void sync(ServerPlayer player){
		long[] bits = of(player);
		PacketDistributor.sendToPlayer(player,new MagicNetwork.ShapeGrid(bits[0],bits[1]));
	}

	public static boolean filled(long[] bits,int x,int y,int z){
		if (!inside(x,y,z)) return false;
		int i = index(x,y,z);
		// Cell 66 lives in bits[1] at bit 66 & 63 = 2. Cells outside the grid read as empty.
		return ((i < 64 ? bits[0] : bits[1])>>>(i&63)&1L) != 0;
	}

	public static void set(long[] bits, int x, int y, int z, boolean value){
		if (!inside(x,y,z)) return;
		int i = index(x,y,z);
		long mask = 1L << (i&63);
		if (value) bits[i < 64 ? 0 : 1] |= mask;
		else bits[i < 64 ? 0 : 1] &= ~mask;
	}

	/**
	 * Masking the second word keeps stray bits above cell 124 out of the count, even in an
	 * unsanitized array.
	 */
	public static int count(long[] bits){ return Long.bitCount(bits[0]) + Long.bitCount(bits[1]&HIGH_MASK); }

	@SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event){ if(event.getEntity() instanceof ServerPlayer p) sync(p); }
	@SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent event){ if(event.getEntity() instanceof ServerPlayer p) sync(p); }
	@SubscribeEvent public void clone(PlayerEvent.Clone event){
		var stored = event.getOriginal().getPersistentData().getLongArray(TAG).orElse(new long[0]);
		// Copied only when a two-word grid was stored. Otherwise the new player keeps its own
		// data.
		if (stored.length == 2) event.getEntity().getPersistentData().putLongArray(TAG,stored.clone());
	}
}

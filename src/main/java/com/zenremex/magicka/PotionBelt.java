/*
 * Potion belt with MagicGear.BELT slots and two drink buttons, each pointing at a slot stored in
 * the player's persistent data. drink starts a DRINK_TICKS countdown in DRINKING, the player tick
 * handler counts it down, and finish consumes one potion from the chosen slot. sync sends the belt
 * contents and both selections to the owning client, and acceptClient stores them in volatile
 * fields that are swapped out whole.
 */
package com.zenremex.magicka;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Six belt slots for potions, two selectable drink buttons, and a timed drink handled on the server. */
public final class PotionBelt {
  public static final int BUTTONS = 2;
  public static final int DRINK_TICKS = 12;
  /**
   * Key prefix followed by the button index, for example "magicka_belt_selected_1".
   */
  private static final String SELECTED = "magicka_belt_selected_";
  /**
   * Slot and remaining ticks for each player mid-drink; having no entry means not drinking.
   */
  private static final Map<UUID, Drink> DRINKING = new HashMap<>();
  private static volatile List<ItemStack> client = empty();
  private static volatile int[] clientSelected = {0, 1};

  private record Drink(int slot, int ticks) {}

  private static List<ItemStack> empty() { return Collections.nCopies(MagicGear.BELT, ItemStack.EMPTY); }
  public static boolean accepts(ItemStack stack) { return stack.is(Items.POTION); }
  /**
   * With nothing stored, button 0 points at slot 0 and button 1 at slot 1; a stored 9 is clamped
   * to 5.
   */
  public static int selected(Player player, int button) {
    return Math.clamp(player.getPersistentData().getIntOr(SELECTED + button, button), 0, 5);
  }

  public static void select(ServerPlayer player, int button, int slot) {
    if (button < 0 || button >= BUTTONS || slot < 0 || slot >= MagicGear.BELT) return;
    player.getPersistentData().putInt(SELECTED + button, slot);
    sync(player);
  }

  public static boolean drinking(Player player) { return DRINKING.containsKey(player.getUUID()); }

  /**
   * Only checks the slot and plays the sound; the potion takes effect when the countdown ends, and
   * a second drink is refused while one is running.
   */
  public static void drink(ServerPlayer player, int button) {
    if (button < 0 || button >= BUTTONS || !player.isAlive() || player.isSpectator() || drinking(player)) return;
    int slot = selected(player, button);
    if (!accepts(MagicGear.belt(player, slot))) {
      player.sendOverlayMessage(Component.translatable("belt.magicka.empty"));
      return;
    }
    CastingServer.clearFormula(player);
    DRINKING.put(player.getUUID(), new Drink(slot, DRINK_TICKS));
    player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK.value(), SoundSource.PLAYERS, 0.6F, 1.1F);
  }

  /**
   * Checks the slot again, since it may have changed while drinking. The effect is applied from a
   * one-item copy; creative players keep the potion and get no bottle, while others lose one
   * potion and get the empty bottle back.
   */
  private static void finish(ServerPlayer player, int slot) {
    ItemStack stack = MagicGear.belt(player, slot);
    if (!accepts(stack)) return;
    ItemStack rest = stack.copyWithCount(1).finishUsingItem(player.level(), player);
    if (player.getAbilities().instabuild) return;
    stack.shrink(1);
    MagicGear.setBelt(player, slot, stack);
    if (rest.is(Items.GLASS_BOTTLE)) player.getInventory().placeItemBackInInventory(rest, Prediction.SERVER_ONLY);
  }

  public static void sync(ServerPlayer player) {
    List<ItemStack> items = new ArrayList<>();
    for (int i = 0; i < MagicGear.BELT; i++) items.add(MagicGear.belt(player, i));
    PacketDistributor.sendToPlayer(player, new MagicNetwork.Belt(items, selected(player, 0), selected(player, 1)));
  }

  public static void acceptClient(List<ItemStack> items, int first, int second) {
    List<ItemStack> belt = new ArrayList<>(empty());
    // Pads or cuts to the belt size: a list of 4 items leaves the last two slots empty.
    for (int i = 0; i < Math.min(items.size(), belt.size()); i++) belt.set(i, items.get(i));
    client = List.copyOf(belt);
    clientSelected = new int[] {first, second};
  }
  public static void clearClient() { client = empty(); clientSelected = new int[] {0, 1}; }
  public static List<ItemStack> client() { return client; }
  public static int clientSelected(int button) { return clientSelected[button]; }

  @SubscribeEvent
  public void tick(PlayerTickEvent.Post event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    Drink drink = DRINKING.get(player.getUUID());
    if (drink == null) return;
    if (!player.isAlive()) { DRINKING.remove(player.getUUID()); return; }
    // Starting from 12, the count drops on each tick while it is above 1, so finish runs on the
    // twelfth tick; death cancels the drink without using the potion.
    if (drink.ticks > 1) { DRINKING.put(player.getUUID(), new Drink(drink.slot, drink.ticks - 1)); return; }
    DRINKING.remove(player.getUUID());
    finish(player, drink.slot);
  }

  @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer p) sync(p); }
  /**
   * Carries both button selections over to the new player entity.
   */
  @SubscribeEvent
  public void clone(PlayerEvent.Clone event) {
    for (int button = 0; button < BUTTONS; button++) {
      event.getEntity().getPersistentData().putInt(SELECTED + button, selected(event.getOriginal(), button));
    }
  }
  /**
   * A drink still pending at logout is dropped, so that potion is not used.
   */
  @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) { DRINKING.remove(event.getEntity().getUUID()); }
}

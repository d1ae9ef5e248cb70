// Stand-in for Minecraft's Player, written from this mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: name, inventory (which holds the hands and armour), abilities following the game mode,
 * item cooldowns, the open menu, and the messages received (kept so a run can print them).
 */
public abstract class Player extends Avatar {
    /** Internal hook: told when a menu opens for a player (the client side can open its screen). */
    public static BiConsumer<Player, AbstractContainerMenu> menuOpened = (player, menu) -> {
    };

    /** Every message received, system and overlay, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** The overlay (action bar) messages among them. */
    public final List<Component> overlays = new ArrayList<>();

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;
    public AbstractContainerMenu containerMenu;
    /** Internal: the open menu's title (its provider's display name), for the client's screen. */
    public Component containerTitle;
    private int containerCounter;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        abilities.updateFor(gameMode);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    // ----------------------------------------------------------------- name and messages

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return name;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** A chat message, or an overlay (action bar) message when overlay is true. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }

    public void sendOverlayMessage(Component message) {
        messages.add(message);
        overlays.add(message);
    }

    // ----------------------------------------------------------------- game mode and abilities

    public GameType gameMode() {
        return gameMode;
    }

    /** Internal hook: sets the game mode and the abilities that go with it. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        abilities.updateFor(mode);
        return true;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    /** Players may hurt each other (there are no teams). */
    public boolean canHarmPlayer(Player other) {
        // Always true in this stub, whereas Minecraft refuses when both players share a team
        // without friendly fire.
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    // ----------------------------------------------------------------- equipment through the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventory.slotFor(slot);
        return index >= 0 ? inventory.getItem(index) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventory.slotFor(slot);
        if (index >= 0) {
            inventory.setItem(index, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    // ----------------------------------------------------------------- damage

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Minecraft also applies the drowning, fall, fire and freeze damage game rules here, which
        // this stub does not.
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !bypassesInvulnerability(source);
    }

    /** Attacks an entity: posts AttackEntityEvent, then (unless cancelled) hurts it with the attack damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) {
            return;
        }
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        // This stub deals the bare attack damage, whereas Minecraft also applies charge scaling,
        // critical hits, sweeping and knockback.
        float damage = attack == null ? 1.0F : (float) attack.getValue();
        swing(InteractionHand.MAIN_HAND);
        if (target.hurtServer(server, damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
        }
    }

    /** Uses an entity: posts PlayerInteractEvent.EntityInteract, then (unless cancelled) the entity's interact. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled()) {
            return InteractionResult.PASS;
        }
        return target.interact(this, hand, target.position());
    }

    // ----------------------------------------------------------------- menus

    /** Opens the provider's menu: it becomes the player's container menu; returns its id. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        containerTitle = provider.getDisplayName();
        menuOpened.accept(this, menu);
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        // Minecraft falls back to the player's own inventory menu here rather than null.
        containerMenu = null;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }
}

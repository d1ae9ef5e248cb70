// Stand-in for Minecraft's LocalPlayer, written from this mod's calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client's own player. It carries its server player's id and UUID and follows it: position, rotation, game
 * mode and age are copied from it each tick and frame, and its inventory and equipment are the server player's
 * (client and server are one JVM). Overlay messages show in the GUI's action bar.
 */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;
    public final ClientInput input = new ClientInput();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
        followServer();
    }

    /**
     * Internal: the server player this client plays, found again by UUID in the server's player list when the one
     * held has been replaced (after a respawn).
     */
    public ServerPlayer serverPlayer() {
        if (serverPlayer.isRemoved()) {
            ServerPlayer current = serverPlayer.getServer().getPlayerList().getPlayer(getUUID());
            if (current != null) {
                serverPlayer = current;
            }
        }
        return serverPlayer;
    }

    /** Internal: copies the server player's position, rotation, motion, game mode and age. */
    public void followServer() {
        ServerPlayer server = serverPlayer();
        xo = server.xo;
        yo = server.yo;
        zo = server.zo;
        xOld = server.xOld;
        yOld = server.yOld;
        zOld = server.zOld;
        yRotO = server.yRotO;
        xRotO = server.xRotO;
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        yBodyRot = server.yBodyRot;
        yBodyRotO = server.yBodyRotO;
        yHeadRot = server.yHeadRot;
        yHeadRotO = server.yHeadRotO;
        setDeltaMovement(server.getDeltaMovement());
        setOnGround(server.onGround());
        setShiftKeyDown(server.isShiftKeyDown());
        setSprinting(server.isSprinting());
        setGameMode(server.gameMode());
        tickCount = server.tickCount;
    }

    /** Internal: reads this tick's movement input and posts MovementInputUpdateEvent. */
    public void updateInput() {
        input.tick(minecraft.options);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
    }

    @Override
    public Inventory getInventory() {
        return serverPlayer().getInventory();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return serverPlayer().getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // This writes the server player's equipment, unlike the real client, where it changes only
        // the client's copy.
        serverPlayer().setItemSlot(slot, stack);
    }

    /** Shows the message above the hotbar (and keeps it with the received messages). */
    @Override
    public void sendOverlayMessage(Component message) {
        super.sendOverlayMessage(message);
        minecraft.gui.setOverlayMessage(message, false);
    }
}

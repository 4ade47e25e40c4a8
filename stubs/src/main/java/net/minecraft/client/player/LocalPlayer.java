// Stand-in for Minecraft's LocalPlayer: the client's player, on the server player's inventory.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID(), serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
        shareInventory(serverPlayer.getInventory());
    }

    /** Sneaking is one state on both sides, as the client's input reaches the server. */
    @Override
    public boolean isShiftKeyDown() {
        return serverPlayer.isShiftKeyDown();
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        serverPlayer.setShiftKeyDown(down);
    }

    /** Closes the menu here and, as the close packet would, on the server. */
    @Override
    public void closeContainer() {
        serverPlayer.closeContainer();
        containerMenu = inventoryMenu;
    }
}

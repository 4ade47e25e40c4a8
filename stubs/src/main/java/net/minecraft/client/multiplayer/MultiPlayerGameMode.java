// Stand-in for Minecraft's MultiPlayerGameMode: sends the client's menu clicks to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server's menu takes the click; its slots and carried stack then sync back to the client's menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu server = serverPlayer.containerMenu;
        if (server.containerId != containerId) return;
        server.clicked(slotId, button, type, serverPlayer);
        AbstractContainerMenu client = player.containerMenu;
        for (int i = 0; i < server.slots.size() && i < client.slots.size(); i++) {
            client.slots.get(i).set(server.slots.get(i).getItem().copy());
        }
        client.setCarried(server.getCarried().copy());
    }
}

// Stand-in for Minecraft's ServerPlayer: the server's player, which opens menus (and their client screens).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        super(level, id, name);
        this.server = server;
    }

    /** Creates the menu on the server; with a client running, its screen opens too. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (Minecraft.getInstance() != null) {
            MenuScreens.create(menu.getType(), Minecraft.getInstance(), containerCounter, provider.getDisplayName());
            // As the content packet after opening: the client menu shows the server's slots.
            AbstractContainerMenu client = Minecraft.getInstance().player.containerMenu;
            for (int i = 0; i < menu.slots.size() && i < client.slots.size(); i++)
                client.slots.get(i).set(menu.slots.get(i).getItem().copy());
        }
        return OptionalInt.of(containerCounter);
    }
}

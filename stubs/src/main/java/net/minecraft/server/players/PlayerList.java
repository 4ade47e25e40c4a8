// Stand-in for Minecraft's PlayerList: the players joined to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public void placeNewPlayer(ServerPlayer player) { players.add(player); }

    /**
     * A read-only view; Minecraft returns its live, mutable list.
     */
    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
}

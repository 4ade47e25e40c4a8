// Stand-in for Minecraft's MinecraftServer: the integrated server with one overworld, its players and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path runDir;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path runDir, long seed) {
        this.runDir = runDir;
        this.overworld = new ServerLevel(this, seed);
    }

    public Path getServerDirectory() { return runDir; }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.BUILTIN; }

    public int getTickCount() { return tickCount; }

    /** One tick: time moves on, players' items get their inventoryTick, then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        overworld.tick(hasTime);
        for (ServerPlayer player : playerList.getPlayers()) player.getInventory().tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Saves the data storage to disk. */
    public void saveAll() {
        overworld.getDataStorage().save();
    }
}

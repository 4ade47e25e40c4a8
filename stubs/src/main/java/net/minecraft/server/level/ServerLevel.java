// Stand-in for Minecraft's ServerLevel: the authoritative level with its server, seed and data storage.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A level whose tick only advances time; Minecraft's also ticks weather, entities and chunks.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, long seed) {
        super(false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public long getSeed() { return seed; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public void tick(BooleanSupplier hasTime) { advanceTime(); }
}

// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player on the server side, the local player on the client side. */
    Player player();

    /** Runs the task on the receiving side's main thread (here: at once). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}

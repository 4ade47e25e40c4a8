// Stand-in for NeoForge's PacketDistributor: sends payloads through their StreamCodec to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Client side: sends payloads to the server, handled there for the server player of the local player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Reaches the server only when it runs in this JVM, whereas NeoForge sends over the
        // client's connection, so a remote server works too.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = Minecraft.getInstance();
        if (server == null || mc == null || mc.player == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (player == null) throw new IllegalStateException("The local player is not on the server");
        deliver(payload, true, server.registryAccess(), player);
        for (CustomPacketPayload p : payloads) deliver(p, true, server.registryAccess(), player);
    }

    /** Server side: sends payloads to a player's client (dropped after decoding if that player has none here). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player of this JVM can receive the payload, whereas NeoForge sends it
        // over that player's connection to whatever client they use.
        Player receiver = mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID()) ? mc.player : null;
        RegistryAccess access = player.server.registryAccess();
        deliver(payload, false, access, receiver);
        for (CustomPacketPayload p : payloads) deliver(p, false, access, receiver);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, RegistryAccess access, Player receiver) {
        NetworkRegistry.Entry entry = NetworkRegistry.get(payload.type());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (toServer ? !entry.toServer() : !entry.toClient())
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toServer ? "server" : "client"));
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                    + " bytes unread");
        if (receiver == null) return;
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(received, new Context(receiver));
    }

    /** The receiving side's context; work runs at once on the calling thread. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // NeoForge hands the task to the receiving side's main thread and completes the future
            // once it has run there.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}

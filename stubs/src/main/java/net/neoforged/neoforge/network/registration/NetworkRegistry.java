// Stand-in for NeoForge's NetworkRegistry: the payload types registered for this run, with codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** A registered payload: toServer and/or toClient say which ways it may travel. */
    public record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                        IPayloadHandler<?> handler, boolean toServer, boolean toClient) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, Entry entry) {
        if (PAYLOADS.putIfAbsent(type.id(), entry) != null)
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
    }

    @Nullable
    public static Entry get(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.get(type.id());
    }

    /** Host side: forgets the registrations before a new RegisterPayloadHandlersEvent. */
    public static void clear() {
        PAYLOADS.clear();
    }
}

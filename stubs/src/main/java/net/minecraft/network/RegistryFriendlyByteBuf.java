// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf made with the registries (the stand-in's registries are global, so nothing reads them back).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}

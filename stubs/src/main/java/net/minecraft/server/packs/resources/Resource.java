// Stand-in for Minecraft's Resource: one resource file and how to open it.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import net.minecraft.server.packs.PackResources;

public class Resource {
    @Nullable
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(@Nullable PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException { return streamSupplier.get(); }
}

// Stand-in for NeoForge's DeferredHolder: a registry entry named now, looked up in its registry once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike NeoForge's DeferredHolder, this stub is not a Holder. It keeps only the registry key and
 * the id, and each get() looks the value up again instead of binding it once.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    protected final ResourceKey<? extends Registry<R>> registryKey;
    protected final ResourceLocation id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
                                                               ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    /** The registered value; fails before the registry event registered it. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Registry<R> registry = BuiltInRegistries.byKey(registryKey);
        if (!registry.keySet().contains(id))
            throw new NullPointerException("Trying to access unbound value: " + id);
        return (T) registry.get(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.registryKey.equals(registryKey) && h.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}

// Stand-in for Minecraft's Registry: an ordered id -> value map, frozen to nothing else.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    /** Codec writing a value as its id. */
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T v = get(id);
            return v != null ? DataResult.success(v) : DataResult.error(() -> "Unknown id in " + key.location() + ": " + id);
        }, this::getKey);
    }

    /**
     * Accepts entries at any time in this stub, unlike Minecraft, whose built-in registries are
     * frozen after bootstrap and then throw on register.
     */
    public static <V, T extends V> T register(Registry<V> reg, ResourceLocation id, T value) {
        if (reg.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + reg.key.location());
        reg.byId.put(id, value);
        reg.byValue.put(value, id);
        return value;
    }

    public static <T> T register(Registry<? super T> reg, String id, T value) {
        return register(reg, ResourceLocation.withDefaultNamespace(id), value);
    }
}

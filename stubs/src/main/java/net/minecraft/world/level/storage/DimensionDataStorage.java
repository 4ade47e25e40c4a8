// Stand-in for Minecraft's DimensionDataStorage: named SavedData, loaded from and saved to <dir>/<name>.dat.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Keeps one SavedData per name in memory, loads it lazily on first request, and writes dirty
 * entries back on save.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }

    /** The data under this name: cached, else loaded from its file, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = load(factory, name);
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T load(SavedData.Factory<T> factory, String name) {
        Path path = file(name);
        if (!Files.exists(path)) return null;
        try {
            CompoundTag root = NbtIo.read(path);
            return root == null ? null : factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException e) {
            LOGGER.error("Could not load data {}", name, e);
            return null;
        }
    }

    /** Writes every dirty entry to its file as {"data": ...}. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                // Minecraft writes these files gzip-compressed with a DataVersion tag and only
                // logs a failed save. This stub calls NbtIo.write, adds no DataVersion and throws
                // on failure.
                NbtIo.write(root, file(name));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + name, e);
            }
            data.setDirty(false);
        });
    }
}

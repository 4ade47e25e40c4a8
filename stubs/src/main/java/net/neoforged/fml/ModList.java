// Stand-in for FML's ModList: the mods the loader knows, by id.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    /** The current list; null before a host loads mods. */
    public static ModList get() {
        return instance;
    }

    /** Host side: starts a fresh list (or none) for the next load. */
    public static ModList reset(boolean create) {
        instance = create ? new ModList() : null;
        return instance;
    }

    /** Host side: adds a mod. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public Collection<ModContainer> getContainers() {
        return mods.values();
    }
}

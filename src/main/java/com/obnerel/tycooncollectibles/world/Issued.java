/*
 * Keeps one world-wide record, held in the overworld's data storage, of which piece ids have been
 * issued and which serial currently backs each id. Authenticity fetches it with of(), compares
 * serials with serial(), grants one with setSerial() and records checked ids with mark(). Each
 * change calls setDirty() so the game writes it out through save(), and load() rebuilds both
 * collections from the same two keys.
 */
package com.obnerel.tycooncollectibles.world;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-scoped registry of issued collectible piece ids and the serial
 * currently backing each of them.
 */
public final class Issued extends SavedData {

    public static final String NAME = "tycooncollectibles_issued";

    private final Set<String> issued = new LinkedHashSet<>();
    /** Serial of the piece currently backing each issued id (see Authenticity). */
    private final Map<String, String> serials = new LinkedHashMap<>();

    /**
     * Null means no serial was granted for the id yet, which Authenticity takes as leave to grant
     * a fresh one.
     */
    public String serial(String id) { return serials.get(id); }

    public void setSerial(String id, String serial) {
        serials.put(id, serial);
        // Granting a serial also records the id as issued.
        issued.add(id);
        setDirty();
    }

    public static Issued of(MinecraftServer server) {
        // With nothing saved yet, an empty registry comes from the no-argument constructor;
        // otherwise load() reads it.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Issued::new, Issued::load, null), NAME);
    }

    public boolean has(String id) { return issued.contains(id); }

    public void mark(String id) {
        // A duplicate add returns false, so repeated marks do not trigger a save.
        if (issued.add(id)) setDirty();
    }

    /** Drops the id and its serial, so the piece can be granted again. */
    public void forget(String id) {
        boolean removedIssued = issued.remove(id);
        boolean removedSerial = serials.remove(id) != null;
        if (removedIssued || removedSerial) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (String id : issued) list.add(StringTag.valueOf(id));
        tag.put("issued", list);
        CompoundTag serialTag = new CompoundTag();
        // Each id becomes a key in the compound, with its serial as the string value.
        serials.forEach(serialTag::putString);
        tag.put("serials", serialTag);
        return tag;
    }

    public static Issued load(CompoundTag tag, HolderLookup.Provider registries) {
        Issued data = new Issued();
        ListTag list = tag.getList("issued", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) data.issued.add(list.getString(i));
        // A missing key yields an empty compound, so a save without serials loads with none.
        CompoundTag serialTag = tag.getCompound("serials");
        for (String id : serialTag.getAllKeys()) data.serials.put(id, serialTag.getString(id));
        return data;
    }
}

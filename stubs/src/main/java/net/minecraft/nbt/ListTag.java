// Stand-in for Minecraft's ListTag: a list of tags with typed getters by index.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type of the elements (TAG_END when empty). */
    public byte getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public void add(int i, Tag tag) {
        list.add(i, tag);
    }

    @Override
    public int size() {
        return list.size();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}

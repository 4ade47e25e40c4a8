// Stand-in for Minecraft's NbtOps: lets Codecs write and read NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createNumeric(Number n) {
        // Picks the tag by the boxed type, so Short and Float become DoubleTag; Minecraft's NbtOps
        // writes ShortTag and FloatTag for those, and its createNumeric always gives a DoubleTag.
        if (n instanceof Byte b)
            return ByteTag.valueOf(b);
        if (n instanceof Integer i)
            return IntTag.valueOf(i);
        if (n instanceof Long l)
            return LongTag.valueOf(l);
        return DoubleTag.valueOf(n.doubleValue());
    }

    @Override
    public Tag createString(String s) {
        return StringTag.valueOf(s);
    }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> c.put(k.getAsString(), v));
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag c
                ? DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))))
                : DataResult.error(() -> "Not a map: " + input);
    }
}

// Stand-in for Minecraft's NbtIo: reads and writes a CompoundTag as binary NBT (uncompressed) in a file.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.annotation.Nullable;

/**
 * Handles only byte, int, long, double, string, int-array, list and compound tags. Reading any
 * other type id throws IOException, and writing any other tag fails the cast to CompoundTag.
 * Minecraft's NbtIo covers every NBT type, including short, float and the byte and long arrays.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    /** The file's tag, null if there is no file. */
    @Nullable
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file))
            return null;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            if (in.readByte() != Tag.TAG_COMPOUND)
                throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t)
            out.writeByte(t.value());
        else if (tag instanceof IntTag t)
            out.writeInt(t.value());
        else if (tag instanceof LongTag t)
            out.writeLong(t.value());
        else if (tag instanceof DoubleTag t)
            out.writeDouble(t.value());
        else if (tag instanceof StringTag t)
            out.writeUTF(t.value());
        else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.getAsIntArray().length);
            for (int i : t.getAsIntArray())
                out.writeInt(i);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.getElementType());
            out.writeInt(t.size());
            for (Tag e : t)
                writePayload(e, out);
        } else {
            CompoundTag c = (CompoundTag) tag;
            for (String key : c.getAllKeys()) {
                out.writeByte(c.get(key).getId());
                out.writeUTF(key);
                writePayload(c.get(key), out);
            }
            out.writeByte(Tag.TAG_END);
        }
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++)
                    a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte element = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--)
                    list.add(readPayload(element, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; )
                    c.put(in.readUTF(), readPayload(t, in));
                return c;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}

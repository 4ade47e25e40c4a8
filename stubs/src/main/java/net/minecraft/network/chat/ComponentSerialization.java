// Stand-in for Minecraft's ComponentSerialization: sends a Component (contents, style, siblings) over the network.
package net.minecraft.network.chat;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

/**
 * Sends a component in its own byte layout, not as NBT the way Minecraft's trusted codec does. It
 * keeps only translatable or plain-text contents, a color and five format flags: click and hover
 * events, insertion and font are lost, other contents fail the cast, and non-component arguments
 * come back as strings.
 */
public final class ComponentSerialization {
    private static final int MAX = 262144;

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(ByteBuf buf, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            buf.writeBoolean(true);
            FriendlyByteBuf.writeUtf(buf, t.getKey(), MAX);
            FriendlyByteBuf.writeVarInt(buf, t.getArgs().length);
            // Component arguments stay components; any other argument is sent as its text.
            for (Object arg : t.getArgs()) {
                buf.writeBoolean(arg instanceof Component);
                if (arg instanceof Component a)
                    write(buf, a);
                else
                    FriendlyByteBuf.writeUtf(buf, String.valueOf(arg), MAX);
            }
        } else {
            buf.writeBoolean(false);
            FriendlyByteBuf.writeUtf(buf, ((PlainTextContents) c.getContents()).text(), MAX);
        }
        Style s = c.getStyle();
        buf.writeInt(s.color == null ? -1 : s.color.getValue());
        for (Boolean flag : new Boolean[]{s.bold, s.italic, s.underlined, s.strikethrough, s.obfuscated})
            buf.writeByte(flag == null ? 0 : flag ? 2 : 1);
        FriendlyByteBuf.writeVarInt(buf, c.getSiblings().size());
        for (Component sibling : c.getSiblings())
            write(buf, sibling);
    }

    private static Component read(ByteBuf buf) {
        ComponentContents contents;
        if (buf.readBoolean()) {
            String key = FriendlyByteBuf.readUtf(buf, MAX);
            Object[] args = new Object[FriendlyByteBuf.readVarInt(buf)];
            for (int i = 0; i < args.length; i++)
                args[i] = buf.readBoolean() ? read(buf) : FriendlyByteBuf.readUtf(buf, MAX);
            contents = new TranslatableContents(key, args);
        } else {
            contents = new PlainTextContents(FriendlyByteBuf.readUtf(buf, MAX));
        }
        int rgb = buf.readInt();
        Boolean[] flags = new Boolean[5];
        for (int i = 0; i < flags.length; i++) {
            byte b = buf.readByte();
            flags[i] = b == 0 ? null : b == 2;
        }
        Style style = new Style(rgb < 0 ? null : TextColor.fromRgb(rgb), flags[0], flags[1], flags[2], flags[3], flags[4]);
        List<Component> siblings = new ArrayList<>();
        for (int n = FriendlyByteBuf.readVarInt(buf); n > 0; n--)
            siblings.add(read(buf));
        return new MutableComponent(contents, siblings, style);
    }
}

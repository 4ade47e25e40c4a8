/*
 * Wraps a collectible's piece id so it can sit on an item stack as a data component, with one
 * codec for saving and one for the network.
 */
package com.obnerel.tycooncollectibles.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The piece a collectible item names — just its id. */
public record PieceRef(String id) {

    /**
     * Saves as a map with a single "id" string field.
     */
    public static final Codec<PieceRef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(PieceRef::id)
    ).apply(i, PieceRef::new));

    /**
     * Over the network only the bare id string is sent, as UTF-8.
     */
    public static final StreamCodec<ByteBuf, PieceRef> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PieceRef::id, PieceRef::new
    );
}

/*
 * Registers the data component types stored on collectible stacks. Each type pairs a persistent
 * codec, used when stacks are saved, with a network codec, used when stacks are synced to clients,
 * and both must describe the same value type. register must be called with the mod event bus
 * before any holder is read.
 */
package com.obnerel.tycooncollectibles.registry;

import com.mojang.serialization.Codec;
import com.obnerel.tycooncollectibles.item.PieceRef;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components carried on collectible stacks. */
public final class ModComponents {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "tycooncollectibles");

    /**
     * PieceRef supplies both of its own codecs, so the way a piece is saved and synced is set in
     * that class.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PieceRef>> PIECE =
            COMPONENTS.registerComponentType("piece", b -> b
                    .persistent(PieceRef.CODEC)
                    .networkSynchronized(PieceRef.STREAM_CODEC));

    /**
     * A plain boolean flag, saved and synced with the boolean codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> CASED =
            COMPONENTS.registerComponentType("cased", b -> b
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * The string is saved and synced unchanged.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SERIAL =
            COMPONENTS.registerComponentType("serial", b -> b
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * Another boolean flag, using the same codecs as CASED.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> REPLICA =
            COMPONENTS.registerComponentType("replica", b -> b
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /** The owners recorded for the stack, as a list of strings. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> OWNERS =
            COMPONENTS.registerComponentType("owners", b -> b
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())));

    private ModComponents() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}

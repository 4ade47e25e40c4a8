// Stand-in for the Tycoon Retail mod's API: goods providers, and foreign block entities as sales places and storage.
package com.obnerel.tycoonretail.api;

import com.obnerel.money.api.AccountId;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class RetailAPI {
    /** Goods another mod sells in the shops, named by a key. */
    public interface GoodsProvider {
        /** The key a stack sells under, or null when it is not these goods. */
        String key(ItemStack stack);

        /** The price in cents, or -1 when there is none. */
        long price(Level level, String key);

        Component name(String key);

        String category();

        /** Told of a sale of the stack at the price in cents. */
        long sold(MinecraftServer server, AccountId buyer, ItemStack stack, long cents);
    }

    /** A stack known as goods: its provider and key. */
    public record Goods(ResourceLocation provider, String key) {}

    /** A block entity that shows goods for sale. */
    public interface Fixture {
        List<ItemStack> goods(BlockEntity be);

        ItemStack take(BlockEntity be, ItemStack like);

        boolean put(BlockEntity be, ItemStack piece);

        UUID owner(BlockEntity be);

        int places(BlockEntity be);

        String kind();
    }

    /** A block entity that keeps stock. */
    public interface Storage {
        List<ItemStack> goods(BlockEntity be);

        ItemStack take(BlockEntity be, ItemStack like, int count);

        UUID owner(BlockEntity be);
    }

    private static final Map<ResourceLocation, GoodsProvider> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, Fixture> FIXTURES = new HashMap<>();
    private static final Map<BlockEntityType<?>, Storage> STORAGES = new HashMap<>();

    private RetailAPI() {}

    public static void register(ResourceLocation id, GoodsProvider provider) {
        PROVIDERS.put(id, provider);
    }

    public static void registerFixture(BlockEntityType<?> type, Fixture fixture) {
        FIXTURES.put(type, fixture);
    }

    public static void registerStorage(BlockEntityType<?> type, Storage storage) {
        STORAGES.put(type, storage);
    }

    /** The first provider that gives the stack a key, or null. */
    public static Goods goods(ItemStack stack) {
        for (Map.Entry<ResourceLocation, GoodsProvider> e : PROVIDERS.entrySet()) {
            String key = e.getValue().key(stack);
            if (key != null) return new Goods(e.getKey(), key);
        }
        return null;
    }

    /** The provider's price in cents, -1 for goods of no known provider. */
    public static long price(Level level, Goods goods) {
        GoodsProvider provider = PROVIDERS.get(goods.provider());
        return provider == null ? -1 : provider.price(level, goods.key());
    }

    /** Stand-in only: the host empties the registry at each launch, as a new game starts. */
    public static void reset() {
        PROVIDERS.clear();
        FIXTURES.clear();
        STORAGES.clear();
    }

    public static Fixture fixture(BlockEntity be) {
        return FIXTURES.get(be.getType());
    }

    public static Storage storage(BlockEntity be) {
        return STORAGES.get(be.getType());
    }
}

// Stand-in for the TCG Packs store API: the registry of goods providers the store sells from.
package com.obnerel.tcgpacks.retail;

import com.obnerel.money.api.AccountId;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RetailAPI {
    /** Goods another mod sells in the store, named by a key. */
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

    private static final Map<ResourceLocation, GoodsProvider> PROVIDERS = new HashMap<>();

    private RetailAPI() {}

    public static void register(ResourceLocation id, GoodsProvider provider) {
        PROVIDERS.put(id, provider);
    }

    /** Stand-in only: the host empties the registry at each launch, as a new game starts. */
    public static void reset() {
        PROVIDERS.clear();
    }

    public static GoodsProvider provider(ResourceLocation id) {
        return PROVIDERS.get(id);
    }
}

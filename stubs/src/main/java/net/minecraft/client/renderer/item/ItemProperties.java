// Stand-in for Minecraft's ItemProperties: item model properties registered per item and id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    public static void register(Item item, ResourceLocation id, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(id, property);
    }

    @Nullable
    public static ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation id) {
        // Looks up only properties registered for this item; the game first checks generic
        // properties shared by all items, such as damage.
        Map<ResourceLocation, ClampedItemPropertyFunction> map = PROPERTIES.get(stack.getItem());
        return map == null ? null : map.get(id);
    }
}

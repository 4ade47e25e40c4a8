// Stand-in for NeoForge's IClientItemExtensions: client-side item hooks, here the custom item renderer.
package net.neoforged.neoforge.client.extensions.common;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** What RegisterClientExtensionsEvent registered for the stack's item, else DEFAULT. */
    static IClientItemExtensions of(ItemStack stack) {
        return RegisterClientExtensionsEvent.ITEMS.getOrDefault(stack.getItem(), DEFAULT);
    }

    /** The renderer for items whose model asks for a custom one; none by default. */
    @Nullable
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // NeoForge gives the vanilla renderer, not null.
        return null;
    }
}

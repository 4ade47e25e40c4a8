// Stand-in for NeoForge's IItemHandler: slot-wise item access, as hoppers and pipes use it.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    /** Inserts into a slot; returns what did not fit (the same stack if nothing went in). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount from a slot; returns what was taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);
}

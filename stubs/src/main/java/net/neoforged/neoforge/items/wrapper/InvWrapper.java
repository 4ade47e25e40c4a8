// Stand-in for NeoForge's InvWrapper: an IItemHandler over a vanilla Container.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Only insert, extract and slot limit are wrapped here, while NeoForge's InvWrapper also gives the
 * slot count, stack reads and validity checks.
 */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    /** As NeoForge's: a stack that fits an empty slot goes in as that very instance; otherwise copies. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(slot);
        if (!inSlot.isEmpty()) {
            if (inSlot.getCount() >= Math.min(inSlot.getMaxStackSize(), getSlotLimit(slot))) return stack;
            if (!ItemStack.isSameItemSameComponents(stack, inSlot)) return stack;
            if (!inv.canPlaceItem(slot, stack)) return stack;
            int room = Math.min(stack.getMaxStackSize(), getSlotLimit(slot)) - inSlot.getCount();
            if (stack.getCount() <= room) {
                if (!simulate) {
                    ItemStack copy = stack.copy();
                    copy.grow(inSlot.getCount());
                    inv.setItem(slot, copy);
                    inv.setChanged();
                }
                return ItemStack.EMPTY;
            }
            stack = stack.copy();
            if (simulate) {
                stack.shrink(room);
                return stack;
            }
            ItemStack copy = stack.split(room);
            copy.grow(inSlot.getCount());
            inv.setItem(slot, copy);
            inv.setChanged();
            return stack;
        }
        if (!inv.canPlaceItem(slot, stack)) return stack;
        int room = Math.min(stack.getMaxStackSize(), getSlotLimit(slot));
        if (room < stack.getCount()) {
            stack = stack.copy();
            if (simulate) {
                stack.shrink(room);
                return stack;
            }
            inv.setItem(slot, stack.split(room));
            inv.setChanged();
            return stack;
        }
        if (!simulate) {
            inv.setItem(slot, stack);
            inv.setChanged();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount == 0) return ItemStack.EMPTY;
        ItemStack inSlot = inv.getItem(slot);
        if (inSlot.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, inSlot.getCount());
        if (simulate) return inSlot.copyWithCount(taken);
        ItemStack out = inv.removeItem(slot, taken);
        inv.setChanged();
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }
}

// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() { return 9; }

    public ItemStack getSelected() {
        return selected >= 0 && selected < getSelectionSize() ? items.get(selected) : ItemStack.EMPTY;
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean hasRemainingSpace(ItemStack there, ItemStack stack) {
        return !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)
                && there.isStackable() && there.getCount() < getMaxStackSize(there);
    }

    /** The selected slot, the offhand (40) or the first main slot that can take more of the stack, or -1. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpace(getItem(selected), stack)) return selected;
        if (hasRemainingSpace(getItem(40), stack)) return 40;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpace(items.get(i), stack)) return i;
        return -1;
    }

    /** Adds as much of the stack as fits, shrinking it; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) break;
            ItemStack there = getItem(slot);
            if (there.isEmpty()) {
                there = stack.copyWithCount(0);
                setItem(slot, there);
            }
            int n = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
            there.grow(n);
            stack.shrink(n);
        }
        // Minecraft also empties the stack and returns true for a creative player when none of it
        // fits; this stub does not.
        return stack.isEmpty();
    }

    public boolean contains(Predicate<ItemStack> test) {
        return compartments.stream().anyMatch(l -> l.stream().anyMatch(s -> !s.isEmpty() && test.test(s)));
    }

    /** Gives every stack its inventoryTick. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                // Minecraft skips empty stacks and flags index i as selected in every compartment,
                // armour too; here empty stacks tick and only the main slot is flagged.
                list.get(i).inventoryTick(player.level(), player, i, list == items && selected == i);
            }
        }
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::isEmpty));
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        return list == null ? ItemStack.EMPTY : list.get(s[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        return list == null ? ItemStack.EMPTY : ContainerHelper.removeItem(list, s[0], count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        return list == null ? ItemStack.EMPTY : ContainerHelper.takeItem(list, s[0]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartment(s);
        if (list != null) list.set(s[0], stack);
    }

    /**
     * Empty here, while Minecraft's counts changes.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Minecraft checks its owner, not the argument, for removal and also needs the player within 8
     * blocks.
     */
    @Override
    public boolean stillValid(Player player) { return !player.isRemoved(); }

    @Override
    public void clearContent() {
        compartments.forEach(NonNullList::clear);
    }
}

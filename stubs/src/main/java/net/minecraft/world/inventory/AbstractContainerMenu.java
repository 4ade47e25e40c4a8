// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, the carried stack and clicks.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    /** Hands the carried stack back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click as the screen sends it: PICKUP (button 0 all, 1 half/one) or QUICK_MOVE. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Vanilla treats a PICKUP click outside the window as dropping the carried stack; here any
        // id outside the slot list just returns, so the carried stack stays in hand.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            // Vanilla calls quickMoveStack again and again while it returns a stack of the item
            // still in the slot; this stub calls it once per click.
            if (slot.mayPickup(player)) quickMoveStack(player, slotId);
            return;
        }
        // Vanilla also handles SWAP, CLONE, THROW, PICKUP_ALL and drag clicks; this stub ignores
        // them.
        if (type != ClickType.PICKUP) return;
        ItemStack there = slot.getItem();
        if (there.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(n));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? there.getCount() : (there.getCount() + 1) / 2;
                carried = slot.remove(n);
                slot.onTake(player, carried);
            } else if (ItemStack.isSameItemSameComponents(there, carried) && slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(there) - there.getCount());
                there.grow(Math.max(0, n));
                carried.shrink(Math.max(0, n));
                slot.setChanged();
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack old = slot.remove(there.getCount());
                slot.setByPlayer(carried);
                carried = old;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves the stack into slots [start, end), merging first, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (n > 0) {
                        there.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public static int getRedstoneSignalFromBlockEntity(@Nullable BlockEntity be) {
        return be instanceof Container c ? getRedstoneSignalFromContainer(c) : 0;
    }

    /** Comparator signal 0-15 from how full the container is. */
    public static int getRedstoneSignalFromContainer(@Nullable Container container) {
        if (container == null) return 0;
        float fill = 0.0F;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            if (!s.isEmpty()) fill += (float) s.getCount() / container.getMaxStackSize(s);
        }
        fill /= container.getContainerSize();
        return (int) Math.floor(fill * 14.0F) + (fill > 0 ? 1 : 0);
    }
}

package com.obnerel.tycooncollectibles.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A storage block entity whose contents can be read out or taken from it.
 */
public interface Stocked extends Owned {
	/** A copy of every stored stack, so a scan never touches the originals. */
	List<ItemStack> stored();

	/**
	 * Takes up to {@code count} of the stored stack matching {@code like}, or
	 * empty when it isn't there.
	 */
	ItemStack takeStored(ItemStack like, int count);

	/**
	 * Client copies and removed entities give nothing and yield nothing.
	 */
	private static <T extends BlockEntity & Container> boolean live(T be) {
		return be.getLevel() != null && !be.getLevel().isClientSide && !be.isRemoved();
	}

	/** {@link #stored} for a container block entity. */
	static <T extends BlockEntity & Container> List<ItemStack> stored(T be) {
		List<ItemStack> out = new ArrayList<>();
		for (int i = 0; live(be) && i < be.getContainerSize(); i++)
			if (!be.getItem(i).isEmpty())
				out.add(be.getItem(i).copy());
		return out;
	}

	/** {@link #takeStored} for a container block entity. */
	static <T extends BlockEntity & Container> ItemStack take(T be, ItemStack like, int count) {
		if (!live(be) || like.isEmpty())
			return ItemStack.EMPTY;
		// This is capped at one full stack. For example, count 100 with a limit of 64 gathers up
		// to 64. A count of 0 or less returns empty.
		int want = Math.min(count, like.getMaxStackSize());
		ItemStack out = ItemStack.EMPTY;
		for (int i = 0; out.getCount() < want && i < be.getContainerSize(); i++) {
			if (!ItemStack.isSameItemSameComponents(be.getItem(i), like))
				continue;
			// This takes no more than the slot holds, so the loop moves on to later matching slots
			// for the rest.
			ItemStack part = be.removeItem(i, want - out.getCount());
			// Every part matches like by item and components, so growing the first part gives one
			// consistent stack.
			if (out.isEmpty())
				out = part;
			else
				out.grow(part.getCount());
		}
		return out;
	}
}

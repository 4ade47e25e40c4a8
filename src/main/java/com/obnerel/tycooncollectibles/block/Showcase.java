package com.obnerel.tycooncollectibles.block;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A block entity that shows collectibles.
 */
public interface Showcase extends Owned {
	/** A short id for the kind of showcase, e.g. {@code bat_rack}. */
	String kind();

	/** How many pieces it can show. */
	int places();

	/** A copy of every shown piece, so a scan never touches the originals. */
	List<ItemStack> goods();

	/**
	 * Takes one shown piece matching {@code like}. Empty when nothing shown
	 * matches.
	 */
	ItemStack takeLike(ItemStack like);

	/** Puts a piece back if the showcase still stands and has room for it. */
	boolean putBack(ItemStack piece);
}

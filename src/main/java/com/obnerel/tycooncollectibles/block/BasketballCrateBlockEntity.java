package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A crate that stores basketballs, one per slot. Storage, not a sales place.
 */
public class BasketballCrateBlockEntity extends StorageBlockEntity {
	public BasketballCrateBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BASKETBALL_CRATE.get(), pos, state, 27);
	}

	// Basketballs only.
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return CollectibleItem.isBasketball(stack);
	}
}

package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A box that stores cased balls, one per slot. Storage, not a sales place.
 */
public class BallCubeBoxBlockEntity extends StorageBlockEntity {
	public BallCubeBoxBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BALL_BOX.get(), pos, state, 27);
	}

	// Cased balls only.
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return CollectibleItem.isCasedBall(stack);
	}
}

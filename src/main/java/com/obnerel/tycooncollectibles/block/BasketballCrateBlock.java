/*
 * Gives the ball cube box's storage behaviour a different block entity, one that takes only
 * basketballs, and opens the basketball version of the ball box menu instead of the plain one.
 */
package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.menu.BallBoxMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A crate of basketballs; using it opens its 27 slots.
 */
public class BasketballCrateBlock extends BallCubeBoxBlock {
	public static final MapCodec<BasketballCrateBlock> CODEC = simpleCodec(BasketballCrateBlock::new);

	public BasketballCrateBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BasketballCrateBlockEntity(pos, state);
	}

	@Override
	protected AbstractContainerMenu menu(int id, Inventory inventory, StorageBlockEntity crate) {
		// The menu class is the same as the ball box's, and this factory picks the basketball
		// layout, so BallBoxScreen serves both.
		return BallBoxMenu.basketballs(id, inventory, crate);
	}
}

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
 * A box of cased balls; using it opens its 27 slots. The basketball crate is
 * the same but for what it stores.
 */
public class BallCubeBoxBlock extends StorageBlock {
	public static final MapCodec<BallCubeBoxBlock> CODEC = simpleCodec(BallCubeBoxBlock::new);

	public BallCubeBoxBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BallCubeBoxBlockEntity(pos, state);
	}

	@Override
	protected AbstractContainerMenu menu(int id, Inventory inventory, StorageBlockEntity box) {
		return new BallBoxMenu(id, inventory, box);
	}
}

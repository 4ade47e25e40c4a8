package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.item.CollectibleItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A case on a plinth showing one basketball, its plaque towards {@link #FACING}.
 * The case stays when the ball is taken out.
 */
public class BasketballCaseBlock extends ShowcaseBlock<BasketballCaseBlockEntity> {
	public static final MapCodec<BasketballCaseBlock> CODEC = simpleCodec(BasketballCaseBlock::new);

	public BasketballCaseBlock(Properties properties) {
		super(properties, BasketballCaseBlockEntity.class, CollectibleItem::isBasketball,
				BasketballCaseBlockEntity::setOwner, BasketballCaseBlockEntity::contents);
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	// The plaque faces whoever sets the case down.
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BasketballCaseBlockEntity(pos, state);
	}

	// A basketball goes into an empty case; nothing else does.
	@Override
	protected boolean put(BasketballCaseBlockEntity display, BlockPos pos, Vec3 hit, ItemStack stack) {
		return display.put(stack);
	}

	@Override
	protected ItemStack take(BasketballCaseBlockEntity display, BlockPos pos, Vec3 hit) {
		return display.take();
	}
}

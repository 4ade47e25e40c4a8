package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.item.CollectibleItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A case on a plinth showing one basketball, its plaque towards {@link #FACING}.
 * The case stays when the ball is taken out.
 */
public class BasketballCaseBlock extends HorizontalDirectionalBlock implements EntityBlock {
	public static final MapCodec<BasketballCaseBlock> CODEC = simpleCodec(BasketballCaseBlock::new);

	public BasketballCaseBlock(Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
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

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		if (placer instanceof Player player && level.getBlockEntity(pos) instanceof BasketballCaseBlockEntity display)
			display.setOwner(player.getUUID());
	}

	/** A basketball goes into an empty case; nothing else does. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		if (!CollectibleItem.isBasketball(stack)
				|| !(level.getBlockEntity(pos) instanceof BasketballCaseBlockEntity display))
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		if (!Ownership.allowed(display.owner(), player)) {
			Ownership.refuse(player);
			return ItemInteractionResult.CONSUME;
		}
		// The first ball in an empty case of nobody's claims it.
		boolean claims = display.owner() == null && display.isEmpty();
		if (display.put(stack)) {
			if (claims)
				display.setOwner(player.getUUID());
			stack.consume(1, player);
		}
		return ItemInteractionResult.CONSUME;
	}

	/** An empty hand takes the ball out. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (!player.getMainHandItem().isEmpty()
				|| !(level.getBlockEntity(pos) instanceof BasketballCaseBlockEntity display))
			return InteractionResult.PASS;
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		if (!Ownership.allowed(display.owner(), player)) {
			Ownership.refuse(player);
			return InteractionResult.CONSUME;
		}
		ItemStack ball = display.take();
		if (!ball.isEmpty())
			player.setItemInHand(InteractionHand.MAIN_HAND, ball);
		return InteractionResult.CONSUME;
	}

	// Broken, it drops its ball.
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BasketballCaseBlockEntity display)
			Containers.dropContents(level, pos, display.contents());
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}

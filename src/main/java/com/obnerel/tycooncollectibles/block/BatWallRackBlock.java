package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A rack hung on a wall, one bat per row. The wall is behind {@link #FACING}.
 */
public class BatWallRackBlock extends HorizontalDirectionalBlock implements EntityBlock {
	public static final MapCodec<BatWallRackBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.INT.fieldOf("tiers").forGetter(BatWallRackBlock::tiers),
			propertiesCodec()).apply(i, BatWallRackBlock::new));

	private final int tiers;

	public BatWallRackBlock(int tiers, Properties properties) {
		super(properties);
		this.tiers = Math.max(1, Math.min(BatWallRackBlockEntity.MAX_TIERS, tiers));
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	/** How many bats the rack holds, one above the other. */
	public int tiers() {
		return tiers;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/** Faces away from the wall it was hung on; on a floor or ceiling, towards the player. */
	@Override
	@Nullable
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction face = context.getClickedFace();
		Direction facing = face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite();
		BlockState state = defaultBlockState().setValue(FACING, facing);
		return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
	}

	// It needs a solid wall behind it.
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		Direction facing = state.getValue(FACING);
		BlockPos wall = pos.relative(facing.getOpposite());
		return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
	}

	// Falls off when its wall goes.
	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		if (direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos))
			return Blocks.AIR.defaultBlockState();
		return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BatWallRackBlockEntity(pos, state);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		if (placer instanceof Player player && level.getBlockEntity(pos) instanceof BatWallRackBlockEntity rack)
			rack.setOwner(player.getUUID());
	}

	private static boolean isBat(ItemStack stack) {
		return stack.getItem() instanceof CollectibleItem item && "bat".equals(item.type());
	}

	/** The row at the height the rack was hit. */
	private static int tier(BatWallRackBlockEntity rack, BlockPos pos, BlockHitResult hit) {
		return rack.tierAt(hit.getLocation().y - pos.getY());
	}

	/** A bat hangs on the row that was hit, else on a free one. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		if (!isBat(stack) || !(level.getBlockEntity(pos) instanceof BatWallRackBlockEntity rack))
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		if (!Ownership.allowed(rack.owner(), player)) {
			Ownership.refuse(player);
			return ItemInteractionResult.CONSUME;
		}
		// The first bat on an empty rack of nobody's claims it.
		boolean claims = rack.owner() == null && rack.isEmpty();
		if (rack.put(tier(rack, pos, hit), stack)) {
			if (claims)
				rack.setOwner(player.getUUID());
			stack.consume(1, player);
		}
		return ItemInteractionResult.CONSUME;
	}

	/** An empty hand takes the bat of the row that was hit. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (!player.getMainHandItem().isEmpty()
				|| !(level.getBlockEntity(pos) instanceof BatWallRackBlockEntity rack))
			return InteractionResult.PASS;
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		if (!Ownership.allowed(rack.owner(), player)) {
			Ownership.refuse(player);
			return InteractionResult.CONSUME;
		}
		ItemStack bat = rack.take(tier(rack, pos, hit));
		if (!bat.isEmpty())
			player.setItemInHand(InteractionHand.MAIN_HAND, bat);
		return InteractionResult.CONSUME;
	}

	// Broken, it drops its bats.
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BatWallRackBlockEntity rack)
			Containers.dropContents(level, pos, rack.contents());
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}

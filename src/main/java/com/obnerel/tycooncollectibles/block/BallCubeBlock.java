package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlocks;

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
import net.minecraft.world.item.context.UseOnContext;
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
import net.minecraft.world.phys.Vec3;

/**
 * Up to four cased balls set down on a block, two by two. It has no item of
 * its own: a cased ball places it, and it goes with its last cube.
 */
public class BallCubeBlock extends HorizontalDirectionalBlock implements EntityBlock {
	public static final MapCodec<BallCubeBlock> CODEC = simpleCodec(BallCubeBlock::new);

	public BallCubeBlock(Properties properties) {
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

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BallCubeBlockEntity(pos, state);
	}

	/**
	 * Sets the cased ball in hand down: into the cube block clicked, else as a
	 * new cube block on the clicked face, owned by the player. The hand gives up
	 * one ball. False when nothing was set down.
	 */
	public static boolean place(UseOnContext context) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		ItemStack stack = context.getItemInHand();
		if (player == null || !CollectibleItem.isCasedBall(stack))
			return false;
		BlockPos clicked = context.getClickedPos();
		if (level.getBlockEntity(clicked) instanceof BallCubeBlockEntity cube)
			return add(cube, clicked, player, stack, context.getClickLocation());

		BlockPlaceContext place = new BlockPlaceContext(context);
		BlockPos pos = place.getClickedPos();
		BlockState state = ModBlocks.BALL_CUBE.get().defaultBlockState()
				.setValue(FACING, context.getHorizontalDirection().getOpposite());
		if (!place.canPlace() || !state.canSurvive(level, pos) || !level.setBlock(pos, state, Block.UPDATE_ALL)
				|| !(level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube))
			return false;
		cube.setOwner(player.getUUID());
		return add(cube, pos, player, stack, context.getClickLocation());
	}

	/** Puts one ball into the cube under the hit, else the first free one. */
	private static boolean add(BallCubeBlockEntity cube, BlockPos pos, Player player, ItemStack stack, Vec3 hit) {
		if (!Ownership.allowed(cube.owner(), player)) {
			Ownership.refuse(player);
			return false;
		}
		if (!cube.put(slot(pos, hit), stack))
			return false;
		stack.consume(1, player);
		return true;
	}

	/** The cube under a point on the block. */
	private static int slot(BlockPos pos, Vec3 hit) {
		return BallCubeBlockEntity.slotAt(hit.x - pos.getX(), hit.z - pos.getZ());
	}

	// It stands on a solid top face.
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
	}

	// Falls when the block below goes.
	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		if (direction == Direction.DOWN && !state.canSurvive(level, pos))
			return Blocks.AIR.defaultBlockState();
		return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		if (placer instanceof Player player && level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube)
			cube.setOwner(player.getUUID());
	}

	/** A cased ball goes into the cube that was hit, else a free one. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		if (!CollectibleItem.isCasedBall(stack) || !(level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube))
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		add(cube, pos, player, stack, hit.getLocation());
		return ItemInteractionResult.CONSUME;
	}

	/** An empty hand takes the cube that was hit, else the next; the block goes with the last. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube))
			return InteractionResult.PASS;
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		if (!Ownership.allowed(cube.owner(), player)) {
			Ownership.refuse(player);
			return InteractionResult.CONSUME;
		}
		ItemStack ball = cube.take(slot(pos, hit.getLocation()));
		if (!ball.isEmpty())
			player.setItemInHand(InteractionHand.MAIN_HAND, ball);
		if (cube.isEmpty())
			level.removeBlock(pos, false);
		return InteractionResult.CONSUME;
	}

	// Broken, it drops its cubes.
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube)
			Containers.dropContents(level, pos, cube.contents());
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}

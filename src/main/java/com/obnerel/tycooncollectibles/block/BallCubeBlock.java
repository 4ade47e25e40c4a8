package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Up to four cased balls set down on a block, two by two. It has no item of
 * its own: a cased ball places it, and it goes with its last cube.
 */
public class BallCubeBlock extends ShowcaseBlock<BallCubeBlockEntity> {
	public static final MapCodec<BallCubeBlock> CODEC = simpleCodec(BallCubeBlock::new);

	public BallCubeBlock(Properties properties) {
		super(properties, BallCubeBlockEntity.class, CollectibleItem::isCasedBall, BallCubeBlockEntity::setOwner,
				BallCubeBlockEntity::contents);
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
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
		BallCubeBlock block = ModBlocks.BALL_CUBE.get();
		BlockPos clicked = context.getClickedPos();
		if (level.getBlockEntity(clicked) instanceof BallCubeBlockEntity cube)
			return block.give(cube, clicked, player, stack, context.getClickLocation());

		BlockPlaceContext place = new BlockPlaceContext(context);
		BlockPos pos = place.getClickedPos();
		BlockState state = block.defaultBlockState()
				.setValue(FACING, context.getHorizontalDirection().getOpposite());
		if (!place.canPlace() || !state.canSurvive(level, pos) || !level.setBlock(pos, state, Block.UPDATE_ALL)
				|| !(level.getBlockEntity(pos) instanceof BallCubeBlockEntity cube))
			return false;
		cube.setOwner(player.getUUID());
		return block.give(cube, pos, player, stack, context.getClickLocation());
	}

	/** The cube under a point on the block. */
	private static int slot(BlockPos pos, Vec3 hit) {
		return BallCubeBlockEntity.slotAt(hit.x - pos.getX(), hit.z - pos.getZ());
	}

	// A cased ball goes into the cube that was hit, else a free one.
	@Override
	protected boolean put(BallCubeBlockEntity cube, BlockPos pos, Vec3 hit, ItemStack stack) {
		return cube.put(slot(pos, hit), stack);
	}

	// An empty hand takes the cube that was hit, else the next.
	@Override
	protected ItemStack take(BallCubeBlockEntity cube, BlockPos pos, Vec3 hit) {
		return cube.take(slot(pos, hit));
	}

	// A ball set down claims nothing: a new cube block is already its placer's.
	@Override
	protected boolean claims(BallCubeBlockEntity cube) {
		return false;
	}

	// The block goes with its last cube.
	@Override
	protected void taken(BallCubeBlockEntity cube, Level level, BlockPos pos) {
		if (cube.isEmpty())
			level.removeBlock(pos, false);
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
}

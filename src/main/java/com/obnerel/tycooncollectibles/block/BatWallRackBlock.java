package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A rack hung on a wall, one bat per row. The wall is behind {@link #FACING}.
 */
public class BatWallRackBlock extends ShowcaseBlock<BatWallRackBlockEntity> {
	public static final MapCodec<BatWallRackBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.INT.fieldOf("tiers").forGetter(BatWallRackBlock::tiers),
			propertiesCodec()).apply(i, BatWallRackBlock::new));

	private final int tiers;

	public BatWallRackBlock(int tiers, Properties properties) {
		super(properties, BatWallRackBlockEntity.class, BatTubeRackBlockEntity::isBat,
				BatWallRackBlockEntity::setOwner, BatWallRackBlockEntity::contents);
		this.tiers = Math.max(1, Math.min(BatWallRackBlockEntity.MAX_TIERS, tiers));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	/** How many bats the rack holds, one above the other. */
	public int tiers() {
		return tiers;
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

	/** The row at the height the rack was hit. */
	private static int tier(BatWallRackBlockEntity rack, BlockPos pos, Vec3 hit) {
		return rack.tierAt(hit.y - pos.getY());
	}

	// A bat hangs on the row that was hit, else on a free one.
	@Override
	protected boolean put(BatWallRackBlockEntity rack, BlockPos pos, Vec3 hit, ItemStack stack) {
		return rack.put(tier(rack, pos, hit), stack);
	}

	// An empty hand takes the bat of the row that was hit.
	@Override
	protected ItemStack take(BatWallRackBlockEntity rack, BlockPos pos, Vec3 hit) {
		return rack.take(tier(rack, pos, hit));
	}
}

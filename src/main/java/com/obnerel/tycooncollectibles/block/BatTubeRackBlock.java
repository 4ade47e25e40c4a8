/*
 * Turns a storage block into a rack with a horizontal facing and adds a sneak shortcut for storing
 * bats. Placement faces the rack towards the player, and rotate and mirror keep that facing when a
 * structure is turned or mirrored. Plain use opens the tube menu through StorageBlock. Sneaking
 * with a bat puts it into the rack entity on the server after the ownership check, and the hand
 * gives up one only when it went in.
 */
package com.obnerel.tycooncollectibles.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.tycooncollectibles.menu.BatTubeMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A standing rack of tubes for storing bats. Sneak-using a bat stores it;
 * using the rack opens its tubes.
 */
public class BatTubeRackBlock extends StorageBlock {
	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
	public static final MapCodec<BatTubeRackBlock> CODEC = simpleCodec(BatTubeRackBlock::new);

	public BatTubeRackBlock(Properties properties) {
		super(properties);
		// North is only the starting default, and placement replaces it with the side facing the
		// player.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// FACING must be in the state definition, or every setValue on it would throw.
		builder.add(FACING);
	}

	// The tubes face whoever sets the rack down.
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	// Turned and mirrored with a structure, as a HorizontalDirectionalBlock is.
	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// Mirror turns the facing into a rotation: LEFT_RIGHT on a north-facing rack gives a half
		// turn, so it faces south, while on an east-facing rack it gives none.
		return rotate(state, mirror.getRotation(state.getValue(FACING)));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BatTubeRackBlockEntity(pos, state);
	}

	@Override
	protected AbstractContainerMenu menu(int id, Inventory inventory, StorageBlockEntity rack) {
		return new BatTubeMenu(id, inventory, rack);
	}

	/** Sneaking with a bat stores it in the first free tube; storing claims nothing. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Anything other than a sneaking player holding a bat on a tube rack falls through to
		// useWithoutItem, which opens the menu.
		if (!player.isSecondaryUseActive() || !BatTubeRackBlockEntity.isBat(stack)
				|| !(level.getBlockEntity(pos) instanceof BatTubeRackBlockEntity rack))
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		// The client only reports success so the hand swings, and the bat is stored on the server.
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		// A refused player keeps the bat, and when put returns false the stack is left untouched.
		if (!Ownership.allowed(rack.owner(), player))
			Ownership.refuse(player);
		else if (rack.put(stack))
			stack.consume(1, player);
		// CONSUME is returned even when refused or when nothing went in, so sneaking with a bat
		// never opens the menu.
		return ItemInteractionResult.CONSUME;
	}
}

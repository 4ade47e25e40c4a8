package com.obnerel.tycooncollectibles.block;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A block facing one of four ways whose block entity shows pieces: the bat wall
 * rack, the basketball case and the ball cube. For its owner, or anyone if it is
 * nobody's, a piece in hand goes in and an empty hand takes one out; broken, it
 * drops them.
 */
public abstract class ShowcaseBlock<T extends BlockEntity & Showcase> extends HorizontalDirectionalBlock
		implements EntityBlock {
	private final Class<T> type;
	private final Predicate<ItemStack> shows;
	private final BiConsumer<T, UUID> setOwner;
	private final Function<T, NonNullList<ItemStack>> contents;

	protected ShowcaseBlock(Properties properties, Class<T> type, Predicate<ItemStack> shows,
			BiConsumer<T, UUID> setOwner, Function<T, NonNullList<ItemStack>> contents) {
		super(properties);
		this.type = type;
		this.shows = shows;
		this.setOwner = setOwner;
		this.contents = contents;
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	/** Puts one of the stack in at the hit, else in a free place; false when it did not go in. */
	protected abstract boolean put(T be, BlockPos pos, Vec3 hit, ItemStack stack);

	/** Takes out the piece at the hit, else another; empty when there is none. */
	protected abstract ItemStack take(T be, BlockPos pos, Vec3 hit);

	/** Whether putting a piece in claims it: the first in an empty one of nobody's does. */
	protected boolean claims(T be) {
		return be.owner() == null && contents.apply(be).stream().allMatch(ItemStack::isEmpty);
	}

	/** Called once a piece was taken out. */
	protected void taken(T be, Level level, BlockPos pos) {
	}

	@Nullable
	private T at(Level level, BlockPos pos) {
		BlockEntity be = level.getBlockEntity(pos);
		return type.isInstance(be) ? type.cast(be) : null;
	}

	/** Puts one of the stack in for the owner and takes it from the hand; false when nothing went in. */
	protected boolean give(T be, BlockPos pos, Player player, ItemStack stack, Vec3 hit) {
		if (!Ownership.allowed(be.owner(), player)) {
			Ownership.refuse(player);
			return false;
		}
		boolean claims = claims(be);
		if (!put(be, pos, hit, stack))
			return false;
		if (claims)
			setOwner.accept(be, player.getUUID());
		stack.consume(1, player);
		return true;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		T be = placer instanceof Player ? at(level, pos) : null;
		if (be != null)
			setOwner.accept(be, placer.getUUID());
	}

	/** A piece of the kind shown goes in at the hit, else in a free place. */
	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		T be = shows.test(stack) ? at(level, pos) : null;
		if (be == null)
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		give(be, pos, player, stack, hit.getLocation());
		return ItemInteractionResult.CONSUME;
	}

	/** An empty hand takes the piece at the hit. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		T be = player.getMainHandItem().isEmpty() ? at(level, pos) : null;
		if (be == null)
			return InteractionResult.PASS;
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		if (!Ownership.allowed(be.owner(), player)) {
			Ownership.refuse(player);
			return InteractionResult.CONSUME;
		}
		ItemStack piece = take(be, pos, hit.getLocation());
		if (!piece.isEmpty())
			player.setItemInHand(InteractionHand.MAIN_HAND, piece);
		taken(be, level, pos);
		return InteractionResult.CONSUME;
	}

	// Broken, it drops what it shows.
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		T be = state.is(newState.getBlock()) ? null : at(level, pos);
		if (be != null)
			Containers.dropContents(level, pos, contents.apply(be));
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}

package com.obnerel.tycooncollectibles.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A block whose {@link StorageBlockEntity} stores pieces for whoever set it down:
 * the bat tube rack, the ball cube box and the basketball crate. Using it opens
 * its menu; broken, it drops what it stores.
 */
public abstract class StorageBlock extends Block implements EntityBlock {
	protected StorageBlock(Properties properties) {
		super(properties);
	}

	/** The menu over the block's slots. */
	protected abstract AbstractContainerMenu menu(int id, Inventory inventory, StorageBlockEntity be);

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		if (placer instanceof Player player && level.getBlockEntity(pos) instanceof StorageBlockEntity be)
			be.setOwner(player.getUUID());
	}

	/** Opens the menu for the owner, or for anyone if it is nobody's. */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		if (!(level.getBlockEntity(pos) instanceof StorageBlockEntity be))
			return InteractionResult.PASS;
		return be.open(level, player, getName(), (id, inventory, p) -> menu(id, inventory, be));
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		return AbstractContainerMenu.getRedstoneSignalFromBlockEntity(level.getBlockEntity(pos));
	}

	// Broken, it drops what it stores.
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		Containers.dropContentsOnDestroy(state, newState, level, pos);
		super.onRemove(state, level, pos, newState, movedByPiston);
	}
}

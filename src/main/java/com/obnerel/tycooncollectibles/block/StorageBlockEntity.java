package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.world.Authenticity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity that stores pieces, one per slot, for its owner: the ball cube
 * box, the basketball crate and the bat tube rack. Storage, not a sales place;
 * what a slot takes is each one's {@link #canPlaceItem}.
 */
public abstract class StorageBlockEntity extends BlockEntity implements Container, Stocked {
	private final NonNullList<ItemStack> items;
	@Nullable
	private UUID owner;

	protected StorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
		super(type, pos, state);
		items = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	/** Marks a change; the tube rack also sends it to the clients. */
	protected void changed() {
		setChanged();
	}

	@Override
	@Nullable
	public UUID owner() {
		return owner;
	}

	public void setOwner(@Nullable UUID owner) {
		this.owner = owner;
		changed();
	}

	/** Opens the menu for the owner, or for anyone if it is nobody's. */
	InteractionResult open(Level level, Player player, Component name, MenuConstructor menu) {
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		if (Ownership.allowed(owner, player))
			player.openMenu(new SimpleMenuProvider(menu, name));
		else
			Ownership.refuse(player);
		return InteractionResult.CONSUME;
	}

	// --- Container: one piece per slot

	@Override
	public int getContainerSize() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack out = ContainerHelper.removeItem(items, slot, amount);
		if (!out.isEmpty())
			changed();
		return out;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		return ContainerHelper.takeItem(items, slot);
	}

	/** Pieces going in are checked in like those put in by hand. */
	@Override
	public void setItem(int slot, ItemStack stack) {
		Authenticity.checkInBlock(stack, level);
		items.set(slot, stack);
		changed();
	}

	@Override
	public int getMaxStackSize() {
		return 1;
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player) && Ownership.allowed(owner, player);
	}

	@Override
	public void clearContent() {
		items.clear();
		changed();
	}

	// --- Stocked

	@Override
	public List<ItemStack> stored() {
		return Stocked.stored(this);
	}

	@Override
	public ItemStack takeStored(ItemStack like, int count) {
		return Stocked.take(this, like, count);
	}

	// Each saved item keeps its slot number.
	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		items.clear();
		ContainerHelper.loadAllItems(tag, items, registries);
		owner = Ownership.load(tag);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, items, registries);
		Ownership.save(tag, owner);
	}
}

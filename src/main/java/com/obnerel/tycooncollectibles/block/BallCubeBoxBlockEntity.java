package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;
import com.obnerel.tycooncollectibles.world.Authenticity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A box that stores cased balls, one per slot. Storage, not a sales place.
 */
public class BallCubeBoxBlockEntity extends BlockEntity implements Container, Stocked {
	private static final int SIZE = 27;

	private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
	@Nullable
	private UUID owner;

	public BallCubeBoxBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BALL_BOX.get(), pos, state);
	}

	@Override
	@Nullable
	public UUID owner() {
		return owner;
	}

	public void setOwner(@Nullable UUID owner) {
		this.owner = owner;
		setChanged();
	}

	// --- Container: cased balls only, one per slot

	@Override
	public int getContainerSize() {
		return SIZE;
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
			setChanged();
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
		setChanged();
	}

	@Override
	public int getMaxStackSize() {
		return 1;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return CollectibleItem.isCasedBall(stack);
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player) && Ownership.allowed(owner, player);
	}

	@Override
	public void clearContent() {
		items.clear();
		setChanged();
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

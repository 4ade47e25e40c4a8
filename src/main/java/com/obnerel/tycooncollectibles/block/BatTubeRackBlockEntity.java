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
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rack of tubes that stores bats, one per tube. Storage, not a sales place.
 */
public class BatTubeRackBlockEntity extends BlockEntity implements Container, Stocked {
	/** Tubes in the rack; slot 0 is top left as the viewer sees it. */
	public static final int SIZE = TubeLayout.SIZE;

	private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
	@Nullable
	private UUID owner;

	public BatTubeRackBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BAT_TUBE_RACK.get(), pos, state);
	}

	public static boolean isBat(ItemStack stack) {
		return stack.getItem() instanceof CollectibleItem item && "bat".equals(item.type());
	}

	/** Stores one of the bats in the first free tube. */
	public boolean put(ItemStack bat) {
		if (!isBat(bat))
			return false;
		for (int i = 0; i < SIZE; i++) {
			if (items.get(i).isEmpty()) {
				ItemStack one = bat.copyWithCount(1);
				Authenticity.checkInBlock(one, level);
				items.set(i, one);
				changed();
				return true;
			}
		}
		return false;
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

	// --- Container: bats only, one per tube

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
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return isBat(stack);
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

	private void changed() {
		setChanged();
		if (level != null)
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
	}

	// Old nine-tube racks load into the same slots: each saved item keeps its slot number.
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

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}

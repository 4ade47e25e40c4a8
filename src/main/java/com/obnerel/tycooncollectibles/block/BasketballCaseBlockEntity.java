/*
 * Holds at most one basketball for a case block, with put and take for direct use and the Showcase
 * methods for sale scans. Changes go through changed(), which marks the entity for saving and
 * sends a block update so clients get the new contents from getUpdateTag. The sale methods act
 * only on a live server-side entity. Because takeLike delegates to take, the same resync happens
 * on a sale. The owner is stored in the same tag as the item through Ownership.
 */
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
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A case that shows a single basketball.
 */
public class BasketballCaseBlockEntity extends BlockEntity implements Showcase {
	/**
	 * A one-slot list rather than a plain field, so ContainerHelper can save and load it.
	 */
	private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
	@Nullable
	private UUID owner;

	public BasketballCaseBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BASKETBALL_CASE.get(), pos, state);
	}

	/** The ball in the case, or {@link ItemStack#EMPTY}. */
	public ItemStack get() {
		// Returns the stored stack itself, not a copy, so changing it bypasses changed().
		return items.get(0);
	}

	public boolean isEmpty() {
		return items.get(0).isEmpty();
	}

	/** Places a single ball in the case if it's empty. */
	public boolean put(ItemStack ball) {
		// An occupied case refuses the ball rather than swapping, so the current ball is never
		// lost.
		if (!CollectibleItem.isBasketball(ball) || !isEmpty())
			return false;
		// A single-count copy is stored, and the caller shrinks its own stack.
		ItemStack one = ball.copyWithCount(1);
		Authenticity.checkInBlock(one, level);
		items.set(0, one);
		changed();
		return true;
	}

	/** Removes and returns the ball, or {@link ItemStack#EMPTY} if the case is empty. */
	public ItemStack take() {
		ItemStack out = items.get(0);
		// Skips the save mark and update when there was nothing to remove.
		if (!out.isEmpty()) {
			items.set(0, ItemStack.EMPTY);
			changed();
		}
		return out;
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

	@Override
	public String kind() {
		return "basketball_case";
	}

	@Override
	public int places() {
		return 1;
	}

	private boolean live() {
		// False on the client, before the entity has a level, or after removal.
		return level != null && !level.isClientSide && !isRemoved();
	}

	@Override
	public List<ItemStack> goods() {
		// Returns a copy so callers cannot alter the shown ball, and an empty list when the entity
		// is not live.
		return live() && !isEmpty() ? List.of(items.get(0).copy()) : List.of();
	}

	@Override
	public ItemStack takeLike(ItemStack like) {
		// Requires the same item and components; the case's single ball is the only candidate.
		if (!live() || like.isEmpty() || isEmpty()
				|| !ItemStack.isSameItemSameComponents(items.get(0), like))
			return ItemStack.EMPTY;
		// The case block stays in place after it is emptied this way.
		return take();
	}

	@Override
	public boolean putBack(ItemStack piece) {
		// put still requires a basketball and an empty case.
		return live() && put(piece);
	}

	/** The live item list, not a copy. */
	public NonNullList<ItemStack> contents() {
		return items;
	}

	private void changed() {
		setChanged();
		if (level != null)
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Clearing first empties the slot when the tag holds no saved item, since empty stacks are
		// not written.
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
		// Carries the full item and owner data, so a client loading the chunk sees the ball.
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}

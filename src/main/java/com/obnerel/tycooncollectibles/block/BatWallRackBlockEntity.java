/*
 * Stores one bat per row of a wall rack, reading the row count from the block on each call through
 * tiers(). The backing list always has MAX_TIERS slots, but placing, taking and sale scans visit
 * only indices below tiers(). Changes go through changed(), which marks the entity for saving and
 * sends a block update so clients get the items and owner from getUpdateTag. The Showcase methods
 * act only on a live server-side entity and use the same first-free and first-match searches as
 * direct use.
 */
package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;
import com.obnerel.tycooncollectibles.world.Authenticity;

import java.util.ArrayList;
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
 * A wall rack with one bat per row; the number of rows comes from the rack
 * block.
 */
public class BatWallRackBlockEntity extends BlockEntity implements Showcase {
	/** The most rows a rack can have. */
	public static final int MAX_TIERS = 3;

	/**
	 * Sized for the largest rack so one entity type fits every row count. On a shorter rack, put,
	 * take and scans never visit the upper slots, but isEmpty still checks them.
	 */
	private final NonNullList<ItemStack> items = NonNullList.withSize(MAX_TIERS, ItemStack.EMPTY);
	@Nullable
	private UUID owner;

	public BatWallRackBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BAT_WALL_RACK.get(), pos, state);
	}

	/** The rack block's row count, or one when the block isn't a rack. */
	public int tiers() {
		// Read on every call rather than cached, so it follows the block currently in the world.
		return getBlockState().getBlock() instanceof BatWallRackBlock rack ? rack.tiers() : 1;
	}

	public ItemStack get(int tier) {
		// Bounds the index by MAX_TIERS, not tiers(), so a slot above a short rack's rows can
		// still be read.
		return tier >= 0 && tier < MAX_TIERS ? items.get(tier) : ItemStack.EMPTY;
	}

	/** The row at a height 0-1 up the rack's face, counting from the bottom. */
	public int tierAt(double fractionY) {
		int n = tiers();
		// Scales the height to a row and clamps it to the range 0 to n-1. With three rows, 0.5
		// gives floor(1.5) = 1, 1.0 gives 3 and is clamped to 2, and a negative height gives 0.
		return Math.max(0, Math.min(n - 1, (int) Math.floor(fractionY * n)));
	}

	/** Loads the bat into the chosen row, else the first one that's free. */
	public boolean put(int tier, ItemStack bat) {
		int t = tier;
		// An out-of-range or occupied row falls back to the lowest free row.
		if (t < 0 || t >= tiers() || !items.get(t).isEmpty()) {
			t = -1;
			for (int i = 0; i < tiers(); i++)
				if (items.get(i).isEmpty()) {
					t = i;
					break;
				}
		}
		if (t < 0)
			return false;
		// put does not check the item type itself. A single-count copy is stored and the caller's
		// stack is left alone.
		ItemStack one = bat.copyWithCount(1);
		Authenticity.checkInBlock(one, level);
		items.set(t, one);
		changed();
		return true;
	}

	/** Takes the bat out of the chosen row, else out of the first filled one. */
	public ItemStack take(int tier) {
		// Uses the same fallback as put, choosing the lowest filled row; the loop stops once t is
		// set.
		int t = tier >= 0 && tier < tiers() && !items.get(tier).isEmpty() ? tier : -1;
		for (int i = 0; t < 0 && i < tiers(); i++)
			if (!items.get(i).isEmpty())
				t = i;
		if (t < 0)
			return ItemStack.EMPTY;
		// Returns the stored stack itself after clearing the row.
		ItemStack out = items.get(t);
		items.set(t, ItemStack.EMPTY);
		changed();
		return out;
	}

	public boolean isEmpty() {
		// Checks all MAX_TIERS slots, not only the rows the rack shows.
		return items.stream().allMatch(ItemStack::isEmpty);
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
		return "bat_rack";
	}

	@Override
	public int places() {
		return tiers();
	}

	private boolean live() {
		// False on the client, before the entity has a level, or after removal, so the sale
		// methods do nothing in those cases.
		return level != null && !level.isClientSide && !isRemoved();
	}

	@Override
	public List<ItemStack> goods() {
		List<ItemStack> out = new ArrayList<>();
		for (int i = 0; live() && i < tiers(); i++)
			if (!items.get(i).isEmpty())
				out.add(items.get(i).copy());
		return out;
	}

	@Override
	public ItemStack takeLike(ItemStack like) {
		for (int i = 0; live() && !like.isEmpty() && i < tiers(); i++) {
			ItemStack there = items.get(i);
			if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, like)) {
				items.set(i, ItemStack.EMPTY);
				changed();
				// The rack stays in place even when this empties it.
				return there;
			}
		}
		return ItemStack.EMPTY;
	}

	@Override
	public boolean putBack(ItemStack piece) {
		// Accepts back only collectibles whose type is "bat", placing them in the first free row.
		return live() && piece.getItem() instanceof CollectibleItem item
				&& "bat".equals(item.type()) && put(-1, piece);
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
		// Clearing first empties any row the tag holds no item for, since empty stacks are not
		// saved.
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

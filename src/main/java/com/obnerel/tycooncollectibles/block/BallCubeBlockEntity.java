/*
 * Keeps four one-ball slots for a block, fills and empties them on player use, and exposes them to
 * sale scans through the Showcase methods. Every change goes through changed(), which marks the
 * entity for saving and pushes a block update so clients receive the contents from getUpdateTag
 * and getUpdatePacket. The sale path acts only on a live server-side entity: goods() hands out
 * copies, takeLike() removes the real stack and removes the block once every slot is empty, and
 * putBack() refills the first free slot. The owner is saved and loaded beside the items through
 * Ownership.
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
 * Four cubes in a two-by-two grid, each holding one cased ball. The block
 * goes away once a sale empties the last cube.
 */
public class BallCubeBlockEntity extends BlockEntity implements Showcase {
	/**
	 * Slot count and also the size of the backing list, so every index from 0 to 3 is valid.
	 */
	public static final int SLOTS = 4;

	private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
	@Nullable
	private UUID owner;

	public BallCubeBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BALL_CUBE.get(), pos, state);
	}

	/** The cube under a point on the block's top face; 0-1 from its west, north corner. */
	public static int slotAt(double fx, double fz) {
		// Picks the row by z and the column by x, so slots 0 and 1 are the north half and 2 and 3
		// the south. For example, fx 0.7 and fz 0.2 give 0 + 1 = 1, while fx 0.3 and fz 0.6 give 2
		// + 0 = 2. A value of exactly 0.5 counts as the far half.
		return (fz < 0.5 ? 0 : 2) + (fx < 0.5 ? 0 : 1);
	}

	/** The 0-1 block coordinate of a cube's centre along one axis. */
	public static double centre(int index) {
		// Any index other than 0 gives 0.75, so 1 or anything larger maps to the east or south
		// half.
		return index == 0 ? 0.25 : 0.75;
	}

	public ItemStack get(int slot) {
		// Out-of-range slots read as empty instead of throwing.
		return slot >= 0 && slot < SLOTS ? items.get(slot) : ItemStack.EMPTY;
	}

	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	/** Loads the ball into the chosen cube, else the first one that's free. */
	public boolean put(int slot, ItemStack ball) {
		if (!CollectibleItem.isCasedBall(ball))
			return false;
		// A slot of -1, or any out-of-range or occupied slot, falls back to the search below. That
		// loop stops as soon as t is set, so it picks the lowest free index.
		int t = slot >= 0 && slot < SLOTS && items.get(slot).isEmpty() ? slot : -1;
		for (int i = 0; t < 0 && i < SLOTS; i++)
			if (items.get(i).isEmpty())
				t = i;
		if (t < 0)
			return false;
		// Only a single-count copy is stored and the caller's stack is left as it is, so shrinking
		// it is up to the caller.
		ItemStack one = ball.copyWithCount(1);
		Authenticity.checkInBlock(one, level);
		items.set(t, one);
		changed();
		return true;
	}

	/** Takes the ball out of the chosen cube, else out of the first filled one. */
	public ItemStack take(int slot) {
		int t = slot >= 0 && slot < SLOTS && !items.get(slot).isEmpty() ? slot : -1;
		for (int i = 0; t < 0 && i < SLOTS; i++)
			if (!items.get(i).isEmpty())
				t = i;
		if (t < 0)
			return ItemStack.EMPTY;
		// The stored stack itself is returned, not a copy, and its slot is cleared.
		ItemStack out = items.get(t);
		items.set(t, ItemStack.EMPTY);
		changed();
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
		return "ball_cube";
	}

	@Override
	public int places() {
		return SLOTS;
	}

	private boolean live() {
		// False on the client, before the entity has a level, and after removal, so the sale
		// methods do nothing in those cases.
		return level != null && !level.isClientSide && !isRemoved();
	}

	@Override
	public List<ItemStack> goods() {
		List<ItemStack> out = new ArrayList<>();
		// Because live() is in the loop condition, the list comes back empty when the entity is
		// not live.
		for (int i = 0; live() && i < SLOTS; i++)
			if (!items.get(i).isEmpty())
				out.add(items.get(i).copy());
		return out;
	}

	@Override
	public ItemStack takeLike(ItemStack like) {
		for (int i = 0; live() && !like.isEmpty() && i < SLOTS; i++) {
			ItemStack there = items.get(i);
			// Matches on item and components. Count is ignored because every slot holds exactly
			// one.
			if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, like)) {
				items.set(i, ItemStack.EMPTY);
				changed();
				if (isEmpty())
					level.removeBlock(worldPosition, false);
				return there;
			}
		}
		return ItemStack.EMPTY;
	}

	@Override
	public boolean putBack(ItemStack piece) {
		// Slot -1 makes put choose the first free cube, and put still rejects anything that is not
		// a cased ball.
		return live() && put(-1, piece);
	}

	public NonNullList<ItemStack> contents() {
		// Returns the backing list itself. Writes made through it skip changed(), so they are not
		// marked for saving or sent to clients.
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
		// Clears the slots first because loading fills only the slots saved in the tag. Empty
		// slots are not saved, so without the clear, stale balls would remain.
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
		// Includes the items and owner so a client loading the chunk sees the balls.
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}

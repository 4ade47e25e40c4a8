package com.obnerel.tycooncollectibles.block;

import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rack of tubes that stores bats, one per tube. Storage, not a sales place.
 * Old nine-tube racks load into the same slots.
 */
public class BatTubeRackBlockEntity extends StorageBlockEntity {
	/** Tubes in the rack; slot 0 is top left as the viewer sees it. */
	public static final int SIZE = TubeLayout.SIZE;

	public BatTubeRackBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.BAT_TUBE_RACK.get(), pos, state, SIZE);
	}

	/**
	 * A bat is any CollectibleItem whose type is "bat"; every other item, the empty stack among
	 * them, is refused.
	 */
	public static boolean isBat(ItemStack stack) {
		return stack.getItem() instanceof CollectibleItem item && "bat".equals(item.type());
	}

	/** Stores one of the bats in the first free tube. */
	public boolean put(ItemStack bat) {
		if (!isBat(bat))
			return false;
		// Fills the lowest-numbered empty tube with a single copy; the caller's stack is not
		// shrunk here.
		for (int i = 0; i < SIZE; i++) {
			if (getItem(i).isEmpty()) {
				setItem(i, bat.copyWithCount(1));
				return true;
			}
		}
		// Every tube is full, so nothing was stored.
		return false;
	}

	// Bats only.
	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		return isBat(stack);
	}

	// Clients see the tubes, so every change goes to them.
	@Override
	protected void changed() {
		super.changed();
		// The level is null until the entity is in a world; then only the base change runs and no
		// client is told.
		if (level != null)
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The full saved data, so a client's first sight of the rack shows every tube.
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// Carries the update tag above to clients when the block update from changed() is sent.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}

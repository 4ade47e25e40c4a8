package com.obnerel.tycooncollectibles.block;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Owned blocks that only their owner, or an op, may break.
 */
@EventBusSubscriber(modid = "tycooncollectibles")
public final class Ownership {
	public static final String KEY = "Owner";

	private Ownership() {
	}

	/** Ownerless blocks are nobody's, so they're anybody's to break. */
	public static boolean allowed(@Nullable UUID owner, Player player) {
		// Permission level 2 is the usual operator level.
		return owner == null || owner.equals(player.getUUID()) || player.hasPermissions(2);
	}

	@Nullable
	static UUID load(CompoundTag tag) {
		// save writes nothing for a null owner, so a null owner round-trips through this check.
		return tag.hasUUID(KEY) ? tag.getUUID(KEY) : null;
	}

	static void save(CompoundTag tag, @Nullable UUID owner) {
		if (owner != null)
			tag.putUUID(KEY, owner);
	}

	static void refuse(Player player) {
		player.displayClientMessage(Component.translatable("tycooncollectibles.not_yours")
				.withStyle(ChatFormatting.RED), true);
	}

	/** The owner of the block entity at a position, or null if it has none. */
	@Nullable
	private static UUID ownerAt(LevelAccessor level, BlockPos pos) {
		// This is a cheap state check, so blocks without an entity never reach getBlockEntity.
		if (!level.getBlockState(pos).hasBlockEntity())
			return null;
		return level.getBlockEntity(pos) instanceof Owned o ? o.owner() : null;
	}

	/**
	 * Whether the player may break the block at a position. Also refused when
	 * the block supports a ball cube above it or a bat rack hung on one of its
	 * sides that the player may not break.
	 */
	public static boolean mayBreak(LevelAccessor level, BlockPos pos, Player player) {
		if (!allowed(ownerAt(level, pos), player))
			return false;
		BlockPos above = pos.above();
		// A ball cube resting on this block is protected with it.
		if (level.getBlockState(above).getBlock() instanceof BallCubeBlock
				&& !allowed(ownerAt(level, above), player))
			return false;
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockPos side = pos.relative(d);
			BlockState s = level.getBlockState(side);
			// A rack at pos.relative(d) facing d has its back to this block, so it hangs on this
			// block.
			if (s.getBlock() instanceof BatWallRackBlock
					&& s.getValue(HorizontalDirectionalBlock.FACING) == d
					&& !allowed(ownerAt(level, side), player))
				return false;
		}
		return true;
	}

	@SubscribeEvent
	static void onBreak(BlockEvent.BreakEvent event) {
		Player player = event.getPlayer();
		// Events that are already cancelled, or that have no player, are left alone.
		if (event.isCanceled() || player == null
				|| mayBreak(event.getLevel(), event.getPos(), player))
			return;
		event.setCanceled(true);
		refuse(player);
	}
}

// Stand-in for Minecraft's BlockEntity: data at a block position, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import org.slf4j.Logger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps a block entity's type, position, state and level, and round-trips its NBT through the
 * loadAdditional and saveAdditional hooks, adding the id and position when asked.
 */
public abstract class BlockEntity {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final BlockEntityType<?> type;
    @Nullable
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    @Nullable
    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { blockState = state; }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { remove = true; }

    public void clearRemoved() { remove = false; }

    /** Marks the data changed; comparators next to it would re-read. */
    public void setChanged() {
        // Minecraft also marks the chunk as needing a save here; this stub only notifies
        // comparators.
        if (level != null && !blockState.isAir()) level.updateNeighbourForOutputSignal(worldPosition, blockState.getBlock());
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        // Minecraft also reads the tag's data components here, and its save methods write them;
        // this stub handles only the loadAdditional and saveAdditional data.
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        return tag;
    }

    /** Data plus "id" and the position "x", "y", "z". */
    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** Creates the block entity named by the tag's "id" and loads it; null if that fails. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        String id = tag.getString("id");
        ResourceLocation rl = ResourceLocation.tryParse(id);
        BlockEntityType<?> type = rl == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.get(rl);
        if (type == null) {
            LOGGER.warn("Skipping BlockEntity with id {}", id);
            return null;
        }
        try {
            BlockEntity be = type.create(pos, state);
            if (be != null) be.loadWithComponents(tag, registries);
            return be;
        } catch (RuntimeException e) {
            LOGGER.error("Failed to load block entity {}", id, e);
            return null;
        }
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}

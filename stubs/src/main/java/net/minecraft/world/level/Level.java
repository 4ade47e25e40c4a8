// Stand-in for Minecraft's Level: a map of block states, block entities and entities, with game and day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    /** The world itself; a client view shares it with the server level. */
    private static final class World {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        long gameTime;
        long dayTime;
    }

    private final World world;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    protected Level(boolean clientSide) {
        this.world = new World();
        this.isClientSide = clientSide;
    }

    protected Level(Level shared, boolean clientSide) {
        this.world = shared.world;
        this.isClientSide = clientSide;
    }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Nullable
    public MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    public long getGameTime() { return world.gameTime; }

    public long getDayTime() { return world.dayTime; }

    /** One tick: game time and day time move on by one. */
    protected void advanceTime() {
        world.gameTime++;
        world.dayTime++;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = world.blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return world.blockEntities.get(pos); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Sets a state: the old state's onRemove runs (dropping a container's contents and removing its
     * block entity), a block entity is created for an entity block that has none, then the six
     * neighbours get a shape update (unless UPDATE_KNOWN_SHAPE).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) {
            world.blocks.remove(pos);
        } else {
            world.blocks.put(pos, state);
        }
        // Vanilla runs onRemove, and the new state's onPlace, only on the server, and with
        // UPDATE_NEIGHBORS also sends neighborChanged to the neighbours; here onRemove runs on
        // either side, onPlace never runs and no neighborChanged is sent.
        old.onRemove(this, pos, state, false);
        BlockEntity be = getBlockEntity(pos);
        if (be != null && (!state.hasBlockEntity() || !be.getType().isValid(state))) {
            removeBlockEntity(pos);
            be = null;
        }
        if (state.hasBlockEntity()) {
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int next = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState ns = getBlockState(np);
                if (ns.isAir()) continue;
                Block.updateOrDestroy(ns, ns.updateShape(d.getOpposite(), getBlockState(pos), this, np, pos), this, np, next, recursionLeft - 1);
            }
        }
        return true;
    }

    /** Breaks the block: what its loot table gives drops if asked, then air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos);
        // Vanilla leaves the block's fluid behind (water where a waterlogged block stood) and
        // plays the break effects; here the result is always air, with no effects.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = world.blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = world.blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Clients would re-render here; the shared world needs nothing. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Comparators would re-read here; there are none. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /** No sound engine: nothing to play. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return world.entities.add(entity);
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) { world.entities.remove(entity); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : world.entities) {
            if (type.isInstance(e) && e.isAlive() && box.intersects(e.getBoundingBox()) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, @Nullable C context) {
        return cap.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
}

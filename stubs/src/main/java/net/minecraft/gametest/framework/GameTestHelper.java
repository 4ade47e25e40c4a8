// Stand-in for Minecraft's GameTestHelper: a test's view of its area of the level, relative to an origin.
package net.minecraft.gametest.framework;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class GameTestHelper {
    /** Edge length of a test's area. */
    public static final int SIZE = 8;
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    /** The test's area. */
    public AABB getBounds() {
        // Always an 8-block cube from the origin in this stub, unlike Minecraft, which takes the
        // bounds from the test's structure size.
        return new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + SIZE, origin.getY() + SIZE, origin.getZ() + SIZE);
    }

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, 3); }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(absolutePos(pos)); }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        BlockEntity be = level.getBlockEntity(absolutePos(pos));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + pos);
        return (T) be;
    }

    /** A player in the level, not in the player list, with its own id. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, UUID.randomUUID(), "test-mock-player") {
            {
                this.gameType = gameType;
            }
        };
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) {
            throw new GameTestAssertException("Expected " + block.getName().getString() + ", got " + state.getBlock().getName().getString() + " at " + pos);
        }
    }

    private List<ItemEntity> itemEntities(Item item, BlockPos pos, double range) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(absolutePos(pos)).inflate(range), e -> e.getItem().is(item));
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        if (itemEntities(item, pos, range).isEmpty()) {
            throw new GameTestAssertException("Expected " + item.getDescription().getString() + " item at " + pos);
        }
    }

    public void assertItemEntityCountIs(Item item, BlockPos pos, double range, int count) {
        int found = itemEntities(item, pos, range).stream().map(ItemEntity::getItem).mapToInt(ItemStack::getCount).sum();
        if (found != count) {
            throw new GameTestAssertException("Expected " + count + " " + item.getDescription().getString()
                    + " items to exist (found " + found + ") at " + pos);
        }
    }

    /** Removes every entity but players from the test's area. */
    public void killAllEntities() {
        level.getEntitiesOfClass(Entity.class, getBounds().inflate(1.0), e -> !(e instanceof Player)).forEach(Entity::kill);
    }

    /**
     * Only records a flag in this stub, unlike Minecraft, where succeed() marks the test passed
     * and ends it.
     */
    public void succeed() { succeeded = true; }

    /** Whether the test called succeed(). */
    public boolean hasSucceeded() { return succeeded; }
}

/*
 * Drives each piece of furniture through the host's player input, the same way a player would use
 * it. Each test places a block, fills and empties it by where the player clicks, through its
 * screen or through the item handler, then hands off to breaks. breaks checks that a stranger is
 * refused and that the owner's break drops the block and whatever it still holds. The helpers
 * share one rule: pieces are built and identified through the Pieces data by id. The expected
 * leftover is the piece the test leaves inside before breaking.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.tycooncollectibles.block.BallCubeBlock;
import com.obnerel.tycooncollectibles.block.BasketballCaseBlock;
import com.obnerel.tycooncollectibles.block.BatWallRackBlock;
import com.obnerel.tycooncollectibles.client.BallBoxScreen;
import com.obnerel.tycooncollectibles.client.BatTubeScreen;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.menu.BallBoxMenu;
import com.obnerel.tycooncollectibles.menu.BatTubeMenu;
import com.obnerel.tycooncollectibles.registry.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.host.Host;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each piece of furniture as a player meets it: placed, filled, opened, emptied and broken through the host's input. */
class FurnitureTest {
    /**
     * Ids of pieces looked up in Pieces; each test puts them in and takes them out by id.
     */
    static final String BAT = "opening_day_bat_1923", BAT29 = "homer_500_bat_1929";
    static final String BALL70 = "season_70_ball_1998", BALL73 = "record_73_ball_2001";
    static final String HOOP62 = "hundred_point_basketball_1962", HOOP09 = "arena_record_61_basketball_2009";
    /**
     * FLOOR is the stone block laid under the furniture, and AT, directly above it, is where a
     * block placed on FLOOR's top face lands.
     */
    static final BlockPos FLOOR = new BlockPos(0, 64, 0), AT = FLOOR.above();
    static final Direction UP = Direction.UP;

    /**
     * Builds a one-piece collectible stack from the Pieces entry with this id.
     */
    static ItemStack piece(String id) {
        return CollectibleItem.of(Pieces.get().piece(id));
    }

    /**
     * Returns null for any stack that is not a collectible piece, such as an empty hand. That is
     * why most checks call equals on the constant rather than on the result.
     */
    static String id(ItemStack stack) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        return p == null ? null : p.id();
    }

    /**
     * Replaces whatever the player holds in the main hand.
     */
    static void hold(Host host, ItemStack stack) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Turns offsets inside a block into a world hit point; for example, hit(rack, 0.5, 0.1, 1)
     * with rack at (0, 64, 1) gives (0.5, 64.1, 2.0), low on the rack's south face.
     */
    static Vec3 hit(BlockPos pos, double x, double y, double z) {
        return new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
    }

    /** Lays a stone floor and sets the block item down on top of it, as the player. */
    static Level placeOnFloor(Host host, Item item) {
        // Uses the host player's level, so the block and the player act in the same world.
        Level level = host.player().level();
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
        hold(host, new ItemStack(item));
        // Using the item on FLOOR's top face puts the block at AT, which is where callers look for
        // it.
        host.useItemOn(FLOOR, UP);
        assertTrue(host.player().getMainHandItem().isEmpty(), "placing uses up the item");
        return level;
    }

    /** A stranger may break neither the piece nor what holds it up; the owner's break drops it and what it holds. */
    static void breaks(Host host, BlockPos pos, @Nullable BlockPos support, String left) {
        Level level = host.player().level();
        Item itself = level.getBlockState(pos).getBlock().asItem();
        // A freshly made player with a random id, so it never matches whoever placed the block.
        ServerPlayer stranger = new ServerPlayer(host.server(), host.server().overworld(), UUID.randomUUID(), "Stranger");
        assertFalse(host.breakBlock(stranger, pos), "a stranger broke it");
        // Passes without a break attempt when there is no support, as for free-standing pieces.
        assertTrue(support == null || !host.breakBlock(stranger, support), "a stranger broke what holds it");
        // The assertion fails if the block is gone or the stranger was sent no message, so it
        // needs both a refusal and a notice.
        assertFalse(level.getBlockState(pos).isAir() || stranger.receivedMessages().isEmpty(), "refused, and told");
        // Breaking through the host with no player named acts as the host's own player, who placed
        // the block.
        assertTrue(host.breakBlock(pos) && level.getBlockState(pos).isAir(), "the owner could not break it");
        // Counts every item entity within two blocks, so drops left nearby by earlier steps would
        // change the total.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        // A block with no item form (asItem gives AIR) drops only what it held; otherwise it drops
        // itself as well, for two.
        assertEquals(itself == Items.AIR ? 1 : 2, drops.size(), "dropped " + drops.size());
        assertTrue(drops.stream().anyMatch(d -> left.equals(id(d.getItem()))), "what it held");
        assertTrue(itself == Items.AIR || drops.stream().anyMatch(d -> d.getItem().is(itself)), "itself");
    }

    /** Shift-clicks a slot of the open container screen, at its place on the panel. */
    static void shiftClick(Minecraft mc, int inventoryY, int slot) {
        Slot s = mc.player.containerMenu.slots.get(slot);
        // Centres a 176-wide panel horizontally, and places its top from the screen height minus
        // inventoryY and 82, halved. On a 427-wide screen, left is (427 - 176) / 2 = 125 with
        // integer division.
        int left = (mc.screen.width - 176) / 2, top = (mc.screen.height - inventoryY - 82) / 2;
        // The shift state is global to Screen, so the finally block resets it even if the click
        // throws; otherwise it would leak into later clicks.
        Screen.setShiftDown(true);
        try {
            // Clicks 8 pixels right of and below the slot's position, with button 0.
            mc.screen.mouseClicked(left + s.x + 8, top + s.y + 8, 0);
        } finally {
            Screen.setShiftDown(false);
        }
    }

    @Test
    void wallRackHangsBatsByHeight(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            Level level = host.player().level();
            // The rack goes on the wall's south side, so it lands one block south of FLOOR.
            BlockPos wall = FLOOR, rack = wall.relative(Direction.SOUTH);
            level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
            hold(host, new ItemStack(ModItems.BAT_WALL_RACK_TRIPLE.get()));
            host.useItemOn(wall, Direction.SOUTH);
            assertInstanceOf(BatWallRackBlock.class, level.getBlockState(rack).getBlock());
            assertEquals(Direction.SOUTH, level.getBlockState(rack).getValue(HorizontalDirectionalBlock.FACING));
            // Two bats: the bottom row, then the top row.
            hold(host, piece(BAT));
            // The hit is low on the rack's south face, at height 0.1, which fills the bottom row;
            // the hit at 0.95 below fills the top row.
            host.useItemOn(rack, Direction.SOUTH, hit(rack, 0.5, 0.1, 1), InteractionHand.MAIN_HAND);
            hold(host, piece(BAT29));
            host.useItemOn(rack, Direction.SOUTH, hit(rack, 0.5, 0.95, 1), InteractionHand.MAIN_HAND);
            assertTrue(host.player().getMainHandItem().isEmpty(), "the hand keeps the bat");
            // Empty-handed at the top takes the top bat.
            host.useItemOn(rack, Direction.SOUTH, hit(rack, 0.5, 0.95, 1), InteractionHand.MAIN_HAND);
            assertEquals(BAT29, id(host.player().getMainHandItem()));
            breaks(host, rack, wall, BAT);
            // Hung again, it falls with its wall and drops itself.
            hold(host, new ItemStack(ModItems.BAT_WALL_RACK.get()));
            host.useItemOn(wall, Direction.SOUTH);
            assertTrue(host.breakBlock(wall) && level.getBlockState(rack).isAir(), "the rack stayed up");
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(rack).inflate(2)).stream()
                    .anyMatch(d -> d.getItem().is(ModItems.BAT_WALL_RACK.get())), "the fallen rack is gone");
        }
    }

    @Test
    void tubeRackStoresOpensAndDrops(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            placeOnFloor(host, ModItems.BAT_TUBE_RACK.get());
            // The block entity at AT is read as a Container so tube contents can be checked
            // directly.
            Container tubes = (Container) host.player().level().getBlockEntity(AT);
            // Sneaking with a bat stores it.
            host.player().setShiftKeyDown(true);
            for (String bat : new String[] {BAT, BAT29}) {
                hold(host, piece(bat));
                host.useItemOn(AT, UP);
            }
            host.player().setShiftKeyDown(false);
            // BAT went into tube 0 and BAT29 into tube 1, so tube 1 holding BAT29 shows both were
            // stored in order.
            assertTrue(host.player().getMainHandItem().isEmpty() && id(tubes.getItem(1)).equals(BAT29), "stored");
            // Using it, bat in hand but not sneaking, opens its screen, showing the tubes.
            hold(host, piece(BAT));
            host.useItemOn(AT, UP);
            // Opening without sneaking leaves the bat in hand and tube 2 empty.
            assertTrue(tubes.getItem(2).isEmpty() && BAT.equals(id(host.player().getMainHandItem())), "opening stored the bat");
            Minecraft mc = Minecraft.getInstance();
            assertInstanceOf(BatTubeScreen.class, mc.screen);
            assertEquals(BAT, id(mc.player.containerMenu.slots.get(0).getItem()), "the screen shows tube 0");
            // Shift-clicking tube 0 takes its bat into the inventory.
            shiftClick(mc, BatTubeMenu.INVENTORY_Y, 0);
            assertTrue(tubes.getItem(0).isEmpty() && mc.player.containerMenu.slots.get(0).getItem().isEmpty());
            // Two copies now: the one still in hand and the one taken from tube 0.
            assertEquals(2, host.player().getInventory().items.stream().filter(s -> BAT.equals(id(s))).count());
            // The key press must close the screen, as the null check next confirms.
            mc.screen.keyPressed(256, 0, 0);
            assertNull(mc.screen);
            // Another mod's hopper or pipe reaches the tubes through the item handler: bats only.
            IItemHandler pipe = host.player().level().getCapability(Capabilities.ItemHandler.BLOCK, AT, Direction.DOWN);
            // A remainder that is not empty means the ball was refused.
            assertFalse(pipe.insertItem(0, piece(BALL70), false).isEmpty(), "a ball went into a tube");
            assertTrue(pipe.insertItem(0, piece(BAT), false).isEmpty() && BAT.equals(id(tubes.getItem(0))));
            assertEquals(BAT, id(pipe.extractItem(0, 1, false)));
            assertTrue(tubes.getItem(0).isEmpty());
            // Only BAT29 is still stored, in tube 1.
            breaks(host, AT, null, BAT29);
        }
    }

    @Test
    void ballCubeIsSetDownAndTakenBack(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            Level level = host.player().level();
            level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
            // A cased ball used on the floor sets a cube block down, in the quarter hit.
            hold(host, piece(BALL70));
            // Hits the floor's top face near the low x and low z corner.
            host.useItemOn(FLOOR, UP, hit(FLOOR, 0.2, 1, 0.2), InteractionHand.MAIN_HAND);
            assertInstanceOf(BallCubeBlock.class, level.getBlockState(AT).getBlock());
            // A second one goes into the far quarter; the empty hand takes it back from there.
            hold(host, piece(BALL73));
            // The far quarter, at high x and high z; the same hit point used with an empty hand
            // then returns this ball, so BALL70 is what stays for breaks.
            host.useItemOn(AT, UP, hit(AT, 0.8, 0.5, 0.8), InteractionHand.MAIN_HAND);
            assertTrue(host.player().getMainHandItem().isEmpty(), "the hand keeps the ball");
            host.useItemOn(AT, UP, hit(AT, 0.8, 0.5, 0.8), InteractionHand.MAIN_HAND);
            assertEquals(BALL73, id(host.player().getMainHandItem()));
            breaks(host, AT, FLOOR, BALL70);
        }
    }

    /** Fills a 27-slot box through its screen, one wrong piece refused, then takes one out. */
    static void boxThroughItsScreen(Host host, Item box, String a, String b, String wrong, String left) {
        // Every box this helper fills is set on the stone floor at AT.
        Level level = placeOnFloor(host, box);
        Container store = (Container) level.getBlockEntity(AT);
        // Entries 1 to 3 of the inventory list receive the two right pieces and the wrong one.
        List<ItemStack> hotbar = host.player().getInventory().items;
        hotbar.set(1, piece(a));
        hotbar.set(2, piece(b));
        hotbar.set(3, piece(wrong));
        host.useItemOn(AT, UP);
        Minecraft mc = Minecraft.getInstance();
        assertInstanceOf(BallBoxScreen.class, mc.screen);
        // Shift-clicks menu slots 55 to 57; the checks below expect these to move the pieces from
        // inventory entries 1 to 3, with the wrong one refused.
        for (int i = 1; i <= 3; i++) shiftClick(mc, BallBoxMenu.INVENTORY_Y, 27 + 27 + i);
        assertEquals(a, id(store.getItem(0)));
        assertEquals(b, id(store.getItem(1)));
        // The refused piece must still be in inventory entry 3.
        assertTrue(store.getItem(2).isEmpty() && wrong.equals(id(hotbar.get(3))), "took the wrong piece");
        assertEquals(b, id(mc.player.containerMenu.slots.get(1).getItem()), "the screen shows slot 1");
        // Shift-clicking slot 0 takes it back.
        shiftClick(mc, BallBoxMenu.INVENTORY_Y, 0);
        assertTrue(store.getItem(0).isEmpty() && host.player().getInventory().contains(s -> a.equals(id(s))));
        mc.screen.keyPressed(256, 0, 0);
        // Once slot 0 is emptied, only b remains for breaks, so callers pass b as left.
        breaks(host, AT, null, left);
    }

    @Test
    void ballCubeBoxFillsThroughItsScreen(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            // BAT is the piece the ball box refuses, and BALL73 is left inside after BALL70 is
            // taken back.
            boxThroughItsScreen(host, ModItems.BALL_CUBE_BOX.get(), BALL70, BALL73, BAT, BALL73);
        }
    }

    @Test
    void basketballCaseShowsOneBasketball(@TempDir Path run) {
        try (Host host = Host.start(run, true)) {
            Level level = placeOnFloor(host, ModItems.BASKETBALL_CASE.get());
            // A bat does not go in; a basketball does.
            hold(host, piece(BAT));
            // The bat is refused and stays in the hand.
            host.useItemOn(AT, UP);
            assertEquals(BAT, id(host.player().getMainHandItem()), "the case took a bat");
            hold(host, piece(HOOP62));
            host.useItemOn(AT, UP);
            assertTrue(host.player().getMainHandItem().isEmpty(), "the hand keeps the basketball");
            // The empty hand takes it out; the case stays, and takes it again.
            host.useItemOn(AT, UP);
            assertEquals(HOOP62, id(host.player().getMainHandItem()));
            assertInstanceOf(BasketballCaseBlock.class, level.getBlockState(AT).getBlock());
            // The empty hand takes the basketball out again, so HOOP62 is inside when breaks runs.
            host.useItemOn(AT, UP);
            assertTrue(host.player().getMainHandItem().isEmpty(), "not set in again");
            breaks(host, AT, null, HOOP62);
        }
    }
}

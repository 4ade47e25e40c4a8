/*
 * Each test starts a host without a client in a fresh temporary run directory and reaches the mod
 * only through the other mods' public APIs, looking each bridge up under the same memorabilia id.
 * One test writes a config file before start-up to check that the auction source's weight comes
 * from it. Others check the store provider's key, price and sale, the retail fixtures and storage
 * of the sales and storage blocks, and the seller source's offer and sale. The block-placing tests
 * cast the block entity they get back, so each block must create the expected entity type.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.money.api.AccountId;
import com.obnerel.tcgpacks.auction.AuctionAPI;
import com.obnerel.tcgpacks.seller.SellerAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.block.BatWallRackBlockEntity;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlocks;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Issued;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each bridge is registered at the host's setup and reached through TCG Packs' or Tycoon Retail's API;
 *  what lies behind the bridges the game tests check. */
class BridgesTest {
    /**
     * The one id under which the auction source, the store provider and the seller source are all
     * looked up.
     */
    static final ResourceLocation MEMORABILIA = ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "memorabilia");
    /**
     * A fixed day, passed in the seller request and also turned into the epoch day used for the
     * expected value, so that both sides price the piece on the same day.
     */
    static final LocalDate DAY = LocalDate.of(2026, 10, 3);

    /**
     * Looks the piece up in the loaded catalogue; the ids the tests pass must exist in the shipped
     * pieces.
     */
    static Pieces.Piece piece(String id) { return Pieces.get().piece(id); }

    /** Sets the block; its block entity. */
    static BlockEntity place(ServerLevel level, BlockPos pos, Block block) {
        // Places the block's default state and returns whatever block entity it created at that
        // position; callers cast it to the type they expect.
        level.setBlock(pos, block.defaultBlockState(), 3);
        return level.getBlockEntity(pos);
    }

    /**
     * The config file has to be written before Host.start, because the source is registered at
     * setup and reads its weight then; written later, the assertion would see the configured
     * default.
     */
    @Test
    void theAuctionHouseHasTheSourceAtTheConfiguredWeight(@TempDir Path run) throws Exception {
        // The run directory stands in for the game directory, so the common config is read from
        // its config folder; the file holds only the auction section with weight 7.
        Files.writeString(Files.createDirectories(run.resolve("config")).resolve("tycooncollectibles-common.toml"),
                "[auction]\nweight = 7\n");
        try (Host host = Host.start(run, false)) {
            // A null source means the auction bridge was never registered during setup.
            AuctionAPI.Source src = AuctionAPI.source(MEMORABILIA);
            assertNotNull(src, "not registered at setup");
            assertEquals(7, src.weight(), "weight not from the config");
        }
    }

    @Test
    void theTcgStoreKeysPricesAndSellsThroughTheProvider(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            ServerLevel level = host.server().overworld();
            // The store provider is in a different retail package from the imported RetailAPI, so
            // it is named in full here.
            var store = com.obnerel.tcgpacks.retail.RetailAPI.provider(MEMORABILIA);
            Pieces.Piece ball = piece("season_70_ball_1998");
            String id = ball.id();
            // The key, the price on the calendar's day, and a sale that releases the piece.
            assertEquals(id, store.key(CollectibleItem.of(ball)));
            // The calendar's current day as an epoch-day int; the expected price is the cased
            // valuation on that day, the same third argument the tooltips use for a piece in its
            // case.
            int today = (int) CalendarAPI.today(level).toEpochDay();
            assertEquals(Valuation.cents(ball, today, true), store.price(level, id));
            // The piece is marked issued first, so the check after the sale shows that sold()
            // cleared the mark, not that it was never set.
            Issued.of(host.server()).mark(id);
            // The sale credits the host player's account; the final 1L is passed as the caller
            // gives it.
            store.sold(host.server(), AccountId.ofPlayer(host.player().getUUID()), CollectibleItem.of(ball), 1L);
            assertFalse(Issued.of(host.server()).has(id), "still issued after the sale");
        }
    }

    @Test
    void tycoonRetailReachesTheSalesPlaces(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            ServerLevel level = host.server().overworld();
            // Each sales block is registered under its kind.
            assertEquals("ball_cube",
                    RetailAPI.fixture(place(level, new BlockPos(10, 64, 0), ModBlocks.BALL_CUBE.get())).kind());
            assertEquals("basketball_case",
                    RetailAPI.fixture(place(level, new BlockPos(12, 64, 0), ModBlocks.BASKETBALL_CASE.get())).kind());
            // The wall rack through its fixture: places, owner, goods, a bat taken and put back.
            BatWallRackBlockEntity rack = (BatWallRackBlockEntity) place(level, new BlockPos(0, 64, 0),
                    ModBlocks.BAT_WALL_RACK_TRIPLE.get());
            // A random owner, so a match can only come from what the fixture reads off the rack.
            UUID owner = UUID.randomUUID();
            rack.setOwner(owner);
            // Only row 0 of the three is filled, so the fixture should report three places but a
            // single good.
            rack.put(0, CollectibleItem.of(piece("opening_day_bat_1923")));
            RetailAPI.Fixture f = RetailAPI.fixture(rack);
            assertEquals("bat_rack", f.kind());
            assertEquals(3, f.places(rack));
            assertEquals(owner, f.owner(rack));
            // The listed good serves as the template for take, which must return an equal stack
            // and leave the rack empty; put must then accept it back and list exactly one good
            // again.
            ItemStack like = f.goods(rack).get(0);
            ItemStack out = f.take(rack, like);
            assertTrue(ItemStack.isSameItemSameComponents(out, like) && f.goods(rack).isEmpty(), "took " + out);
            assertTrue(f.put(rack, out) && f.goods(rack).size() == 1, "not put back");
        }
    }

    @Test
    void tycoonRetailReachesTheStorage(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            ServerLevel level = host.server().overworld();
            // Box and crate are registered storage.
            assertNotNull(RetailAPI.storage(place(level, new BlockPos(10, 64, 0), ModBlocks.BALL_CUBE_BOX.get())), "box");
            assertNotNull(RetailAPI.storage(place(level, new BlockPos(12, 64, 0), ModBlocks.BASKETBALL_CRATE.get())),
                    "crate");
            // The tube rack through its storage: owner, goods, a bat taken.
            BatTubeRackBlockEntity tubes = (BatTubeRackBlockEntity) place(level, new BlockPos(0, 64, 0),
                    ModBlocks.BAT_TUBE_RACK.get());
            UUID owner = UUID.randomUUID();
            tubes.setOwner(owner);
            // The tube rack is filled with put without a slot index, unlike the wall rack.
            tubes.put(CollectibleItem.of(piece("opening_day_bat_1923")));
            RetailAPI.Storage s = RetailAPI.storage(tubes);
            assertEquals(owner, s.owner(tubes));
            ItemStack like = s.goods(tubes).get(0);
            // Five are asked for while only one bat is stored; the test expects that single bat
            // back and nothing left in storage.
            ItemStack out = s.take(tubes, like, 5);
            assertTrue(ItemStack.isSameItemSameComponents(out, like) && s.goods(tubes).isEmpty(), "took " + out);
        }
    }

    @Test
    void theSellersOfferAndSellThroughTheSource(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            var server = host.server();
            // The lookup returns a holder whose source() is the seller source itself.
            SellerAPI.Source src = SellerAPI.source(MEMORABILIA).source();
            UUID seller = UUID.randomUUID();
            // The offer is at the piece's value; bought, it is the real piece with the issued serial.
            SellerAPI.Offer offer = src.offer(new SellerAPI.Request(server, "baseball", DAY, 1.0, Long.MAX_VALUE,
                    RandomSource.create(5), seller, Set.of()));
            Pieces.Piece p = CollectibleItem.piece(offer.item());
            // The offer's value must match the two-argument valuation of the offered piece on that
            // day.
            assertEquals(Valuation.cents(p, (int) DAY.toEpochDay()), offer.value());
            // sold() returns the stack handed to the player, which must be the same piece and
            // carry a serial equal to the one Issued now records for its id.
            ItemStack bought = src.sold(server, seller, offer.item(), host.player());
            assertEquals(p, CollectibleItem.piece(bought));
            assertNotNull(bought.get(ModComponents.SERIAL.get()), "no serial");
            assertEquals(Issued.of(server).serial(p.id()), bought.get(ModComponents.SERIAL.get()));
        }
    }
}

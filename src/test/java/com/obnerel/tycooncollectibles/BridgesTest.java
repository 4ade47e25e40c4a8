package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.money.api.AccountId;
import com.obnerel.tcgpacks.auction.AuctionAPI;
import com.obnerel.tcgpacks.seller.SellerAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.host.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bridges, used through TCG Packs' and Tycoon Retail's APIs as those mods would, after the host's setup. */
class BridgesTest {
    static final ResourceLocation MEMORABILIA = ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "memorabilia");
    static final LocalDate DAY = LocalDate.of(2026, 10, 3);
    static final int D = (int) DAY.toEpochDay();

    static Pieces.Piece piece(String id) { return Pieces.get().piece(id); }

    /** The player holds the stack until an inventory tick has checked it in; the checked stack. */
    static ItemStack hold(Host host, ItemStack stack) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick(100);
        return host.player().getMainHandItem();
    }

    @Test
    void theAuctionHouseGetsTheDaysLotsAndTheGrail(@TempDir Path run) throws Exception {
        Files.writeString(Files.createDirectories(run.resolve("config")).resolve("tycooncollectibles-common.toml"),
                "[auction]\nweight = 7\n");
        try (Host host = Host.start(run, false)) {
            AuctionAPI.Source src = AuctionAPI.source(MEMORABILIA);
            assertEquals(7, src.weight(), "registered at setup, weight from the config");
            // Every piece once, as the real item, at its value of the day.
            Set<Pieces.Piece> seen = new HashSet<>();
            long best = 0;
            for (AuctionAPI.Lot lot : src.source().lots(DAY, RandomSource.create(3), 100)) {
                Pieces.Piece p = CollectibleItem.piece(lot.item());
                assertTrue(p != null && seen.add(p), "lot " + lot);
                assertEquals(Valuation.cents(p, D), lot.estimate(), p.id());
                assertFalse(lot.grail(), p.id());
                best = Math.max(best, lot.estimate());
            }
            assertEquals(Pieces.get().all().size(), seen.size());
            // The grail is the priciest lot, flagged.
            AuctionAPI.Lot grail = src.source().grail(DAY, RandomSource.create(3));
            assertTrue(grail.grail());
            assertEquals(best, grail.estimate());
            // Once a player has it, the grail is another piece, and it no longer comes up.
            Pieces.Piece top = CollectibleItem.piece(grail.item());
            hold(host, grail.item().copy());
            AuctionAPI.Lot next = src.source().grail(DAY, RandomSource.create(3));
            assertNotEquals(top, CollectibleItem.piece(next.item()));
            assertTrue(src.source().lots(DAY, RandomSource.create(3), 100).stream()
                    .noneMatch(l -> CollectibleItem.piece(l.item()) == top), "owned grail at auction");
        }
    }

    @Test
    void piecesAreGoodsOfBothStoresAndASaleReleasesThem(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            ServerLevel level = host.server().overworld();
            var tcg = com.obnerel.tcgpacks.retail.RetailAPI.provider(MEMORABILIA);
            Pieces.Piece ball = piece("season_70_ball_1998");
            String id = ball.id();
            ItemStack cased = hold(host, CollectibleItem.of(ball));
            ItemStack open = cased.copy();
            open.set(ModComponents.CASED.get(), Boolean.FALSE);

            // Keys and prices of the day, cased and open, the same in both stores.
            int today = (int) CalendarAPI.today(level).toEpochDay();
            assertEquals(id, tcg.key(cased));
            assertEquals(id + "/open", tcg.key(open));
            assertEquals(Valuation.cents(ball, today, true), tcg.price(level, id));
            assertEquals(Valuation.cents(ball, today, false), tcg.price(level, id + "/open"));
            assertTrue(tcg.price(level, id + "/open") < tcg.price(level, id));
            assertEquals(new RetailAPI.Goods(MEMORABILIA, id), RetailAPI.goods(cased));
            assertEquals(new RetailAPI.Goods(MEMORABILIA, id + "/open"), RetailAPI.goods(open));
            assertEquals(tcg.price(level, id + "/open"), RetailAPI.price(level, RetailAPI.goods(open)));

            // Sold, the piece is released: the kept copy no longer sells, a new item is the real one.
            ItemStack kept = cased.copy();
            tcg.sold(host.server(), AccountId.ofPlayer(host.player().getUUID()), cased, tcg.price(level, id));
            assertFalse(Issued.of(host.server()).has(id), "still issued after the sale");
            assertNull(RetailAPI.goods(kept), "the kept copy still sells");
            assertEquals(id, tcg.key(hold(host, CollectibleItem.of(ball))));
        }
    }

    @Test
    void racksAreSalesPlacesAndTheTubeRackIsStorage(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            ServerLevel level = host.server().overworld();
            ServerPlayer player = host.player();
            Pieces.Piece bat = piece("opening_day_bat_1923");
            Pieces.Piece second = piece("homer_500_bat_1929");
            // The player hangs two bats on a triple wall rack.
            BlockPos pos = new BlockPos(0, 64, 0);
            level.setBlock(pos, ModBlocks.BAT_WALL_RACK_TRIPLE.get().defaultBlockState(), 3);
            for (Pieces.Piece p : List.of(bat, second)) {
                player.setItemInHand(InteractionHand.MAIN_HAND, CollectibleItem.of(p));
                host.useItemOn(pos, Direction.UP);
            }
            BlockEntity rack = level.getBlockEntity(pos);
            RetailAPI.Fixture f = RetailAPI.fixture(rack);
            assertEquals("bat_rack", f.kind());
            assertEquals(3, f.places(rack));
            assertEquals(player.getUUID(), f.owner(rack), "the first bat claims the rack");

            // A bat taken off, once; put back, the rack shows both again.
            List<ItemStack> goods = f.goods(rack);
            assertEquals(Set.of(bat, second), Set.copyOf(goods.stream().map(CollectibleItem::piece).toList()));
            ItemStack like = goods.get(1).copy();
            ItemStack out = f.take(rack, like);
            assertTrue(ItemStack.isSameItemSameComponents(out, like) && out.getCount() == 1, "took " + out);
            assertTrue(f.take(rack, like).isEmpty(), "the same bat twice");
            assertTrue(f.put(rack, out));
            assertEquals(2, f.goods(rack).size());

            // The other furniture: cubes and cases are sales places, box and crate storage.
            List<Block> blocks = List.of(ModBlocks.BALL_CUBE.get(), ModBlocks.BASKETBALL_CASE.get(),
                    ModBlocks.BALL_CUBE_BOX.get(), ModBlocks.BASKETBALL_CRATE.get());
            List<String> kinds = java.util.Arrays.asList("ball_cube", "basketball_case", null, null);
            for (int i = 0; i < blocks.size(); i++) {
                BlockPos at = new BlockPos(10 + 2 * i, 64, 0);
                level.setBlock(at, blocks.get(i).defaultBlockState(), 3);
                RetailAPI.Fixture fx = RetailAPI.fixture(level.getBlockEntity(at));
                assertEquals(kinds.get(i), fx == null ? null : fx.kind(), blocks.get(i) + " as sales place");
                assertEquals(kinds.get(i) == null, RetailAPI.storage(level.getBlockEntity(at)) != null,
                        blocks.get(i) + " as storage");
            }

            // Bats stored in the tube rack by a sneaking player are taken through the storage.
            BlockPos tubes = new BlockPos(0, 64, 10);
            level.setBlock(tubes, ModBlocks.BAT_TUBE_RACK.get().defaultBlockState(), 3);
            player.setShiftKeyDown(true);
            for (Pieces.Piece p : List.of(bat, second)) {
                player.setItemInHand(InteractionHand.MAIN_HAND, CollectibleItem.of(p));
                host.useItemOn(tubes, Direction.UP);
            }
            player.setShiftKeyDown(false);
            BlockEntity tube = level.getBlockEntity(tubes);
            assertNull(RetailAPI.fixture(tube), "the tube rack is a sales place");
            RetailAPI.Storage s = RetailAPI.storage(tube);
            List<ItemStack> stored = s.goods(tube);
            assertEquals(2, stored.size());
            assertNull(s.owner(tube), "a rack set by nobody has an owner");
            ItemStack taken = s.take(tube, stored.get(0), 5);
            assertTrue(ItemStack.isSameItemSameComponents(taken, stored.get(0)) && taken.getCount() == 1);
            assertTrue(s.take(tube, stored.get(0), 1).isEmpty(), "taken twice");
        }
    }

    @Test
    void aSellerOffersAPieceHeldFromOthersAndSellsTheRealOne(@TempDir Path run) {
        try (Host host = Host.start(run, false)) {
            SellerAPI.Source src = SellerAPI.source(MEMORABILIA).source();
            var server = host.server();
            UUID a = UUID.randomUUID();
            UUID b = UUID.randomUUID();
            RandomSource rnd = RandomSource.create(5);
            // At the lowest reach only the cheapest baseball piece: offered to seller a at its value.
            SellerAPI.Offer offer = src.offer(new SellerAPI.Request(server, "baseball", DAY, 1e-6,
                    Long.MAX_VALUE, rnd, a, Set.of()));
            Pieces.Piece p = CollectibleItem.piece(offer.item());
            assertEquals("baseball", p.sport());
            assertEquals(Valuation.cents(p, D), offer.value());

            // Held for a: seller b gets no offer nor sells it, the auction house does not list it.
            SellerAPI.Request forB = new SellerAPI.Request(server, "baseball", DAY, 1e-6, Long.MAX_VALUE, rnd, b, Set.of());
            assertNull(src.offer(forB));
            assertTrue(src.sold(server, b, offer.item(), host.player()).isEmpty(), "b sold a's piece");
            assertTrue(AuctionAPI.source(MEMORABILIA).source().lots(DAY, rnd, 100).stream()
                    .noneMatch(l -> CollectibleItem.piece(l.item()) == p), "a held piece at auction");

            // Released by a, it goes to b; sold, it is the real piece with the issued serial, once.
            src.released(server, a, offer.item());
            SellerAPI.Offer again = src.offer(forB);
            assertEquals(p, CollectibleItem.piece(again.item()));
            ItemStack bought = src.sold(server, b, again.item(), host.player());
            assertEquals(p, CollectibleItem.piece(bought));
            assertEquals(Issued.of(server).serial(p.id()), bought.get(ModComponents.SERIAL.get()));
            assertNotNull(bought.get(ModComponents.SERIAL.get()));
            assertTrue(src.sold(server, a, again.item(), host.player()).isEmpty(), "sold twice");
            assertNull(src.offer(forB), "an owned piece offered again");
        }
    }
}

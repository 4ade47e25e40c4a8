/*
 * Game tests that drive the collectibles mod through its public entry points. They cover the piece
 * book with its valuation and texts, item components and how they survive a save, the display and
 * storage blocks, ownership rules, the authenticity register, and the bridges to the retail,
 * auction and seller APIs and to the phone market. Every test loads the same empty template,
 * builds what it needs through GameTestHelper and fails through check, which throws
 * GameTestAssertException with a message. Issued, Authenticity's seen state, SellerBridge and
 * PhoneMarket live on the server and are shared by all tests, so most tests clear them at the
 * start and again before succeeding. The helpers key, hasKey, sameStack, lang, diff, hit and
 * breakRefused turn components, language files and block events into plain comparisons.
 */
package com.obnerel.tycooncollectibles.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnerel.money.api.AccountId;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tcgpacks.seller.SellerAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.Config;
import com.obnerel.tycooncollectibles.TycoonCollectibles;
import com.obnerel.tycooncollectibles.block.BallCubeBlock;
import com.obnerel.tycooncollectibles.block.BallCubeBlockEntity;
import com.obnerel.tycooncollectibles.block.BallCubeBoxBlockEntity;
import com.obnerel.tycooncollectibles.block.BasketballCaseBlockEntity;
import com.obnerel.tycooncollectibles.block.BasketballCrateBlockEntity;
import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.block.BatWallRackBlockEntity;
import com.obnerel.tycooncollectibles.block.CaseLayout;
import com.obnerel.tycooncollectibles.block.Ownership;
import com.obnerel.tycooncollectibles.block.TubeLayout;
import com.obnerel.tycooncollectibles.client.phone.PhoneFilter;
import com.obnerel.tycooncollectibles.compat.AuctionBridge;
import com.obnerel.tycooncollectibles.compat.Lots;
import com.obnerel.tycooncollectibles.compat.RetailBridge;
import com.obnerel.tycooncollectibles.compat.SellerBridge;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.item.PieceRef;
import com.obnerel.tycooncollectibles.menu.BallBoxMenu;
import com.obnerel.tycooncollectibles.network.PhonePayloads;
import com.obnerel.tycooncollectibles.registry.ModBlocks;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.registry.ModMenus;
import com.obnerel.tycooncollectibles.value.PieceText;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Authenticity;
import com.obnerel.tycooncollectibles.world.Issued;
import com.obnerel.tycooncollectibles.world.PhoneMarket;
import com.obnerel.tycooncollectibles.world.SellChance;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * GameTests for Tycoon Collectibles: piece data, values, texts, furniture, ownership and the
 * store, auction and phone bridges.
 *
 * @see com.obnerel.tycooncollectibles.world.Issued
 * @see PhoneMarket
 * @see SellChance
 */
@GameTestHolder("tycooncollectibles")
@PrefixGameTestTemplate(false)
public final class CollectiblesGameTests {
    /**
     * The class holds only static tests and helpers, so it is never instantiated.
     */
    private CollectiblesGameTests() {
    }

    static final String TEMPLATE = "empty";
    /**
     * The Opening Day bat of 1923.
     */
    static final String BAT = "opening_day_bat_1923";
    /**
     * The 70th season ball of 1998.
     */
    static final String BALL70 = "season_70_ball_1998";
    /**
     * The record 73rd ball of 2001.
     */
    static final String BALL73 = "record_73_ball_2001";
    /**
     * A second bat, from 1929.
     */
    static final String BAT29 = "homer_500_bat_1929";
    /**
     * The hundred-point basketball of 1962.
     */
    static final String HOOP62 = "hundred_point_basketball_1962";
    /**
     * The arena record basketball of 2009.
     */
    static final String HOOP09 = "arena_record_61_basketball_2009";
    /**
     * Fixed day for the phone tests, so the market value does not move.
     */
    static final String PHONE_DAY = "2026-10-03";

    /**
     * This is the one failure path for all tests: a false condition throws
     * GameTestAssertException, and the framework reports that as a failed test carrying msg.
     * Callers build the message before the call, so their string concatenation runs even when the
     * check passes.
     */
    static void check(boolean cond, String msg) {
        if (!cond) {
            throw new GameTestAssertException(msg);
        }
    }

    /**
     * Turns an ISO date into days since 1970-01-01, the day unit that Valuation, RetailBridge,
     * PhoneMarket and Pieces.born use. For example, 1970-01-02 gives 1 and 2026-10-03 gives 20729.
     * The long from toEpochDay is narrowed to int, which holds for every date the tests use.
     */
    static int day(String iso) {
        return (int) LocalDate.parse(iso).toEpochDay();
    }

    /**
     * Looks up the 1923 bat that most tests use as their reference piece and fails the test at
     * once if the book lacks it, so callers never see null. Tests compare its result with ==
     * against pieces read back from stacks, which expects the book to hand out one instance per
     * id.
     */
    static Pieces.Piece bat() {
        Pieces.Piece p = Pieces.get().piece(BAT);
        check(p != null, "piece " + BAT + " missing from pieces.json");
        return p;
    }

    @GameTest(template = TEMPLATE)
    public static void pieceLoads(GameTestHelper helper) {
        // Checks the bat's raw data first, then the stack that CollectibleItem.of builds from it.
        // The item is chosen by the piece's type, the PIECE component carries the id, the hover
        // name is a translation rather than a literal, and the stack holds at most one.
        Pieces.Piece p = bat();
        check("bat".equals(p.type()) && "ash".equals(p.material()) && "baseball".equals(p.sport()),
                "type/material " + p);
        check(p.event().equals(LocalDate.of(1923, 4, 18)), "event " + p.event());
        check(p.dedication() && "documented".equals(p.authenticity()), "dedication/authenticity");
        ItemStack s = CollectibleItem.of(p);
        check(s.getItem() == ModItems.forType("bat"), "base item " + s.getItem());
        check(BAT.equals(s.get(ModComponents.PIECE.get()).id()), "component");
        // The hover name must be translatable with the piece's own key; a literal name would fail
        // the instanceof pattern, and a different key would fail the comparison.
        check(s.getHoverName().getContents() instanceof TranslatableContents t
                        && t.getKey().equals(p.key()),
                "name key " + s.getHoverName());
        check(s.getMaxStackSize() == 1, "stacks to 1");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void valueFollowsHistory(GameTestHelper helper) {
        // Valuation works on epoch days from day(): cents gives whole cents and dollars gives the
        // same value as a double. The test expects estimated to be false only on a documented data
        // point and true on the curve before, between and after such points.
        Pieces.Piece p = bat();
        // Not worth anything before the event.
        check(Valuation.cents(p, day("1923-04-17")) == 0, "exists before the event");
        // On the event day: a few dollars.
        double first = Valuation.dollars(p, day("1923-04-18"));
        check(first > 5 && first < 15, "value on the event day " + first);
        // 1980: in the thousands.
        double y1980 = Valuation.dollars(p, day("1980-01-01"));
        check(y1980 > 1_000 && y1980 < 25_000, "1980 " + y1980);
        // 2004: exactly the documented hammer price.
        check(Valuation.cents(p, day("2004-12-01")) == 126_500_000L,
                "hammer price 2004 " + Valuation.dollars(p, day("2004-12-01")));
        check(!Valuation.estimated(p, day("2004-12-01")), "hammer price is documented");
        // Six months before the sale the value is flagged as estimated, so only the documented day
        // itself clears the flag.
        check(Valuation.estimated(p, day("2004-06-01")),
                "between an estimate and the hammer price = estimate");
        // Today: the trend continued, explicitly an estimate.
        double today = Valuation.dollars(p, day("2026-10-03"));
        check(today > 1_265_000 && today < 10_000_000, "today " + today);
        check(Valuation.estimated(p, day("2026-10-03")), "today is an estimate");
        // Comparing 2030 with early 2026 makes sure the curve keeps rising past the last data
        // point instead of going flat.
        check(Valuation.dollars(p, day("2030-01-01")) > Valuation.dollars(p, day("2026-01-01")),
                "trend after the data");
        // No jump of 5 % or more from one day to the next.
        for (int d = day("1923-04-19"); d < day("2030-01-01"); d += 7) {
            double value = Valuation.dollars(p, d);
            double next = Valuation.dollars(p, d + 1);
            check(next > 0 && Math.abs(next / value - 1) < 0.05, "jump on day " + LocalDate.ofEpochDay(d));
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void provenanceChain(GameTestHelper helper) {
        // Provenance: who owned the piece, in order, each station documented.
        Pieces.Piece p = bat();
        // The bat must have exactly five stations, the first in 1923 and the last in 2004; the
        // fourth is its 1984 station.
        List<Pieces.Station> st = p.provenance();
        check(st.size() == 5, "stations " + st.size());
        check(st.get(0).year() == 1923 && st.get(st.size() - 1).year() == 2004, "first/last " + st);
        check(st.get(3).year() == 1984, "estate 1984 " + st.get(3)); // years may repeat
        // Walks the stations with a running last year, so years may repeat but must never fall,
        // and every station must be documented. The loop has no condition of its own and leaves
        // only through the break. It needs a non-empty list, which the size check above already
        // guarantees.
        for (int i = 0, last = 0; true; ) {
            Pieces.Station s = st.get(i);
            check(s.year() >= last && s.documented(), "order/documented " + s);
            last = s.year();
            if (++i == st.size()) {
                break;
            }
        }
        // Each station must have text.
        JsonObject en = lang("en_us");
        // Station texts are keyed by position (piece key + .prov. + index), so the number of
        // stations fixes how many keys the English file must hold.
        for (int n = 0; n < st.size(); n++) {
            check(en.has(p.key() + ".prov." + n), "text of station " + n);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void tooltipLines(GameTestHelper helper) {
        // PieceText.lines takes the piece, the date the value is shown for, and whether the long
        // form is wanted. The test recognises lines only by their translation keys through hasKey,
        // so rewording the language files does not break it.
        Pieces.Piece p = bat();
        // Short form: a hint, the value line and the authenticity.
        List<Component> shortForm = PieceText.lines(p, LocalDate.of(2026, 10, 3), false);
        check(hasKey(shortForm, "tycooncollectibles.tip.more"), "hint missing");
        check(hasKey(shortForm, "tycooncollectibles.tip.value_estimated"), "value line missing");
        check(hasKey(shortForm, "tycooncollectibles.authenticity.documented"), "authenticity missing");
        // Long form: the whole history, nothing cut off.
        List<Component> full = PieceText.lines(p, LocalDate.of(2026, 10, 3), true);
        check(!hasKey(full, "tycooncollectibles.tip.more"), "hint in the long form");
        check(hasKey(full, "tycooncollectibles.tip.story") && hasKey(full, "tycooncollectibles.tip.provenance"),
                "headings");
        // The long form must hold one station line per provenance station, which is five for the
        // bat.
        long stations = full.stream().filter(c -> key(c).equals("tycooncollectibles.tip.station")).count();
        check(stations == 5, "stations in the tooltip " + stations);
        // More than eight extra lines over the short form shows that the story and provenance were
        // added in full and not cut short.
        check(full.size() > shortForm.size() + 8, "history too short: " + full.size());
        // The prose survives the pipeline: a name and a year.
        String text = String.join(" ", full.stream().map(Component::getString).toList());
        check(text.contains("Harbor Park") && text.contains("1923"), "text " + text);
        // On the hammer day the value line is the documented one.
        List<Component> sold = PieceText.lines(p, LocalDate.of(2004, 12, 1), false);
        check(hasKey(sold, "tycooncollectibles.tip.value"), "documented value line on the hammer day");
        // Before the event the piece does not exist.
        List<Component> early = PieceText.lines(p, LocalDate.of(1923, 1, 1), false);
        // A date before the event gives the not_yet line in place of a value.
        check(hasKey(early, "tycooncollectibles.tip.not_yet"), "not yet before the event");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void bothLanguages(GameTestHelper helper) {
        // Both language files must have identical key sets. On a mismatch, diff names the keys
        // found on only one side.
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");
        check(en.keySet().equals(de.keySet()),
                "keys differ: " + diff(en.keySet(), de.keySet()));
        // Checks only the English file from here on, since the key sets were just shown to be
        // equal. Each piece needs its name key plus event, specs and story texts; it needs a
        // dedication text only when it has a dedication, plus names for its type and its
        // authenticity level.
        for (Pieces.Piece p : Pieces.get().all()) {
            // There is always text, no untranslated key under the eyes of the player.
            for (String f : new String[]{"", ".event", ".specs", ".story"}) {
                check(en.has(p.key() + f), "missing " + p.key() + f);
            }
            check(!p.dedication() || en.has(p.key() + ".dedication"), "dedication of " + p.id());
            check(en.has("item.tycooncollectibles." + p.type()), "type name " + p.type());
            check(en.has("tycooncollectibles.authenticity." + p.authenticity()),
                    "authenticity " + p.authenticity());
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void jerseyPiecesLoad(GameTestHelper helper) {
        // Walks the whole book but checks only jersey pieces. The counter n is checked at the end,
        // so a book with too few jerseys fails even when every jersey passes on its own.
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");
        int n = 0;
        for (Pieces.Piece p : Pieces.get().all()) {
            if (!"jersey".equals(p.type())) {
                continue;
            }
            n++;
            ItemStack s = CollectibleItem.of(p);
            check(s.getItem() == ModItems.forType("jersey"), "base item of " + p.id());
            check(p.historyParagraphs() >= 3, "history of " + p.id());
            // Name, event, specs and a story in both languages.
            for (JsonObject l : new JsonObject[]{en, de}) {
                check(l.has(p.key()) && l.has(p.key() + ".event") && l.has(p.key() + ".specs")
                                && l.has(p.key() + ".story"),
                        "texts of " + p.id());
                check(l.has(p.key() + ".history.0") && l.has(p.key() + ".prov.0"),
                        "history/prov of " + p.id());
            }
            // A value today.
            check(Valuation.dollars(p, day("2026-10-09")) > 100, "value of " + p.id());
            // Before its event the piece does not exist.
            check(Valuation.cents(p, (int) p.event().toEpochDay() - 1) == 0, "not before the event " + p.id());
        }
        // Fifteen is a lower bound, not an exact count, so adding jerseys keeps the test passing.
        check(n >= 15, "jersey pieces " + n);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void sealedAndGradedLoad(GameTestHelper helper) {
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");
        int sealed = 0;
        int graded = 0;
        for (Pieces.Piece p : Pieces.get().all()) {
            // Each piece is one of the two kinds or is skipped. The flags s and g choose both the
            // counter to raise and the expected sport: tech for sealed pieces and videogame for
            // graded ones.
            boolean s = "sealed_tech".equals(p.type());
            boolean g = "graded_game".equals(p.type());
            if (!s && !g) {
                continue;
            }
            if (s) {
                sealed++;
            } else {
                graded++;
            }
            check(CollectibleItem.of(p).getItem() == ModItems.forType(p.type()), "base item of " + p.id());
            check(s ? "tech".equals(p.sport()) : "videogame".equals(p.sport()), "sport of " + p.id());
            check(p.historyParagraphs() >= 3, "history of " + p.id());
            // Name, event, specs and story must exist in both language files; unlike the jersey
            // test, history and provenance keys are not checked here.
            for (JsonObject l : new JsonObject[]{en, de}) {
                check(l.has(p.key()) && l.has(p.key() + ".event") && l.has(p.key() + ".specs")
                                && l.has(p.key() + ".story"),
                        "texts of " + p.id());
            }
            // A fixed date keeps the value independent of the real clock; every sealed and graded
            // piece must be worth over $100 then.
            check(Valuation.dollars(p, day("2026-10-09")) > 100, "value of " + p.id());
        }
        check(sealed >= 8, "sealed pieces " + sealed);
        check(graded >= 8, "graded pieces " + graded);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void componentSurvivesSave(GameTestHelper helper) {
        // Encodes the stack to NBT and parses it back with registry-aware ops, as world saving
        // does. The ops come from the level's registry access because item and component codecs
        // can refer to registries.
        ItemStack s = CollectibleItem.of(bat());
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        Tag tag = ItemStack.CODEC.encodeStart(ops, s).getOrThrow();
        ItemStack back = ItemStack.CODEC.parse(ops, tag).getOrThrow();
        PieceRef ref = back.get(ModComponents.PIECE.get());
        check(ref != null && BAT.equals(ref.id()), "after save: " + ref);
        // CollectibleItem.piece resolves the PIECE component back to a book entry, so == shows
        // that the stored id leads to the same piece instance after loading.
        check(CollectibleItem.piece(back) == bat(), "piece after save");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void auctionLots(GameTestHelper helper) {
        LocalDate today = LocalDate.of(2026, 10, 3);
        // When the auction side is unavailable, the bridge must report no estimates at all. The
        // test then ends early, because the remaining checks need a registered source.
        if (!AuctionBridge.available()) {
            // No Packs, nothing comes up at auction.
            check(AuctionBridge.estimates(today, 4).isEmpty(), "lots without TCG Packs");
            helper.succeed();
            return;
        }
        check(AuctionBridge.registered(), "source not registered");
        // No state left over from earlier tests in this world.
        Issued issued = Issued.of(helper.getLevel().getServer());
        // Every piece is cleared from Issued first. A piece marked by an earlier test would be
        // left out of the estimates and break the counts below.
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        // The bat comes up at its value today, every piece once.
        long value = Valuation.cents(bat(), (int) today.toEpochDay());
        int all = Pieces.get().all().size();
        // Asking for four more lots than there are pieces shows that the limit does not bound the
        // list. Every piece that exists today and is not held appears exactly once, so the list
        // size must equal the book size.
        List<Long> lots = AuctionBridge.estimates(today, all + 4);
        check(lots.contains(value), "bat not offered: " + lots);
        check(lots.size() == all, "each piece once: " + lots);
        // The grail is the most valuable piece in the book.
        long best = Pieces.get().all().stream()
                .mapToLong(p -> Valuation.cents(p, (int) today.toEpochDay()))
                .max()
                .orElse(0);
        check(AuctionBridge.grailEstimate(today) == best, "grail " + AuctionBridge.grailEstimate(today));
        // Not yet born: nothing comes up at auction.
        check(AuctionBridge.estimates(LocalDate.of(1900, 1, 1), 4).isEmpty(), "offered before the event");
        // A held piece is not offered again.
        issued.mark(BAT);
        check(!AuctionBridge.estimates(today, all + 4).contains(value), "held piece offered again");
        issued.forget(BAT);
        helper.succeed();
    }

    /**
     * Pieces carry history paragraphs, a dossier, a record and a peak.
     */
    @GameTest(template = TEMPLATE)
    public static void historyData(GameTestHelper helper) {
        Pieces.Piece p = bat();
        // The bat must have six to ten history paragraphs, each stored as a numbered key in both
        // languages. No key may exist one past the last, so the data count and the language files
        // agree exactly.
        check(p.historyParagraphs() >= 6 && p.historyParagraphs() <= 10, "paragraphs " + p.historyParagraphs());
        // The texts exist in both languages.
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");
        for (int n = 0; n < p.historyParagraphs(); n++) {
            check(en.has(p.key() + ".history." + n) && de.has(p.key() + ".history." + n),
                    "history " + n);
        }
        check(!en.has(p.key() + ".history." + p.historyParagraphs()), "more text than paragraphs");
        // The dossier carries the history paragraphs, the stations and the value history.
        List<Component> d = PieceText.dossier(p, LocalDate.of(2026, 10, 3));
        long paragraphs = d.stream().filter(c -> key(c).startsWith(p.key() + ".history.")).count();
        check(paragraphs == p.historyParagraphs(), "paragraphs in the dossier " + paragraphs);
        long stations = d.stream().filter(c -> key(c).equals("tycooncollectibles.tip.station")).count();
        check(stations == 5, "stations in the dossier " + stations);
        check(hasKey(d, "tycooncollectibles.dossier.peak")
                        && hasKey(d, "tycooncollectibles.dossier.record")
                        && hasKey(d, "tycooncollectibles.tip.value_estimated"),
                "value history");
        // Record: the hammer price, none before the sale.
        Pieces.Point record = Valuation.record(p, day("2026-10-03"));
        check(record != null && record.usd() == 1_265_000 && record.day() == day("2004-12-01"),
                "record " + record);
        check(Valuation.record(p, day("2004-11-01")) == null, "record before the sale");
        // Peak: the estimate runs past the recorded hammer price.
        Pieces.Point peak = Valuation.peak(p, day("2026-10-03"));
        check(peak.usd() > 3_500_000, "peak " + peak);
        check(Valuation.peak(p, day("1923-01-01")) == null, "peak before the event");
        // Before the sale: a dossier without record line.
        check(hasKey(PieceText.dossier(p, LocalDate.of(2000, 1, 1)), "tycooncollectibles.dossier.record_none"),
                "no sale yet");
        // The short tooltip points to the dossier.
        check(hasKey(PieceText.lines(p, LocalDate.of(2026, 10, 3), false), "tycooncollectibles.tip.full"),
                "hint");
        // The prose survives formatting: names and the hammer price.
        String text = String.join(" ", d.stream().map(Component::getString).toList());
        // The amount 1,265,000 written with a comma shows that the dollar figure is formatted with
        // grouping separators before it reaches the text.
        check(text.contains("Harbor Park") && text.contains("Whitcombe & Hale")
                && text.contains("1,265,000"), "text");
        helper.succeed();
    }

    // --- bats as pieces ------------------------------------------------------------------

    /**
     * Every bat carries a profile that fits its quoted measures.
     */
    @GameTest(template = TEMPLATE)
    public static void batShapesAreMeasured(GameTestHelper helper) {
        // Cross-checks each bat's generated profile against the inch measures quoted in its data.
        // A 36 in bat, for example, is 0.9144 blocks long.
        int bats = 0;
        for (Pieces.Piece p : Pieces.get().all()) {
            if (!"bat".equals(p.type())) {
                continue;
            }
            bats++;
            Pieces.Shape s = p.shape();
            check(s != null, p.id() + ": no shape");
            double inch = 0.0254;
            // Length in blocks is the length in inches times 0.0254 (one block per metre).
            check(Math.abs(s.length() - s.lengthIn() * inch) < 1e-5, p.id() + ": length in blocks != inches x 0.0254");
            // Bat lengths outside 24 to 42 inches are rejected as bad data.
            check(s.lengthIn() <= 42 && s.lengthIn() >= 24, p.id() + ": length " + s.lengthIn());
            // The barrel limit depends on the era: 2.61 in from 2000 on, 2.75 in before.
            double limit = p.event().getYear() >= 2000 ? 2.61 : 2.75;
            check(s.barrelIn() <= limit, p.id() + ": barrel " + s.barrelIn() + " over " + limit);
            // x holds positions along the bat and r holds the radius at each position, both in
            // blocks. Together they trace an outline that starts at x = 0, where the knob is
            // measured.
            float[] x = s.x();
            float[] r = s.r();
            // Closed, fine-grained rotation body.
            check(x.length >= 60, p.id() + ": profile too coarse (" + x.length + ")");
            check(x[0] == 0 && r[0] == 0 && r[r.length - 1] == 0, p.id() + ": profile not closed");
            check(Math.abs(x[x.length - 1] - s.length()) < 1e-4, p.id() + ": profile ends at " + x[x.length - 1]);
            // Positions may repeat but must never go backwards along the length.
            for (int i = 1; i < x.length; i++) {
                check(x[i] >= x[i - 1], p.id() + ": profile not along the length at " + i);
            }
            // The quoted diameters are in there, somewhere along the body.
            check(Math.abs(s.maxRadius() * 2 - s.barrelIn() * inch) < 5e-4, p.id() + ": barrel diameter");
            check(Math.abs(s.radiusAt(4 * inch) * 2 - s.handleIn() * inch) < 0.002, p.id() + ": handle diameter");
            check(Math.abs(s.radiusAt(0.3 * inch) * 2 - s.knobIn() * inch) < 0.002, p.id() + ": knob diameter");
            // The point 6 in before the far end stands for the barrel and must be wider than the
            // handle point.
            check(s.radiusAt(4 * inch) < s.radiusAt(s.length() - 6 * inch), p.id() + ": barrel not thicker than handle");
            // The weight must fit the volume of wood, 0.5 to 0.9 g/cm3.
            double density = s.weightOz() * 28.349523125 / s.volumeCm3();
            check(density > 0.5 && density < 0.9, p.id() + ": weight does not fit the shape, " + density + " g/cm3");
        }
        check(bats > 0, "no bats");
        // The 1923 bat is 36 inches long.
        check(Math.abs(bat().shape().length() - 36 * 0.0254) < 1e-6, "the 1923 bat is 36 in = 0.9144 blocks");
        helper.succeed();
    }

    /**
     * The wall rack keeps its bats, survives saving and drops them when broken.
     */
    @GameTest(template = TEMPLATE)
    public static void rackKeepsAndReturnsBats(GameTestHelper helper) {
        // Positions in this test are relative to the test structure. helper.absolutePos converts
        // them where world-level calls such as loadStatic need real coordinates.
        RegistryAccess registries = helper.getLevel().registryAccess();
        BlockPos single = new BlockPos(1, 2, 1);
        helper.setBlock(single, ModBlocks.BAT_WALL_RACK.get());
        BatWallRackBlockEntity rack = (BatWallRackBlockEntity) helper.getBlockEntity(single);
        ItemStack bat = CollectibleItem.of(bat());
        // A single rack takes one bat.
        check(rack.tiers() == 1 && rack.put(0, bat), "hanging up");
        check(!rack.put(0, bat), "second bat on a single rack");
        // The bat survives saving, same piece.
        CompoundTag tag = rack.saveWithFullMetadata(registries);
        BatWallRackBlockEntity loaded = (BatWallRackBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(single), rack.getBlockState(), tag, registries);
        check(loaded != null && sameStack(loaded.get(0), bat), "rack lost the bat on saving");
        check(CollectibleItem.piece(loaded.get(0)) == bat(), "piece component lost");
        // Taking hands out its own stack, and empties the tier.
        ItemStack back = rack.take(0);
        check(sameStack(back, bat) && rack.get(0).isEmpty(), "taking it down");
        // Taking from an empty tier returns an empty stack rather than null.
        check(rack.take(0).isEmpty(), "taking from an empty rack");
        // Three tiers: told apart by height; a taken tier falls back to a free one.
        BlockPos triple = new BlockPos(3, 2, 1);
        helper.setBlock(triple, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
        BatWallRackBlockEntity three = (BatWallRackBlockEntity) helper.getBlockEntity(triple);
        // tierAt maps the hit height inside the block (0 to 1) to a tier counted from the bottom:
        // 0.1 is the lowest tier, 0.5 the middle one and 0.95 the top one.
        check(three.tiers() == 3
                && three.tierAt(0.1) == 0 && three.tierAt(0.5) == 1 && three.tierAt(0.95) == 2, "tiers");
        // All four calls ask for tier 2. Once tier 2 is taken, put falls back to a free tier, and
        // the fourth call fails because every tier then holds a bat.
        check(three.put(2, bat) && three.put(2, bat) && three.put(2, bat) && !three.put(2, bat),
                "three bats, not four");
        check(!three.get(0).isEmpty() && !three.get(1).isEmpty() && !three.get(2).isEmpty(),
                "all tiers filled");
        // Breaking it drops its bats like a container block.
        helper.setBlock(triple, Blocks.AIR);
        // Looks for a dropped bat item within two blocks of the broken rack.
        helper.assertItemEntityPresent(ModItems.forType("bat"), triple, 2.0);
        helper.succeed();
    }

    /**
     * The tube rack stores bats only, 36 tubes, and hands them out one stack each.
     */
    @GameTest(template = TEMPLATE)
    public static void tubeRackStoresOnlyBats(GameTestHelper helper) {
        // Exercises the tube rack as a plain container. Its size comes from TubeLayout, placement
        // is limited to bats through both canPlaceItem and the InvWrapper capability, and the
        // comparator output follows how full it is.
        RegistryAccess registries = helper.getLevel().registryAccess();
        BlockPos pos = new BlockPos(1, 2, 1);
        helper.setBlock(pos, ModBlocks.BAT_TUBE_RACK.get());
        BatTubeRackBlockEntity rack = (BatTubeRackBlockEntity) helper.getBlockEntity(pos);
        int size = TubeLayout.SIZE;
        // 36 tubes in a 6 x 6 grid.
        check(size == 36 && rack.getContainerSize() == size, "36 tubes (6 x 6), got " + rack.getContainerSize());
        // Slot 0 is at the viewer's left and at the top.
        check(TubeLayout.centreX(0) > TubeLayout.centreX(1), "slot 0 is the viewer's left");
        // centreY of slot 0 is above centreY of the last slot, so row 0 is the top row.
        check(TubeLayout.centreY(0) > TubeLayout.centreY(size - 1), "slot 0 is the top row");
        // Only bats, directly and through the item capability.
        ItemStack bat = CollectibleItem.of(bat());
        ItemStack jersey = new ItemStack(ModItems.forType("jersey"));
        check(!BatTubeRackBlockEntity.isBat(jersey) && !rack.canPlaceItem(0, jersey) && !rack.put(jersey),
                "only bats");
        InvWrapper handler = new InvWrapper(rack);
        // A refused insert hands back the very same stack instance, which == checks; an accepted
        // insert returns an empty stack.
        check(handler.insertItem(0, jersey, false) == jersey, "item capability took a jersey");
        check(handler.insertItem(4, bat, false).isEmpty() && !rack.getItem(4).isEmpty(),
                "item capability refused a bat");
        // put fills the first free tube.
        check(rack.put(bat) && !rack.getItem(0).isEmpty(), "first free tube");
        for (int i = 0; i < size - 2; i++) {
            check(rack.put(bat), "filling tube " + i);
        }
        check(!rack.put(bat), "one bat too many");
        for (int i = 0; i < size; i++) {
            check(!rack.getItem(i).isEmpty(), "tube " + i + " empty");
        }
        // The bats survive saving, same pieces.
        CompoundTag tag = rack.saveWithFullMetadata(registries);
        BatTubeRackBlockEntity loaded = (BatTubeRackBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(pos), rack.getBlockState(), tag, registries);
        check(loaded != null && sameStack(loaded.getItem(size - 1), bat), "rack lost the bat on saving");
        check(CollectibleItem.piece(loaded.getItem(3)) == bat(), "piece component lost");
        // A full container gives the maximum comparator signal of 15.
        check(AbstractContainerMenu.getRedstoneSignalFromContainer(rack) == 15, "comparator");
        // Extracting through the item capability.
        ItemStack out = handler.extractItem(2, 1, false);
        check(ItemStack.isSameItemSameComponents(out, bat) && rack.getItem(2).isEmpty(), "extracting");
        // Breaking it drops the 35 bats, tube 2 was taken before.
        helper.setBlock(pos, Blocks.AIR);
        helper.assertItemEntityCountIs(ModItems.forType("bat"), pos, 2.0, size - 1);
        // A fresh rack supplies a valid block state for loading the hand-made tag below.
        helper.setBlock(pos, ModBlocks.BAT_TUBE_RACK.get());
        BatTubeRackBlockEntity fresh = (BatTubeRackBlockEntity) helper.getBlockEntity(pos);
        // Old nine-slot data loads into the same slots.
        NonNullList<ItemStack> nine = NonNullList.withSize(9, ItemStack.EMPTY);
        ItemStack oldBat = CollectibleItem.of(bat());
        nine.set(0, oldBat.copy());
        nine.set(5, oldBat.copy());
        nine.set(8, oldBat.copy());
        CompoundTag old = new CompoundTag();
        ContainerHelper.saveAllItems(old, nine, registries);
        old.putString("id", "tycooncollectibles:bat_tube_rack");
        old.putInt("x", 1);
        old.putInt("y", 2);
        old.putInt("z", 1);
        BatTubeRackBlockEntity migrated = (BatTubeRackBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(pos), fresh.getBlockState(), old, registries);
        check(migrated != null && migrated.getContainerSize() == size, "old rack not loaded");
        check(!migrated.getItem(0).isEmpty() && !migrated.getItem(5).isEmpty()
                && !migrated.getItem(8).isEmpty(), "old 9-slot data lost bats");
        // Slots 1 and 9 staying empty shows that old indices were kept as they were, not remapped
        // onto the 6 x 6 grid.
        check(migrated.getItem(1).isEmpty() && migrated.getItem(9).isEmpty(), "old data spread out");
        helper.succeed();
    }

    // --- balls as pieces ------------------------------------------------------------------

    static Pieces.Piece ball(String id) {
        // Like bat(), but the piece must also carry ball data, so a wrong id or a piece of another
        // type fails early.
        Pieces.Piece p = Pieces.get().piece(id);
        check(p != null && p.ball() != null, "ball " + id + " missing from pieces.json");
        return p;
    }

    /**
     * The balls carry measures, stitches and cover, and the measures fit together.
     */
    @GameTest(template = TEMPLATE)
    public static void ballDataIsMeasured(GameTestHelper helper) {
        // Walks every baseball and checks its measures against each other, then spot-checks the
        // history and prices of the two sample balls.
        int balls = 0;
        for (Pieces.Piece p : Pieces.get().all()) {
            if (!"ball".equals(p.type())) {
                continue;
            }
            balls++;
            Pieces.Ball b = p.ball();
            check(b != null, p.id() + ": no ball data");
            // Regulation size and weight.
            check(b.circumferenceIn() >= 9.0 && b.circumferenceIn() <= 9.25,
                    p.id() + ": circumference " + b.circumferenceIn());
            check(b.weightOz() >= 5.0 && b.weightOz() <= 5.25, p.id() + ": weight " + b.weightOz());
            // The diameter in the data is the circumference over pi.
            check(Math.abs(b.diameter() - b.circumferenceIn() * 0.0254 / Math.PI) < 1e-5,
                    p.id() + ": diameter");
            check(b.diameter() > 0.0725 && b.diameter() < 0.0750, p.id() + ": diameter " + b.diameter());
            // 108 stitches.
            check(b.stitches() == 108, p.id() + ": stitches " + b.stitches());
            // The weight must fit the volume.
            double density = b.weightOz() * 28.349523125 / b.volumeCm3();
            check(density > 0.6 && density < 0.8, p.id() + ": density " + density);
            // Horsehide before 1974, cowhide after, 1974 either. The cover is the material.
            int year = p.event().getYear();
            // The ternary binds more loosely than ||, so this reads: after 1974 the cover must be
            // cowhide; otherwise it must be horsehide or the year must be 1974. A 1974 ball
            // therefore passes with any cover.
            check(year > 1974 ? "cowhide".equals(b.cover()) : "horsehide".equals(b.cover()) || year == 1974,
                    p.id() + ": cover " + b.cover());
            check(p.material().equals(b.cover()), p.id() + ": material = cover");
            // Wear is a fraction from 0 to 1 inclusive.
            check(b.wear() >= 0 && b.wear() <= 1, p.id() + ": wear");
        }
        check(balls >= 2, "two sample balls");

        // The 70 ball: hammered in 1999 at $3,005,000, crashed after the confession.
        Pieces.Piece ball70 = ball(BALL70);
        check(ball70.event().equals(LocalDate.of(1998, 9, 27))
                        && ball70.historyParagraphs() >= 6 && ball70.historyParagraphs() <= 10,
                "ball 70 event/history");
        // 300_500_000 cents is $3,005,000, stored as a documented point and not an estimate.
        check(Valuation.cents(ball70, day("1999-01-01")) == 300_500_000L
                        && !Valuation.estimated(ball70, day("1999-01-01")),
                "hammer price 1999");
        // The mid-2010 value must be under 40 % of the late-2009 value, so the data must carry a
        // steep drop between them.
        check(Valuation.dollars(ball70, day("2010-06-01")) < Valuation.dollars(ball70, day("2009-12-01")) * 0.4,
                "crash after the confession");
        check(Valuation.dollars(ball70, day("2026-10-03")) < 400_000, "70th ball today");

        // The 73 ball: $450,000 at the hammer.
        Pieces.Piece ball73 = ball(BALL73);
        check(ball73.event().equals(LocalDate.of(2001, 10, 7))
                        && ball73.historyParagraphs() >= 6 && ball73.historyParagraphs() <= 10,
                "ball 73 event/history");
        // 45_000_000 cents is $450,000. The day before the event gives 0.
        check(Valuation.cents(ball73, day("2003-06-01")) == 45_000_000L, "hammer price 2003");
        check(Valuation.cents(ball73, day("2001-10-06")) == 0, "not before the event");

        // The histories and provenances have their texts.
        JsonObject en = lang("en_us");
        for (Pieces.Piece p : new Pieces.Piece[]{ball70, ball73}) {
            for (int n = 0; n < p.historyParagraphs(); n++) {
                check(en.has(p.key() + ".history." + n), "history " + n);
            }
            // Only the last provenance index is checked. If a station lacked its text, this key
            // would be missing.
            check(en.has(p.key() + ".prov." + (p.provenance().size() - 1)), "provenance text");
        }
        helper.succeed();
    }

    /**
     * Balls come in their own case, value and tooltip follow the case state, and it survives saving.
     */
    @GameTest(template = TEMPLATE)
    public static void ballCaseStateAndValue(GameTestHelper helper) {
        Pieces.Piece p = ball(BALL70);
        // CollectibleItem.of gives a new ball the CASED component, so both case queries start out
        // true.
        ItemStack ball = CollectibleItem.of(p);
        // A new ball comes in its case.
        check(CollectibleItem.isCasedBall(ball) && CollectibleItem.isCased(ball), "a ball comes in its case");

        // Taken out of the case.
        ItemStack out = ball.copy();
        // CASED is a Boolean component; setting it to false on a copy stands for taking the ball
        // out of its case.
        out.set(ModComponents.CASED.get(), Boolean.FALSE);
        check(!CollectibleItem.isCasedBall(out) && !CollectibleItem.isCased(out), "taken out");
        // A stack made with new ItemStack has no CASED component and must count as out of the
        // case.
        check(!CollectibleItem.isCasedBall(new ItemStack(ModItems.forType("ball"))), "no component = out of the case");

        // Out of the case the value drops by five percent.
        int d = day("2003-01-01");
        // The three-argument cents applies the case state. true must match the plain two-argument
        // call, and false must give 95 % of it within 0.1 %; a cased value of 1,000,000 cents, for
        // example, would give about 950,000 open.
        long full = Valuation.cents(p, d, true);
        long less = Valuation.cents(p, d, false);
        check(full == Valuation.cents(p, d) && less < full
                        && Math.abs((double) less / full - 0.95) < 0.001,
                "5 % off: " + full + " / " + less);
        // Bats without a case: unaffected by the case state.
        check(Valuation.cents(bat(), day("2010-01-01"), false)
                == Valuation.cents(bat(), day("2010-01-01")), "bats have no case");

        // The tooltip names the case state.
        List<Component> cased = PieceText.lines(p, LocalDate.of(2026, 10, 3), false, true);
        List<Component> bare = PieceText.lines(p, LocalDate.of(2026, 10, 3), false, false);
        check(hasKey(cased, "tycooncollectibles.tip.case") && !hasKey(cased, "tycooncollectibles.tip.uncased"),
                "tooltip cased");
        check(hasKey(bare, "tycooncollectibles.tip.uncased") && !hasKey(bare, "tycooncollectibles.tip.case"),
                "tooltip uncased");
        check(hasKey(cased, "tycooncollectibles.ball.hint"), "hint");

        // The state survives saving, and nothing comes off the piece.
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // Both the cased and the opened stack go through the codec, so a stored false must come
        // back as well as a true, and the piece must stay the same.
        for (ItemStack s : new ItemStack[]{ball, out}) {
            Tag tag = ItemStack.CODEC.encodeStart(ops, s).getOrThrow();
            ItemStack back = ItemStack.CODEC.parse(ops, tag).getOrThrow();
            check(CollectibleItem.isCasedBall(back) == CollectibleItem.isCasedBall(s)
                            && CollectibleItem.piece(back) == p,
                    "save");
        }
        helper.succeed();
    }

    /**
     * The ball cube block stores up to four cases and gives them back.
     */
    @GameTest(template = TEMPLATE)
    public static void ballCubeBlockStoresAndReturns(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        BlockPos pos = new BlockPos(1, 2, 1);
        helper.setBlock(pos, ModBlocks.BALL_CUBE.get());
        BallCubeBlockEntity cube = (BallCubeBlockEntity) helper.getBlockEntity(pos);
        // Four quarters, picked by where the block is hit.
        check(BallCubeBlockEntity.slotAt(0.2, 0.2) == 0 && BallCubeBlockEntity.slotAt(0.8, 0.2) == 1
                        && BallCubeBlockEntity.slotAt(0.2, 0.8) == 2 && BallCubeBlockEntity.slotAt(0.8, 0.8) == 3,
                "quarters");
        ItemStack one = CollectibleItem.of(ball(BALL70));
        ItemStack two = CollectibleItem.of(ball(BALL73));
        ItemStack bare = one.copy();
        bare.set(ModComponents.CASED.get(), Boolean.FALSE);
        // Only cased balls.
        check(!cube.put(0, bare), "an uncased ball does not go into a cube block");
        check(!cube.put(0, CollectibleItem.of(bat())), "a bat does not either");
        // A taken quarter falls back to the first free one.
        check(cube.isEmpty() && cube.put(3, one) && !cube.get(3).isEmpty() && cube.get(0).isEmpty(),
                "quarter 3");
        check(cube.put(3, two) && !cube.get(0).isEmpty(), "taken quarter -> first free");
        check(cube.put(1, two) && cube.put(2, one) && !cube.put(2, one), "four, not five");
        // The block survives saving, with piece and case state.
        CompoundTag tag = cube.saveWithFullMetadata(registries);
        BallCubeBlockEntity loaded = (BallCubeBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(pos), cube.getBlockState(), tag, registries);
        check(loaded != null && sameStack(loaded.get(3), one), "lost a cube on saving");
        check(CollectibleItem.piece(loaded.get(1)) == ball(BALL73) && CollectibleItem.isCasedBall(loaded.get(1)),
                "piece/case lost");
        // Taking hands out the stored stack; an empty quarter hands out the next cube.
        ItemStack back = cube.take(3);
        check(sameStack(back, one) && cube.get(3).isEmpty(), "taking one back");
        check(!cube.take(3).isEmpty(), "an empty quarter hands out the next cube");
        // Breaking it drops the two cubes still in it.
        helper.setBlock(pos, Blocks.AIR);
        helper.assertItemEntityCountIs(ModItems.forType("ball"), pos, 2.0, 2);

        // The box stores 27 cased balls, same rules.
        BlockPos boxPos = new BlockPos(3, 2, 1);
        helper.setBlock(boxPos, ModBlocks.BALL_CUBE_BOX.get());
        BallCubeBoxBlockEntity box = (BallCubeBoxBlockEntity) helper.getBlockEntity(boxPos);
        // The box is a 27-slot container that takes only cased baseballs through the capability.
        check(box.getContainerSize() == 27, "27 slots");
        InvWrapper handler = new InvWrapper(box);
        // The uncased ball comes back as the same instance and slot 0 stays empty.
        check(handler.insertItem(0, bare, false) == bare && box.getItem(0).isEmpty(),
                "box refused nothing it should take");
        // For the refused bat only the returned count is checked; one means nothing was taken.
        check(handler.insertItem(0, CollectibleItem.of(bat()), false).getCount() == 1, "box took a bat");
        check(handler.insertItem(5, one, false).isEmpty() && !box.getItem(5).isEmpty(), "box refused a cased ball");
        // The cased ball in slot 5 must survive saving with all its components.
        CompoundTag boxTag = box.saveWithFullMetadata(registries);
        BallCubeBoxBlockEntity boxLoaded = (BallCubeBoxBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(boxPos), box.getBlockState(), boxTag, registries);
        check(boxLoaded != null && ItemStack.isSameItemSameComponents(boxLoaded.getItem(5), one),
                "box lost the ball on saving");
        helper.succeed();
    }

    // --- Authenticity and provenance ----------------------------------------

    static String key(Component c) {
        // Returns the translation key of a component, or an empty string for literal or other
        // contents. Callers therefore need no null checks, and a literal line never matches a key.
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : "";
    }

    /**
     * Only the registered original is real; every copy becomes a replica.
     */
    @GameTest(template = TEMPLATE)
    public static void copiesBecomeReplicas(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // Issued is the server-wide register of pieces that are out and their serials, and
        // clearSeen empties Authenticity's seen state. Both are reset so the bat starts unissued.
        Issued reg = Issued.of(server);
        reg.forget(BAT);
        Authenticity.clearSeen();

        // The first real piece is legitimized and gets its serial.
        ItemStack real = CollectibleItem.of(bat());
        // The first check of an unregistered piece returns LEGITIMIZED. It writes a SERIAL
        // component onto the stack and records the same serial in Issued.
        check(Authenticity.check(real, server, null, null, 0) == Authenticity.Result.LEGITIMIZED,
                "first contact");
        String serial = real.get(ModComponents.SERIAL.get());
        check(serial != null && serial.equals(reg.serial(BAT)), "serial registered " + serial);

        // Seen again, the original stays real.
        check(Authenticity.check(real, server, null, "a", 5) == Authenticity.Result.REAL, "real again");

        // A copy becomes a replica and loses the serial.
        ItemStack copy = real.copy();
        check(Authenticity.check(copy, server, null, "b", 5) == Authenticity.Result.REPLICA, "copy not replica");
        check(Authenticity.isReplica(copy) && !copy.has(ModComponents.SERIAL.get()), "copy flags");
        // The original stays real.
        check(Authenticity.check(real, server, null, "a", 105) == Authenticity.Result.REAL, "original lost");
        check(!Authenticity.isReplica(real), "original replica");

        // An unnumbered item, as from /give, is a replica.
        ItemStack fresh = CollectibleItem.of(bat());
        // The register already holds a serial for the bat, so a fresh stack without one is a
        // replica.
        check(Authenticity.check(fresh, server, null, null, 0) == Authenticity.Result.REPLICA, "/give copy");
        // A serial that is not in the register is a forgery.
        ItemStack foreign = CollectibleItem.of(bat());
        foreign.set(ModComponents.SERIAL.get(), "not-in-the-register");
        // A serial that the register does not hold is treated like no serial: the stack is a
        // replica.
        check(Authenticity.check(foreign, server, null, null, 0) == Authenticity.Result.REPLICA, "foreign serial");

        // A replica is worth one dollar.
        check(CollectibleItem.cents(copy, bat(), day("2026-10-03")) == 100L, "replica value");

        // Name, tooltip and dossier mark the replica.
        check(key(copy.getHoverName()).equals("tycooncollectibles.replica.name"),
                "replica name " + copy.getHoverName());
        // This overload takes more flags and an owner list; with every flag set and no owners,
        // both the tooltip and the dossier must carry their replica lines.
        List<Component> lines = PieceText.lines(bat(), LocalDate.of(2026, 10, 3), true, true, true, List.of());
        check(hasKey(lines, "tycooncollectibles.tip.replica"), "replica tooltip");
        check(hasKey(PieceText.dossier(bat(), LocalDate.of(2026, 10, 3), true, List.of()),
                "tycooncollectibles.dossier.imitation"), "dossier imitation");

        // The flag survives saving.
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // Encodes and parses in one expression; the REPLICA flag must come back from NBT.
        ItemStack back = ItemStack.CODEC.parse(ops, ItemStack.CODEC.encodeStart(ops, copy).getOrThrow())
                .getOrThrow();
        check(Authenticity.isReplica(back), "replica flag lost on save");

        // The tube rack marks an unnumbered item as replica and leaves the real one as it is.
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.BAT_TUBE_RACK.get());
        BatTubeRackBlockEntity rack = (BatTubeRackBlockEntity) helper.getBlockEntity(new BlockPos(1, 1, 1));
        check(rack.put(CollectibleItem.of(bat())) && Authenticity.isReplica(rack.getItem(0)),
                "rack: unnumbered item not replica");
        check(rack.put(real) && !Authenticity.isReplica(rack.getItem(1))
                        && serial.equals(rack.getItem(1).get(ModComponents.SERIAL.get())),
                "rack: real item changed");

        // Clears the bat and the seen state so later tests find the bat unissued.
        reg.forget(BAT);
        Authenticity.clearSeen();
        helper.succeed();
    }

    /**
     * Pieces marked before serials existed are legitimized once; every later one is a replica.
     */
    @GameTest(template = TEMPLATE)
    public static void oldItemsAreLegitimizedOnce(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued reg = Issued.of(server);
        // Starts from a clean entry, then marks it without a serial, as register data from before
        // serials would hold it.
        reg.forget(BAT);
        // Old register state: marked, but no serial.
        reg.mark(BAT);
        check(reg.has(BAT) && reg.serial(BAT) == null, "old state");

        // The first item seen is legitimized.
        ItemStack old = CollectibleItem.of(bat());
        // For such an entry the first stack checked becomes the original and gets a serial; a
        // second fresh stack is then a replica.
        check(Authenticity.check(old, server, null, null, 0) == Authenticity.Result.LEGITIMIZED,
                "not legitimized");
        check(old.has(ModComponents.SERIAL.get()) && !Authenticity.isReplica(old), "old item flags");

        // A second old item is a replica.
        ItemStack second = CollectibleItem.of(bat());
        check(Authenticity.check(second, server, null, null, 0) == Authenticity.Result.REPLICA, "second old item");

        // The serial survives saving the register.
        Issued loaded = Issued.load(reg.save(new CompoundTag(), helper.getLevel().registryAccess()),
                helper.getLevel().registryAccess());
        check(old.get(ModComponents.SERIAL.get()).equals(loaded.serial(BAT)), "serial not saved");
        reg.forget(BAT);
        helper.succeed();
    }

    /**
     * Owners join the dossier, with year and name, up to a limit.
     */
    @GameTest(template = TEMPLATE)
    public static void playersJoinTheProvenance(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued reg = Issued.of(server);
        reg.forget(BAT);
        Authenticity.clearSeen();
        // A mock player stands in for an owner; its profile name is what appears in the owner
        // lines.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // The first owner is entered on legitimizing.
        ItemStack s = CollectibleItem.of(bat());
        check(Authenticity.check(s, server, player, "p:0", 100) == Authenticity.Result.LEGITIMIZED, "first");
        String name = player.getGameProfile().getName();
        // Owner lines read as year, en dash, colon, space, name, for example 2027–: Other. The
        // first one must end with the player's name.
        check(Authenticity.owners(s).size() == 1
                        && Authenticity.owners(s).get(0).endsWith("\u2013: " + name), "station " + Authenticity.owners(s));

        // The same owner is not entered twice.
        Authenticity.check(s, server, player, "p:0", 200);
        check(Authenticity.owners(s).size() == 1, "same owner twice " + Authenticity.owners(s));

        // A further owner is added with his year.
        Authenticity.addOwner(s, "Other", 2027);
        check(Authenticity.owners(s).size() == 2
                && Authenticity.owners(s).get(1).equals("2027\u2013: Other"), "second owner");
        // The first entry's year is written as four digits.
        check(Authenticity.owners(s).get(0).matches("[0-9]{4}\u2013: .*"), "year format");

        // The dossier lists the owners.
        List<Component> dossier = PieceText.dossier(
                bat(), LocalDate.of(2026, 10, 3), false, Authenticity.owners(s));
        check(dossier.stream().anyMatch(c -> c.getString().equals("2027\u2013: Other")),
                "dossier lacks the owner");

        // The list is capped at 20 owners.
        for (int i = 0; i < 30; i++) {
            Authenticity.addOwner(s, "P" + i, 2030);
        }
        check(Authenticity.owners(s).size() == 20, "limit " + Authenticity.owners(s).size());

        // Replicas get no owners.
        ItemStack rep = CollectibleItem.of(bat());
        // A replica gets no owner entry, even when a player is passed in.
        check(Authenticity.check(rep, server, player, "p:1", 100) == Authenticity.Result.REPLICA, "replica");
        check(Authenticity.owners(rep).isEmpty(), "replica has owners");

        reg.forget(BAT);
        helper.succeed();
    }

    /**
     * Compares the item and the resolved piece only, ignoring serial, case state and other
     * components. A null piece never matches, so two plain items are not equal here.
     */
    static boolean sameStack(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem()
                && CollectibleItem.piece(a) == CollectibleItem.piece(b) && CollectibleItem.piece(a) != null;
    }

    /**
     * True when any line's translation key equals key. Literal lines never match, because key
     * returns an empty string for them.
     */
    static boolean hasKey(List<Component> lines, String key) {
        return lines.stream().anyMatch(c -> key(c).equals(key));
    }

    /**
     * Reads a language file from the classpath into a JsonObject. A missing file fails inside the
     * try, since try-with-resources skips closing a null resource. Read and close errors become
     * assertion failures that name the file.
     */
    static JsonObject lang(String code) {
        try (InputStream in = CollectiblesGameTests.class.getResourceAsStream(
                "/assets/tycooncollectibles/lang/" + code + ".json")) {
            check(in != null, code + ".json missing");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new GameTestAssertException(code + ".json: " + e);
        }
    }

    /**
     * Builds the two one-sided differences in TreeSets so the keys print sorted. For {a, b} and
     * {b, c} it gives "only en [a], only de [c]".
     */
    static String diff(Set<String> a, Set<String> b) {
        Set<String> onlyA = new TreeSet<>(a);
        onlyA.removeAll(b);
        Set<String> onlyB = new TreeSet<>(b);
        onlyB.removeAll(a);
        return "only en " + onlyA + ", only de " + onlyB;
    }

    // --- Store stock ----------------------------------------------------------------------------

    /**
     * Pieces are store goods; the store price follows the market value.
     */
    @GameTest(template = TEMPLATE)
    public static void piecesAreStoreGoods(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        // Every piece is cleared from Issued so nothing held by another test changes keys or
        // availability.
        Issued issued = Issued.of(server);
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        int today = day("2026-10-03");

        // The bat sells at its value today.
        ItemStack batStack = CollectibleItem.of(bat());
        // RetailBridge maps a stack to a store key, which for a plain piece is its id, and maps a
        // key and epoch day to a price in cents that equals the piece's value.
        check(BAT.equals(RetailBridge.key(batStack)), "bat key " + RetailBridge.key(batStack));
        check(RetailBridge.price(BAT, today) == Valuation.cents(bat(), today),
                "bat price " + RetailBridge.price(BAT, today));
        // ...and not before its event; an unknown piece has no price.
        check(RetailBridge.price(BAT, day("1923-04-01")) == -1L, "for sale before its event");
        check(RetailBridge.price("no_such_piece", today) == -1L, "unknown piece has a price");

        // A ball has two keys: in its case and opened, the latter at the case discount.
        Pieces.Piece ball = Pieces.get().piece(BALL70);
        ItemStack cased = CollectibleItem.of(ball);
        ItemStack bare = cased.copy();
        bare.set(ModComponents.CASED.get(), Boolean.FALSE);
        check(BALL70.equals(RetailBridge.key(cased))
                        && "season_70_ball_1998/open".equals(RetailBridge.key(bare)),
                "ball keys " + RetailBridge.key(cased) + " / " + RetailBridge.key(bare));
        long inCase = RetailBridge.price(BALL70, today);
        long open = RetailBridge.price("season_70_ball_1998/open", today);
        check(inCase == Valuation.cents(ball, today, true)
                        && open == Valuation.cents(ball, today, false) && open < inCase,
                "case " + inCase + ", open " + open);

        // A replica is not for sale.
        ItemStack replica = batStack.copy();
        replica.set(ModComponents.REPLICA.get(), Boolean.TRUE);
        check(RetailBridge.key(replica) == null, "a replica is for sale");
        // Nor is anything that is not a piece.
        check(RetailBridge.key(new ItemStack(Items.STICK)) == null, "a stick is for sale");

        // If the bridge is available, the provider is registered.
        check(!RetailBridge.available() || RetailBridge.registered(),
                "provider not registered with TCG Packs");

        // The retail API checks run only when that mod is loaded. The goods lookup must reach this
        // mod's MEMORABILIA provider with the same key, give a positive price, and refuse the
        // replica.
        if (ModList.get().isLoaded("tycoonretail")) {
            // Tycoon Retail knows the bat, with a price.
            RetailAPI.Goods goods = RetailAPI.goods(batStack);
            check(goods != null && goods.provider().equals(RetailBridge.MEMORABILIA)
                            && BAT.equals(goods.key()),
                    "Tycoon Retail does not know the bat: " + goods);
            check(RetailAPI.price(helper.getLevel(), goods) > 0, "Tycoon Retail has no price for the bat");
            // ...but not a replica.
            check(RetailAPI.goods(replica) == null, "Tycoon Retail sells a replica");
        }

        // Legitimizing issues the piece.
        Pieces.Piece ball73 = Pieces.get().piece(BALL73);
        // The 73 ball is cleared and a fresh stack of it is legitimized, so Issued holds it. The
        // copy kept below is compared after the sale.
        issued.forget(BALL73);
        ItemStack real = CollectibleItem.of(ball73);
        check(Authenticity.check(real, server, null, null, 0) == Authenticity.Result.LEGITIMIZED
                && issued.has(BALL73), "issued");

        // Only the real one is for sale; once sold, the register releases the piece.
        ItemStack kept = real.copy();
        ItemStack unchecked = CollectibleItem.of(ball73);
        // The legitimized stack has a key; a fresh stack of the same piece, identical but without
        // a serial, has none.
        check(RetailBridge.key(real) != null && RetailBridge.key(unchecked) == null,
                "only the real one is for sale");
        // Selling through the store releases the piece: Issued drops it and its serial, and Lots
        // lists it again for auction.
        RetailBridge.sold(server, real);
        check(!issued.has(BALL73) && issued.serial(BALL73) == null, "register still holds the sold piece");
        check(Lots.available(LocalDate.of(2026, 10, 3)).contains(ball73),
                "sold piece cannot come up again");
        // A new item of the sold piece is legitimized again.
        ItemStack again = CollectibleItem.of(ball73);
        check(Authenticity.check(again, server, null, null, 1) == Authenticity.Result.LEGITIMIZED,
                "comes back as the real one");
        // The copy kept from before the sale is a replica.
        check(Authenticity.check(kept, server, null, null, 2) == Authenticity.Result.REPLICA,
                "the kept copy stays real");
        check(RetailBridge.key(kept) == null, "replica for sale");

        issued.forget(BALL73);
        helper.succeed();
    }

    // --- Sales places ------------------------------------------------------------------

    static BlockHitResult hit(BlockPos abs, double fx, double fy, double fz) {
        // Builds a hit on top of a block at fractions of its cube, with face UP and not inside the
        // block. fy is the height the wall rack and the case read, so 0.1 aims at the bottom tier
        // and 0.5 at the middle one.
        return new BlockHitResult(new Vec3(abs.getX() + fx, abs.getY() + fy, abs.getZ() + fz),
                Direction.UP, abs, false);
    }

    /**
     * Whether the break event was cancelled; it must agree with {@link Ownership#mayBreak}.
     */
    static boolean breakRefused(GameTestHelper helper, BlockPos abs, Player player) {
        // Posts a real BreakEvent on the NeoForge bus with the block's current state, and reads
        // the answer from whether a listener cancelled it. The check ties that answer to
        // Ownership.mayBreak, so the event path and the direct query must agree for every block
        // the tests try.
        ServerLevel level = helper.getLevel();
        boolean cancelled = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                level, abs, level.getBlockState(abs), player)).isCanceled();
        check(cancelled == !Ownership.mayBreak(level, abs, player),
                "break event and mayBreak disagree at " + abs);
        return cancelled;
    }

    /**
     * Each tier of the wall rack is a sales place and each hung bat a separate item.
     */
    @GameTest(template = TEMPLATE)
    public static void wallRackIsASalesPlace(GameTestHelper helper) {
        // RetailBridge treats a block entity as a fixture: fixtureKind names it or returns null,
        // fixturePlaces counts its places, fixtureGoods lists what is on show, and fixtureTake and
        // fixturePut move single stacks.
        BlockPos pos = new BlockPos(1, 2, 1);
        helper.setBlock(pos, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
        BatWallRackBlockEntity rack = (BatWallRackBlockEntity) helper.getBlockEntity(pos);
        Pieces.Piece second = Pieces.get().piece(BAT29);
        check(second != null && "bat".equals(second.type()), "homer_500_bat_1929 missing");

        check("bat_rack".equals(RetailBridge.fixtureKind(rack))
                && RetailBridge.fixturePlaces(rack) == 3, "kind/places");
        // Set without a player, the rack has no owner.
        check(RetailBridge.fixtureOwner(rack) == null, "a rack set by nobody has an owner");
        check(RetailBridge.fixtureGoods(rack).isEmpty(), "goods on an empty rack");
        // Taking from an empty rack returns an empty stack.
        check(RetailBridge.fixtureTake(rack, CollectibleItem.of(bat())).isEmpty(),
                "took from an empty rack");
        check(rack.put(0, CollectibleItem.of(bat()))
                && rack.put(2, CollectibleItem.of(second)), "hanging up");
        List<ItemStack> goods = RetailBridge.fixtureGoods(rack);
        check(goods.size() == 2 && CollectibleItem.piece(goods.get(0)) == bat()
                        && CollectibleItem.piece(goods.get(1)) == second, "goods " + goods);
        // The list must hold separate stack instances, so a caller who changes them cannot touch
        // the rack.
        check(goods.get(0) != rack.get(0), "goods hands out the rack's own stack");
        // like is an exact copy of the hung second bat, marks included, and serves as the key for
        // fixtureTake.
        ItemStack like = goods.get(1).copy();
        check(RetailBridge.fixtureTake(rack, new ItemStack(Items.STICK)).isEmpty(), "took a stick");
        // A stack that only looks alike (no serial or replica mark of the rack's) is
        // refused and changes nothing.
        check(RetailBridge.fixtureTake(rack, CollectibleItem.of(second)).isEmpty()
                        && RetailBridge.fixtureGoods(rack).size() == 2,
                "took a bat for one that only looks alike (the rack's carries a serial or the replica mark)");
        // The matching stack is taken from its own tier.
        ItemStack out = RetailBridge.fixtureTake(rack, like);
        check(ItemStack.isSameItemSameComponents(out, like) && out.getCount() == 1, "took " + out + " for " + like);
        check(rack.get(2).isEmpty() && CollectibleItem.piece(rack.get(0)) == bat(),
                "the wrong tier was emptied");
        check(RetailBridge.fixtureGoods(rack).size() == 1, "goods after taking");
        // The same bat cannot be taken twice.
        check(RetailBridge.fixtureTake(rack, like).isEmpty(), "the same bat twice");
        check(CollectibleItem.piece(rack.get(0)) == bat()
                        && RetailBridge.fixtureGoods(rack).size() == 1,
                "a failed take changed the rack");
        // Putting back fills a free tier; a ball does not go on a bat rack.
        check(RetailBridge.fixturePut(rack, out), "putting it back");
        List<ItemStack> again = RetailBridge.fixtureGoods(rack);
        check(again.size() == 2 && again.stream()
                        .anyMatch(g -> CollectibleItem.piece(g) == second), "not back: " + again);
        check(!RetailBridge.fixturePut(rack, CollectibleItem.of(ball(BALL70))),
                "a ball on a bat rack");
        // Nothing, or a bat on a full rack, is refused.
        check(!RetailBridge.fixturePut(rack, ItemStack.EMPTY), "nothing put back");
        // After the bat went back two tiers are full. A third put fills the last tier and a fourth
        // is refused, with the goods count staying at three.
        check(RetailBridge.fixturePut(rack, CollectibleItem.of(second))
                        && RetailBridge.fixtureGoods(rack).size() == 3, "third tier");
        check(!RetailBridge.fixturePut(rack, CollectibleItem.of(second))
                && RetailBridge.fixtureGoods(rack).size() == 3, "a full rack took a bat");

        // The single rack has one place.
        BlockPos singlePos = new BlockPos(3, 2, 1);
        helper.setBlock(singlePos, ModBlocks.BAT_WALL_RACK.get());
        // The single rack reports one place.
        check(RetailBridge.fixturePlaces(helper.getBlockEntity(singlePos)) == 1,
                "single rack places");

        // The ball cube box is no sales place.
        BlockPos boxPos = new BlockPos(5, 2, 1);
        helper.setBlock(boxPos, ModBlocks.BALL_CUBE_BOX.get());
        BlockEntity box = helper.getBlockEntity(boxPos);
        // Every fixture call on something that is not a fixture gives a neutral answer: null kind,
        // no goods, empty take, false put, zero places and no owner.
        check(RetailBridge.fixtureKind(box) == null && RetailBridge.fixtureGoods(box).isEmpty()
                        && RetailBridge.fixtureTake(box, like).isEmpty()
                        && !RetailBridge.fixturePut(box, CollectibleItem.of(ball(BALL70)))
                        && RetailBridge.fixturePlaces(box) == 0
                        && RetailBridge.fixtureOwner(box) == null,
                "the box is a sales place");

        // Nor is the tube rack.
        helper.setBlock(singlePos, ModBlocks.BAT_TUBE_RACK.get());
        // singlePos is reused: setting the tube rack replaces the single wall rack there, and the
        // tube rack has no fixture kind.
        check(RetailBridge.fixtureKind(helper.getBlockEntity(singlePos)) == null,
                "the tube rack is a sales place");

        // A Tycoon Retail that knows fixtures knows the rack but not the box; older
        // versions are skipped.
        if (ModList.get().isLoaded("tycoonretail")) {
            // fixturesRegistered reports whether the loaded retail API accepted the fixture
            // registration. When it did not, the test logs a line and skips the check instead of
            // failing.
            if (RetailBridge.fixturesRegistered()) {
                check(RetailBridge.retailKnows(rack), "Tycoon Retail does not know the wall rack");
                check(!RetailBridge.retailKnows(box), "Tycoon Retail sells from the box");
            } else {
                TycoonCollectibles.LOGGER.info(
                        "Tycoon Retail here is older than RetailAPI.Fixture - registration skipped, not checked");
            }
        }

        helper.setBlock(pos, Blocks.AIR);
        helper.succeed();
    }

    /**
     * Each cube sells once, the block goes with the last one.
     */
    @GameTest(template = TEMPLATE)
    public static void ballCubesAreASalesPlace(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 2, 1);
        helper.setBlock(pos, ModBlocks.BALL_CUBE.get());
        BallCubeBlockEntity cube = (BallCubeBlockEntity) helper.getBlockEntity(pos);

        // The ball cube is a fixture of kind ball_cube with four places, one per quarter.
        check("ball_cube".equals(RetailBridge.fixtureKind(cube))
                && RetailBridge.fixturePlaces(cube) == 4, "kind/places");
        // Set without a player, the block has no owner.
        check(RetailBridge.fixtureOwner(cube) == null, "owner of a block set by nobody");

        check(cube.put(1, CollectibleItem.of(ball(BALL70)))
                        && cube.put(2, CollectibleItem.of(ball(BALL73))), "setting down");
        List<ItemStack> goods = RetailBridge.fixtureGoods(cube);
        // Goods come in quarter order: quarter 1 holds the 70 ball and quarter 2 the 73 ball.
        check(goods.size() == 2 && CollectibleItem.piece(goods.get(0)) == ball(BALL70)
                        && CollectibleItem.piece(goods.get(1)) == ball(BALL73), "goods " + goods);
        ItemStack like = goods.get(1).copy();

        // The matching cube is taken, still cased.
        ItemStack out = RetailBridge.fixtureTake(cube, like);
        check(ItemStack.isSameItemSameComponents(out, like)
                && CollectibleItem.isCasedBall(out), "took " + out);
        check(cube.get(2).isEmpty() && CollectibleItem.piece(cube.get(1)) == ball(BALL70),
                "the wrong quarter was emptied");

        check(RetailBridge.fixtureTake(cube, like).isEmpty()
                && RetailBridge.fixtureGoods(cube).size() == 1, "the same cube twice");
        // One cube left, the block stays.
        helper.assertBlockPresent(ModBlocks.BALL_CUBE.get(), pos);

        // Putting back takes cased balls only, four at most.
        check(RetailBridge.fixturePut(cube, out)
                && RetailBridge.fixtureGoods(cube).size() == 2, "putting it back");
        // An uncased copy and a bat are refused, as with put.
        ItemStack bare = out.copy();
        bare.set(ModComponents.CASED.get(), Boolean.FALSE);
        check(!RetailBridge.fixturePut(cube, bare)
                && !RetailBridge.fixturePut(cube, CollectibleItem.of(bat())),
                "uncased ball or bat set down");
        // The same stack is passed three more times in a row: two calls succeed, bringing the
        // block to four cubes, and the third is refused.
        check(RetailBridge.fixturePut(cube, out) && RetailBridge.fixturePut(cube, out)
                && !RetailBridge.fixturePut(cube, out), "four, not five");
        check(RetailBridge.fixtureGoods(cube).size() == 4, "four cubes");

        // The block goes with the last cube, not before.
        int taken = 0;
        for (ItemStack g : RetailBridge.fixtureGoods(cube)) {
            check(!helper.getLevel().getBlockState(helper.absolutePos(pos)).isAir(),
                    "block gone before the last cube");
            check(!RetailBridge.fixtureTake(cube, g).isEmpty(), "take " + taken);
            taken++;
        }
        check(taken == 4, "taken " + taken);
        helper.assertBlockPresent(Blocks.AIR, pos);
        // Taken cubes are handed out, none are dropped.
        helper.assertItemEntityCountIs(ModItems.forType("ball"), pos, 2.0, 0);
        // A block that is gone trades nothing.
        check(!RetailBridge.fixturePut(cube, out) && RetailBridge.fixtureGoods(cube).isEmpty()
                        && RetailBridge.fixtureTake(cube, like).isEmpty(),
                "a block that is gone still trades");

        // A Tycoon Retail that knows fixtures knows the ball cubes.
        if (ModList.get().isLoaded("tycoonretail") && RetailBridge.fixturesRegistered()) {
            // A fresh cube block is set for the retail check and removed afterwards.
            helper.setBlock(pos, ModBlocks.BALL_CUBE.get());
            check(RetailBridge.retailKnows(helper.getBlockEntity(pos)),
                    "Tycoon Retail does not know the ball cubes");
            helper.setBlock(pos, Blocks.AIR);
        }
        helper.succeed();
    }

    /**
     * Placed furniture belongs to whoever placed it: only the owner hangs up, takes down or breaks it.
     *
     * <p>Furniture without an owner is open to everyone; the first piece put on an empty one claims it.
     */
    @GameTest(template = TEMPLATE)
    public static void furnitureBelongsToItsOwner(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RegistryAccess registries = level.registryAccess();
        // Two mock players play owner and stranger; the check below makes sure their UUIDs differ,
        // since every ownership check depends on that.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        check(!owner.getUUID().equals(stranger.getUUID()), "mock players share an id");
        InteractionHand main = InteractionHand.MAIN_HAND;
        BlockPos pos = new BlockPos(1, 2, 1);
        BlockPos abs = helper.absolutePos(pos);

        // Whoever places the rack owns it.
        helper.setBlock(pos, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
        BlockState state = level.getBlockState(abs);
        // The wall is the block behind the rack, opposite its FACING. Stone is set there so that
        // the wall-protection check has a real block to test.
        BlockPos wall = abs.relative(
                state.getValue(HorizontalDirectionalBlock.FACING).getOpposite());
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // setPlacedBy is called by hand with the owner, as placing from an item does;
        // helper.setBlock alone leaves the rack unowned.
        state.getBlock().setPlacedBy(level, abs, state, owner, new ItemStack(ModItems.BAT_WALL_RACK_TRIPLE.get()));
        BatWallRackBlockEntity rack = (BatWallRackBlockEntity) helper.getBlockEntity(pos);
        check(owner.getUUID().equals(rack.owner()) && owner.getUUID().equals(RetailBridge.fixtureOwner(rack)),
                "owner not set on placing");

        // The owner survives saving.
        CompoundTag tag = rack.saveWithFullMetadata(registries);
        // The owner is saved as a UUID under the key Owner, and the test reads it straight from
        // the tag.
        check(tag.hasUUID("Owner") && tag.getUUID("Owner").equals(owner.getUUID()), "NBT Owner " + tag);
        BatWallRackBlockEntity loaded = (BatWallRackBlockEntity) BlockEntity.loadStatic(
                abs, state, tag, registries);
        check(loaded != null && owner.getUUID().equals(loaded.owner()), "owner lost on saving");

        // A stranger cannot hang a bat on it.
        stranger.setItemInHand(main, CollectibleItem.of(bat()));
        // useItemOn at height 0.1 aims at the bottom tier. For the stranger the stack must stay
        // whole and the rack empty.
        state.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(abs, 0.5, 0.1, 0.5));
        check(rack.isEmpty() && stranger.getMainHandItem().getCount() == 1,
                "a stranger hung a bat on somebody's rack");
        stranger.setItemInHand(main, ItemStack.EMPTY);

        // The owner hangs his bat; a stranger cannot take it down.
        owner.setItemInHand(main, CollectibleItem.of(bat()));
        state.useItemOn(owner.getMainHandItem(), level, owner, main, hit(abs, 0.5, 0.1, 0.5));
        check(!rack.get(0).isEmpty() && owner.getMainHandItem().isEmpty(),
                "the owner could not hang his bat");
        // useWithoutItem is the empty-hand take-down; for the stranger it must leave the bat
        // hanging.
        state.useWithoutItem(level, stranger, hit(abs, 0.5, 0.1, 0.5));
        check(!rack.get(0).isEmpty() && stranger.getMainHandItem().isEmpty(),
                "a stranger took the bat down");

        // Only the owner may break the rack or the wall it hangs on.
        check(breakRefused(helper, abs, stranger), "a stranger may break the rack");
        check(breakRefused(helper, wall, stranger), "a stranger may break the wall behind the rack");
        check(!breakRefused(helper, abs.east(2), stranger), "a stranger may not break an unrelated block");
        check(!breakRefused(helper, abs, owner) && !breakRefused(helper, wall, owner),
                "the owner may not break his rack");

        // The store layer sees the owner's bat; the owner takes it down.
        check(RetailBridge.fixtureGoods(rack).size() == 1, "the store does not see the owner's bat");
        state.useWithoutItem(level, owner, hit(abs, 0.5, 0.1, 0.5));
        check(rack.isEmpty() && CollectibleItem.piece(owner.getMainHandItem()) == bat(),
                "the owner could not take his bat down");
        owner.setItemInHand(main, ItemStack.EMPTY);

        helper.setBlock(pos, Blocks.AIR);
        // The wall stone is removed as well, clearing the area for the next part.
        level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());

        // A rack without an owner saves no Owner, loads unowned and is open to everyone.
        BlockPos oldPos = new BlockPos(3, 2, 1);
        BlockPos oldAbs = helper.absolutePos(oldPos);
        // This rack is set without a placer, so it has no owner. Nothing is saved under Owner, and
        // the rack loads unowned with its bat.
        helper.setBlock(oldPos, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
        BatWallRackBlockEntity old = (BatWallRackBlockEntity) helper.getBlockEntity(oldPos);
        BlockState oldState = level.getBlockState(oldAbs);
        check(old.put(0, CollectibleItem.of(bat())), "old rack");
        CompoundTag oldTag = old.saveWithFullMetadata(registries);
        check(!oldTag.contains("Owner"), "a rack of nobody's saves an Owner");
        BatWallRackBlockEntity oldLoaded = (BatWallRackBlockEntity) BlockEntity.loadStatic(
                oldAbs, oldState, oldTag, registries);
        check(oldLoaded != null && oldLoaded.owner() == null
                        && !oldLoaded.get(0).isEmpty(), "old rack does not load as before");
        // Nobody's rack may be broken by anyone.
        check(!breakRefused(helper, oldAbs, stranger), "nobody's rack cannot be broken");
        // Hanging a bat next to others does not claim it.
        stranger.setItemInHand(main, CollectibleItem.of(Pieces.get().piece(BAT29)));
        // The stranger hangs the 1929 bat at mid height, tier 1, on a rack that already holds a
        // bat in tier 0. The rack takes it but stays unowned, because claiming needs an empty
        // rack.
        oldState.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(oldAbs, 0.5, 0.5, 0.5));
        check(!old.get(1).isEmpty() && stranger.getMainHandItem().isEmpty(),
                "nobody's rack refused a bat");
        check(old.owner() == null, "hanging a bat next to others claimed the rack");
        // Emptied, the first bat hung on it claims it.
        oldState.useWithoutItem(level, stranger, hit(oldAbs, 0.5, 0.1, 0.5));
        check(old.get(0).isEmpty() && CollectibleItem.piece(stranger.getMainHandItem()) == bat(),
                "nobody's rack did not hand out the bat");
        stranger.setItemInHand(main, ItemStack.EMPTY);
        oldState.useWithoutItem(level, stranger, hit(oldAbs, 0.5, 0.5, 0.5));
        check(old.isEmpty() && old.owner() == null, "emptying nobody's rack");
        oldState.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(oldAbs, 0.5, 0.5, 0.5));
        check(stranger.getUUID().equals(old.owner()) && !old.isEmpty(),
                "first bat on an empty rack of nobody's does not claim it");
        // Once the stranger has claimed the rack, the first test player is refused breaking it.
        check(breakRefused(helper, oldAbs, owner), "the claimed rack is not protected");
        stranger.setItemInHand(main, ItemStack.EMPTY);
        helper.setBlock(oldPos, Blocks.AIR);

        // A cube block belongs to whoever set it down.
        BlockPos floor = new BlockPos(3, 1, 1);
        BlockPos cubePos = floor.above();
        BlockPos floorAbs = helper.absolutePos(floor);
        BlockPos cubeAbs = helper.absolutePos(cubePos);
        helper.setBlock(floor, Blocks.STONE);
        helper.setBlock(cubePos, Blocks.AIR);
        owner.setItemInHand(main, CollectibleItem.of(ball(BALL70)));
        BlockHitResult onFloor = new BlockHitResult(
                new Vec3(floorAbs.getX() + 0.2, floorAbs.getY() + 1.0, floorAbs.getZ() + 0.2),
                Direction.UP, floorAbs, false);
        check(BallCubeBlock.place(new UseOnContext(level, owner, main, owner.getMainHandItem(), onFloor)),
                "setting a cube down");
        BallCubeBlockEntity cube = (BallCubeBlockEntity) helper.getBlockEntity(cubePos);
        check(owner.getUUID().equals(cube.owner()) && !cube.isEmpty()
                        && owner.getMainHandItem().isEmpty(), "cube owner " + cube.owner());

        // The owner survives saving, and a block without the tag loads as before, owned by nobody.
        CompoundTag cubeTag = cube.saveWithFullMetadata(registries);
        BallCubeBlockEntity cubeLoaded = (BallCubeBlockEntity) BlockEntity.loadStatic(
                cubeAbs, cube.getBlockState(), cubeTag, registries);
        check(cubeTag.hasUUID("Owner") && cubeLoaded != null
                        && owner.getUUID().equals(cubeLoaded.owner()), "cube owner lost on saving");
        // Removing Owner from the saved tag stands for older data: the block must load unowned and
        // keep its cubes.
        cubeTag.remove("Owner");
        BallCubeBlockEntity cubeOld = (BallCubeBlockEntity) BlockEntity.loadStatic(
                cubeAbs, cube.getBlockState(), cubeTag, registries);
        check(cubeOld != null && cubeOld.owner() == null && !cubeOld.isEmpty(),
                "old cubes do not load as before");

        // A stranger cannot add or take cubes, nor break the block or the one below it.
        BlockHitResult onCube = new BlockHitResult(
                new Vec3(cubeAbs.getX() + 0.8, cubeAbs.getY() + 0.1, cubeAbs.getZ() + 0.8),
                Direction.UP, cubeAbs, false);
        stranger.setItemInHand(main, CollectibleItem.of(ball(BALL73)));
        // The stranger is refused both through BallCubeBlock.place and through useItemOn on the
        // block. The block keeps one cube and the stranger's stack stays whole.
        check(!BallCubeBlock.place(new UseOnContext(
                        level, stranger, main, stranger.getMainHandItem(), onCube)),
                "a stranger set a cube into somebody's block");
        cube.getBlockState().useItemOn(stranger.getMainHandItem(), level, stranger, main, onCube);
        check(RetailBridge.fixtureGoods(cube).size() == 1
                        && stranger.getMainHandItem().getCount() == 1, "a stranger's cube went in");
        stranger.setItemInHand(main, ItemStack.EMPTY);
        cube.getBlockState().useWithoutItem(level, stranger, onCube);
        check(!cube.isEmpty() && stranger.getMainHandItem().isEmpty(), "a stranger took a cube");
        // Protection reaches the floor block under the cube, just as it reaches the wall behind a
        // rack.
        check(breakRefused(helper, cubeAbs, stranger) && breakRefused(helper, floorAbs, stranger),
                "a stranger may break the cubes or the block below");

        // The owner may break them, and takes his cube; the block goes with it.
        check(!breakRefused(helper, cubeAbs, owner) && !breakRefused(helper, floorAbs, owner),
                "the owner may not break his cubes");
        // The owner takes the only cube, and the block goes with it.
        cube.getBlockState().useWithoutItem(level, owner, onCube);
        check(CollectibleItem.piece(owner.getMainHandItem()) == ball(BALL70),
                "the owner could not take his cube");
        helper.assertBlockPresent(Blocks.AIR, cubePos);

        // No owner allows everyone; an owner allows only himself.
        check(Ownership.allowed(null, stranger) && Ownership.allowed(owner.getUUID(), owner)
                        && !Ownership.allowed(owner.getUUID(), stranger),
                "allowed");
        helper.succeed();
    }

    /**
     * Tube rack and ball cube box are storage: they feed the sales places and never sell themselves.
     */
    @GameTest(template = TEMPLATE)
    public static void storageFeedsTheSalesPlaces(GameTestHelper helper) {
        // The tube rack is storage without owner.
        BlockPos tubePos = new BlockPos(1, 2, 1);
        helper.setBlock(tubePos, ModBlocks.BAT_TUBE_RACK.get());
        BatTubeRackBlockEntity tubes = (BatTubeRackBlockEntity) helper.getBlockEntity(tubePos);
        Pieces.Piece second = Pieces.get().piece(BAT29);
        check(RetailBridge.isStorage(tubes) && RetailBridge.storageOwner(tubes) == null,
                "tube rack is no storage");
        check(RetailBridge.storageGoods(tubes).isEmpty()
                && RetailBridge.storageTake(tubes, CollectibleItem.of(bat()), 1).isEmpty(),
                "an empty rack hands out");
        check(tubes.put(CollectibleItem.of(bat()))
                && tubes.put(CollectibleItem.of(second)), "storing bats");
        // Unnumbered bats come out as they went in; of two equal ones, one is taken.
        ItemStack replica = new ItemStack(ModItems.forType("bat"));
        tubes.setItem(7, replica.copy());
        tubes.setItem(9, replica.copy());
        List<ItemStack> goods = RetailBridge.storageGoods(tubes);
        // Four goods: the two bats stored through put and the two plain items. The list holds
        // copies, not the rack's own stacks.
        check(goods.size() == 4 && goods.get(0) != tubes.getItem(0), "goods " + goods);
        ItemStack like = goods.get(0).copy();
        check(CollectibleItem.piece(like) == bat(), "first tube");
        // A count of 0 takes nothing, and a stick is refused. A fresh stack of the first bat is
        // refused too: put marked the stored one as a replica, as copiesBecomeReplicas shows, so
        // the components differ.
        check(RetailBridge.storageTake(tubes, like, 0).isEmpty()
                        && RetailBridge.storageTake(tubes, new ItemStack(Items.STICK), 3).isEmpty()
                        && RetailBridge.storageTake(tubes, CollectibleItem.of(bat()), 1).isEmpty()
                        && RetailBridge.storageGoods(tubes).size() == 4,
                "took nothing / a stick / a bat that only looks alike");
        // A count of 5 still hands out a single stack of one: the matching bat from tube 0.
        ItemStack out = RetailBridge.storageTake(tubes, like, 5);
        check(ItemStack.isSameItemSameComponents(out, like)
                && out.getCount() == 1, "took " + out);
        check(tubes.getItem(0).isEmpty() && CollectibleItem.piece(tubes.getItem(1)) == second,
                "the wrong tube was emptied");
        check(RetailBridge.storageTake(tubes, like, 1).isEmpty()
                        && RetailBridge.storageGoods(tubes).size() == 3, "the same bat twice");
        // Of the two equal plain items exactly one comes out. The != between the two isEmpty
        // results means one of the tubes was emptied, not both.
        ItemStack rep = RetailBridge.storageTake(tubes, replica, 5);
        check(rep.getCount() == 1 && ItemStack.isSameItemSameComponents(rep, replica), "replica " + rep);
        check(tubes.getItem(7).isEmpty() != tubes.getItem(9).isEmpty()
                        && RetailBridge.storageGoods(tubes).size() == 2, "one of two equal ones");

        // What comes out hangs up, exactly the bat that went in, not a fresh one.
        BlockPos rackPos = new BlockPos(3, 2, 1);
        helper.setBlock(rackPos, ModBlocks.BAT_WALL_RACK.get());
        BatWallRackBlockEntity rack = (BatWallRackBlockEntity) helper.getBlockEntity(rackPos);
        // The taken bat hangs on a wall rack unchanged, as a components check against like shows.
        check(RetailBridge.fixturePut(rack, out), "the wall rack refused a bat from storage");
        List<ItemStack> hanging = RetailBridge.fixtureGoods(rack);
        check(hanging.size() == 1 && ItemStack.isSameItemSameComponents(hanging.get(0), like),
                "bat changed on the way: " + hanging);
        // ...but not onto a full single rack.
        check(!RetailBridge.fixturePut(rack, rep), "a full single rack took a second bat");

        // The ball cube box is storage too.
        helper.setBlock(tubePos, Blocks.AIR);
        // Breaking the tube rack drops its stock; killAllEntities removes those items before the
        // box takes the same spot.
        helper.killAllEntities();
        helper.setBlock(tubePos, ModBlocks.BALL_CUBE_BOX.get());
        BallCubeBoxBlockEntity box = (BallCubeBoxBlockEntity) helper.getBlockEntity(tubePos);
        check(RetailBridge.isStorage(box) && RetailBridge.storageOwner(box) == null,
                "box is no storage");
        // Balls go straight into slots 4 and 20. Goods are listed in slot order, so index 1 is the
        // 73 ball.
        box.setItem(4, CollectibleItem.of(ball(BALL70)));
        box.setItem(20, CollectibleItem.of(ball(BALL73)));
        List<ItemStack> balls = RetailBridge.storageGoods(box);
        check(balls.size() == 2 && CollectibleItem.piece(balls.get(1)) == ball(BALL73),
                "box goods " + balls);
        ItemStack ballLike = balls.get(1).copy();
        // A count of 2 still takes one ball, from slot 20, and leaves slot 4 alone.
        ItemStack ball = RetailBridge.storageTake(box, ballLike, 2);
        check(ItemStack.isSameItemSameComponents(ball, ballLike)
                        && ball.getCount() == 1
                        && box.getItem(20).isEmpty() && !box.getItem(4).isEmpty(),
                "box took " + ball);
        check(RetailBridge.storageTake(box, ballLike, 1).isEmpty()
                        && RetailBridge.storageGoods(box).size() == 1, "the same ball twice");

        // A ball from storage goes into a cube block.
        helper.setBlock(rackPos, Blocks.AIR);
        helper.killAllEntities();
        helper.setBlock(rackPos, ModBlocks.BALL_CUBE.get());
        BallCubeBlockEntity cube = (BallCubeBlockEntity) helper.getBlockEntity(rackPos);
        check(cube.put(0, CollectibleItem.of(ball(BALL70))), "a cube block that stands");
        // The ball from the box goes into a cube block through fixturePut and joins the one
        // already there, unchanged.
        check(RetailBridge.fixturePut(cube, ball)
                        && RetailBridge.fixtureGoods(cube).size() == 2, "the cube block refused a ball from storage");
        check(RetailBridge.fixtureGoods(cube).stream()
                        .anyMatch(g -> ItemStack.isSameItemSameComponents(g, ballLike)), "ball changed on the way");

        // Sales furniture is no storage.
        check(!RetailBridge.isStorage(cube) && !RetailBridge.isStorage(rack)
                        && RetailBridge.storageGoods(cube).isEmpty()
                        && RetailBridge.storageTake(cube, ballLike, 1).isEmpty(),
                "sales furniture is storage");
        check(RetailBridge.fixtureGoods(cube).size() == 2, "storageTake emptied a cube block");

        // A Tycoon Retail that knows storage knows tube rack and box, not the cube block.
        if (ModList.get().isLoaded("tycoonretail")) {
            // storagesRegistered tells whether the loaded retail API took the storage
            // registration. The tube rack placed at (1, 2, 3) gives a second storage block to
            // check.
            if (RetailBridge.storagesRegistered()) {
                helper.setBlock(new BlockPos(1, 2, 3), ModBlocks.BAT_TUBE_RACK.get());
                check(RetailBridge.retailKnowsStorage(box)
                                && RetailBridge.retailKnowsStorage(
                                helper.getBlockEntity(new BlockPos(1, 2, 3))),
                        "Tycoon Retail does not know tube rack / box as storage");
                check(!RetailBridge.retailKnowsStorage(cube), "Tycoon Retail takes the cube block for storage");
            } else {
                TycoonCollectibles.LOGGER.info(
                        "Tycoon Retail here is older than RetailAPI.Storage - registration skipped, not checked");
            }
        }
        helper.succeed();
    }

    /**
     * Storage belongs to its owner, as sales furniture does: tube rack and ball cube box.
     */
    @GameTest(template = TEMPLATE)
    public static void storageBelongsToItsOwner(GameTestHelper helper) {
        // Repeats the furniture ownership rules for the two storage blocks, the tube rack and the
        // ball cube box.
        ServerLevel level = helper.getLevel();
        RegistryAccess registries = level.registryAccess();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        InteractionHand main = InteractionHand.MAIN_HAND;

        // A tube rack without owner: anyone stores and breaks, storing does not claim it.
        BlockPos tubePos = new BlockPos(1, 2, 1);
        BlockPos tubeAbs = helper.absolutePos(tubePos);
        helper.setBlock(tubePos, ModBlocks.BAT_TUBE_RACK.get());
        BlockState tubeState = level.getBlockState(tubeAbs);
        BatTubeRackBlockEntity tubes = (BatTubeRackBlockEntity) helper.getBlockEntity(tubePos);
        check(tubes.owner() == null && !tubes.saveWithFullMetadata(registries).contains("Owner"),
                "a rack set by nobody has an owner");
        // The stranger sneaks while using a bat on the tube rack, and so does the owner later;
        // every store attempt in this test is made that way.
        stranger.setShiftKeyDown(true);
        stranger.setItemInHand(main, CollectibleItem.of(bat()));
        tubeState.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(tubeAbs, 0.5, 0.5, 0.5));
        check(!tubes.getItem(0).isEmpty() && stranger.getMainHandItem().isEmpty(),
                "nobody's rack refused a bat");
        // Storing into an unowned tube rack does not claim it, unlike the first bat on an empty
        // wall rack or the first ball in an empty case.
        check(tubes.owner() == null && !breakRefused(helper, tubeAbs, stranger),
                "nobody's rack is protected");
        // It loads as before, stock included.
        CompoundTag oldTag = tubes.saveWithFullMetadata(registries);
        BatTubeRackBlockEntity oldLoaded = (BatTubeRackBlockEntity) BlockEntity.loadStatic(
                tubeAbs, tubeState, oldTag, registries);
        check(oldLoaded != null && oldLoaded.owner() == null
                && !oldLoaded.getItem(0).isEmpty(), "old rack does not load as before");

        // The owner's setPlacedBy sets the owner on a rack that already holds stock, and
        // storageOwner reports the same UUID.
        tubeState.getBlock().setPlacedBy(level, tubeAbs, tubeState, owner,
                new ItemStack(ModItems.BAT_TUBE_RACK.get()));
        check(owner.getUUID().equals(tubes.owner()) && owner.getUUID().equals(RetailBridge.storageOwner(tubes)),
                "owner not set on placing");
        CompoundTag tag = tubes.saveWithFullMetadata(registries);
        BatTubeRackBlockEntity loaded = (BatTubeRackBlockEntity) BlockEntity.loadStatic(
                tubeAbs, tubeState, tag, registries);
        check(tag.hasUUID("Owner") && loaded != null && owner.getUUID().equals(loaded.owner())
                && !loaded.getItem(0).isEmpty(), "owner lost on saving");
        // The stranger's 1929 bat is refused: tube 1 stays empty and the stack stays in hand.
        stranger.setItemInHand(main, CollectibleItem.of(Pieces.get().piece(BAT29)));
        tubeState.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(tubeAbs, 0.5, 0.5, 0.5));
        check(tubes.getItem(1).isEmpty() && stranger.getMainHandItem().getCount() == 1,
                "a stranger stored a bat in somebody's rack");
        check(breakRefused(helper, tubeAbs, stranger) && !breakRefused(helper, tubeAbs, owner),
                "break protection of the tube rack");
        owner.setShiftKeyDown(true);
        owner.setItemInHand(main, CollectibleItem.of(Pieces.get().piece(BAT29)));
        tubeState.useItemOn(owner.getMainHandItem(), level, owner, main, hit(tubeAbs, 0.5, 0.5, 0.5));
        check(!tubes.getItem(1).isEmpty() && owner.getMainHandItem().isEmpty(),
                "the owner could not store his bat");
        // Both stored bats show up as storage goods.
        check(RetailBridge.storageGoods(tubes).size() == 2,
                "the stock room does not see the owner's bats");

        // The ball cube box belongs to whoever set it down, and only to them.
        BlockPos boxPos = new BlockPos(3, 2, 1);
        BlockPos boxAbs = helper.absolutePos(boxPos);
        helper.setBlock(boxPos, ModBlocks.BALL_CUBE_BOX.get());
        BlockState boxState = level.getBlockState(boxAbs);
        BallCubeBoxBlockEntity box = (BallCubeBoxBlockEntity) helper.getBlockEntity(boxPos);
        // The box is filled with setItem; it stays unowned until setPlacedBy is called.
        box.setItem(0, CollectibleItem.of(ball(BALL70)));
        check(box.owner() == null && !breakRefused(helper, boxAbs, stranger),
                "nobody's box is protected");
        CompoundTag oldBox = box.saveWithFullMetadata(registries);
        BallCubeBoxBlockEntity oldBoxLoaded = (BallCubeBoxBlockEntity) BlockEntity.loadStatic(
                boxAbs, boxState, oldBox, registries);
        check(!oldBox.contains("Owner") && oldBoxLoaded != null && oldBoxLoaded.owner() == null
                && !oldBoxLoaded.getItem(0).isEmpty(), "old box does not load as before");

        // After the owner's setPlacedBy, the saved and reloaded box carries the owner and keeps
        // its ball.
        boxState.getBlock().setPlacedBy(level, boxAbs, boxState, owner,
                new ItemStack(ModItems.BALL_CUBE_BOX.get()));
        CompoundTag boxTag = box.saveWithFullMetadata(registries);
        BallCubeBoxBlockEntity boxLoaded = (BallCubeBoxBlockEntity) BlockEntity.loadStatic(
                boxAbs, boxState, boxTag, registries);
        check(owner.getUUID().equals(box.owner()) && owner.getUUID().equals(RetailBridge.storageOwner(box))
                && boxLoaded != null && owner.getUUID().equals(boxLoaded.owner())
                && !boxLoaded.getItem(0).isEmpty(), "box owner");
        check(breakRefused(helper, boxAbs, stranger) && !breakRefused(helper, boxAbs, owner),
                "break protection of the box");

        // Only the owner opens the box.
        check(!Ownership.allowed(box.owner(), stranger) && Ownership.allowed(box.owner(), owner),
                "who opens the box");
        helper.succeed();
    }

    // --- Basketballs as pieces -----------------------------------------------------------

    static Pieces.Piece hoop(String id) {
        // Like ball(), but the piece must carry basketball data.
        Pieces.Piece p = Pieces.get().piece(id);
        check(p != null && p.basketball() != null, "basketball " + id + " missing from pieces.json");
        return p;
    }

    /**
     * The basketballs carry measures, panels and cover, and the measures fit together.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballDataIsMeasured(GameTestHelper helper) {
        JsonObject en = lang("en_us");
        JsonObject de = lang("de_de");

        int n = 0;
        // Pieces of other types are checked too: none may carry basketball data.
        for (Pieces.Piece p : Pieces.get().all()) {
            if (!"basketball".equals(p.type())) {
                check(p.basketball() == null, p.id() + ": basketball data on a " + p.type());
                continue;
            }
            n++;
            Pieces.Basketball b = p.basketball();
            // A basketball carries only basketball data: neither baseball data nor a bat shape.
            check(b != null && p.ball() == null && p.shape() == null, p.id() + ": basketball data");

            // Size by era: wider limits before 1950.
            int year = p.event().getYear();
            double lo = year < 1950 ? 28.5 : 29.0;
            double hi = year < 1950 ? 32.5 : 30.25;
            check(b.circumferenceIn() >= lo && b.circumferenceIn() <= hi,
                    p.id() + ": circumference " + b.circumferenceIn());
            check(b.weightOz() >= 18 && b.weightOz() <= 23, p.id() + ": weight " + b.weightOz());
            // The diameter in the data is the circumference over pi, like the baseball.
            check(Math.abs(b.diameter() - b.circumferenceIn() * 0.0254 / Math.PI) < 1e-5,
                    p.id() + ": diameter");
            check(b.diameter() > 0.220 && b.diameter() < 0.270, p.id() + ": diameter " + b.diameter());

            // Four or eight panels; lacing only up to 1940.
            check(b.panels() == 4 || b.panels() == 8, p.id() + ": panels " + b.panels());
            check(!b.laced() || year <= 1940, p.id() + ": laced in " + year);
            check("leather".equals(b.cover()) && p.material().equals(b.cover()), p.id() + ": cover " + b.cover());
            check("basketball".equals(p.sport()), p.id() + ": sport " + p.sport());
            check(b.wear() >= 0 && b.wear() <= 1, p.id() + ": wear");

            // The ball must fit inside the case.
            check(b.radius() < 0.16, p.id() + ": does not fit the case");
            // A radius under 0.16 blocks fits the case, and centreHeight plus the radius below
            // 0.92 keeps the top of the ball inside it. The 2009 ball's radius is about 0.119.
            check(CaseLayout.centreHeight(b.radius()) + b.radius() < 0.92,
                    p.id() + ": pokes through the top of the case");

            // The item is a basketball, not a baseball, and it has no case state.
            ItemStack s = CollectibleItem.of(p);
            check(s.getItem() == ModItems.forType("basketball") && CollectibleItem.isBasketball(s),
                    p.id() + ": base item");
            // A basketball counts as cased but has no CASED component, so isCasedBall, which
            // concerns baseballs, is false.
            check(!CollectibleItem.isCasedBall(s) && CollectibleItem.isCased(s)
                            && !s.has(ModComponents.CASED.get()),
                    p.id() + ": a basketball has no case state");
            check(key(s.getHoverName()).equals(p.key()), p.id() + ": name key");

            // History and provenance in both languages.
            check(p.historyParagraphs() >= 3 && p.historyParagraphs() <= 10,
                    p.id() + ": paragraphs " + p.historyParagraphs());
            for (int i = 0; i < p.historyParagraphs(); i++) {
                check(en.has(p.key() + ".history." + i) && de.has(p.key() + ".history." + i),
                        p.id() + ": history " + i);
            }
            for (int i = 0; i < p.provenance().size(); i++) {
                check(en.has(p.key() + ".prov." + i) && de.has(p.key() + ".prov." + i),
                        p.id() + ": provenance text " + i);
            }
            check(en.has(p.key() + ".specs") && de.has(p.key() + ".story"), p.id() + ": texts");

            // A value today, no case discount, nothing before its event.
            int d = day("2026-10-03");
            // A value exists today, and passing false for the case state changes nothing.
            check(Valuation.cents(p, d) > 0 && Valuation.cents(p, d, false) == Valuation.cents(p, d),
                    p.id() + ": value / case discount");
            // born() is the piece's first day as an epoch day, and the day before it must give 0.
            check(Valuation.cents(p, p.born() - 1) == 0, p.id() + ": exists before its event");

            // The tooltip has the basketball hint and nothing about a case.
            List<Component> lines = PieceText.lines(p, LocalDate.of(2026, 10, 3), false);
            check(hasKey(lines, "tycooncollectibles.basketball.hint")
                            && !hasKey(lines, "tycooncollectibles.tip.case")
                            && !hasKey(lines, "tycooncollectibles.tip.uncased")
                            && !hasKey(lines, "tycooncollectibles.ball.hint"),
                    p.id() + ": tooltip");

            // The dossier carries every history paragraph.
            check(PieceText.dossier(p, LocalDate.of(2026, 10, 3)).stream()
                            .filter(c -> key(c).startsWith(p.key() + ".history."))
                            .count() == p.historyParagraphs(),
                    p.id() + ": dossier");
        }
        check(n >= 2, "two sample basketballs, got " + n);

        // Names of the item, the case, the crate and the crate's container.
        check(en.has("item.tycooncollectibles.basketball")
                        && en.has("block.tycooncollectibles.basketball_case")
                        && en.has("block.tycooncollectibles.basketball_crate")
                        && en.has("container.tycooncollectibles.basketball_crate"),
                "names");

        // 1962: four panels, authenticity attributed.
        Pieces.Piece hoop62 = hoop(HOOP62);
        check(hoop62.event().equals(LocalDate.of(1962, 3, 2))
                        && hoop62.basketball().panels() == 4
                        && "attributed".equals(hoop62.authenticity()),
                "1962 ball");
        // A documented price in April 2000 and the hammer price of October 2000.
        check(Valuation.cents(hoop62, day("2000-04-01")) == 55_184_400L
                        && !Valuation.estimated(hoop62, day("2000-04-01")),
                "price of April 2000");
        check(Valuation.cents(hoop62, day("2000-10-01")) == 6_779_100L
                        && !Valuation.estimated(hoop62, day("2000-10-01")),
                "hammer price of October 2000");
        // The record is the October 2000 sale, none before it.
        Pieces.Point rec = Valuation.record(hoop62, day("2026-10-03"));
        check(rec != null && rec.usd() == 67_791, "the cancelled sale counts as a record: " + rec);
        check(Valuation.record(hoop62, day("2000-06-01")) == null, "a record before the sale that held");
        // In 1970 the ball is worth under $200.
        check(Valuation.dollars(hoop62, day("1970-01-01")) < 200, "a playground ball was worth nothing much");
        // Disputed stations are marked undocumented.
        check(hoop62.provenance().stream().anyMatch(st -> !st.documented()), "the disputed stations are marked");

        // 2009: eight panels, no lacing, 29.5 in, 22 oz.
        Pieces.Piece hoop09 = hoop(HOOP09);
        check(hoop09.event().equals(LocalDate.of(2009, 2, 2))
                        && hoop09.basketball().panels() == 8 && !hoop09.basketball().laced(),
                "2009 ball");
        check(Math.abs(hoop09.basketball().circumferenceIn() - 29.5) < 1e-9
                        && Math.abs(hoop09.basketball().weightOz() - 22.0) < 1e-9,
                "2009 measures");
        // 6_663_200 cents is $66,632, a documented point; 2015 lies before it on the curve and is
        // estimated.
        check(Valuation.cents(hoop09, day("2023-12-01")) == 6_663_200L
                        && !Valuation.estimated(hoop09, day("2023-12-01")),
                "hammer price 2023");
        check(Valuation.estimated(hoop09, day("2015-01-01")), "2015 is an estimate");
        helper.succeed();
    }

    /**
     * The basketball component survives saving, like the rest.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballComponentSurvivesSave(GameTestHelper helper) {
        // Both basketballs must come back from the codec with the same id, the same piece instance
        // and all components equal.
        RegistryOps<Tag> ops = helper.getLevel().registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (String id : new String[]{HOOP62, HOOP09}) {
            ItemStack s = CollectibleItem.of(hoop(id));
            ItemStack back = ItemStack.CODEC.parse(ops, ItemStack.CODEC.encodeStart(ops, s).getOrThrow())
                    .getOrThrow();
            PieceRef ref = back.get(ModComponents.PIECE.get());
            check(ref != null && id.equals(ref.id()) && CollectibleItem.piece(back) == hoop(id),
                    "after save: " + ref);
            check(CollectibleItem.isBasketball(back) && ItemStack.isSameItemSameComponents(s, back),
                    "stack changed on saving");
        }
        helper.succeed();
    }

    /**
     * The basketball case shows one basketball and nothing else.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballCaseTakesOnlyBasketballs(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        // No register state left over from earlier tests.
        Issued issued = Issued.of(helper.getLevel().getServer());
        issued.forget(HOOP62);
        issued.forget(HOOP09);

        BlockPos pos = new BlockPos(1, 2, 1);
        helper.setBlock(pos, ModBlocks.BASKETBALL_CASE.get());
        BasketballCaseBlockEntity display = (BasketballCaseBlockEntity) helper.getBlockEntity(pos);
        ItemStack one = CollectibleItem.of(hoop(HOOP62));
        ItemStack two = CollectibleItem.of(hoop(HOOP09));

        // The case is a fixture of kind basketball_case with a single place; set without a placer,
        // it is unowned and empty.
        check("basketball_case".equals(RetailBridge.fixtureKind(display))
                        && RetailBridge.fixturePlaces(display) == 1,
                "kind/places");
        check(RetailBridge.fixtureOwner(display) == null && RetailBridge.fixtureGoods(display).isEmpty(),
                "an empty case of nobody's");

        // Nothing but a basketball goes in, directly or through the store layer.
        check(!display.put(CollectibleItem.of(bat()))
                        && !display.put(CollectibleItem.of(ball(BALL70)))
                        && !display.put(new ItemStack(Items.STICK))
                        && !display.put(ItemStack.EMPTY),
                "the case took something else");
        check(!RetailBridge.fixturePut(display, CollectibleItem.of(ball(BALL70)))
                        && display.isEmpty(),
                "a baseball through the store layer");

        // One ball, not two.
        check(display.put(one) && !display.isEmpty()
                        && CollectibleItem.piece(display.get()) == hoop(HOOP62), "setting the ball in");
        // In a full case, a second basketball is refused both directly and through fixturePut.
        check(!display.put(two) && !RetailBridge.fixturePut(display, two), "a second ball in a full case");

        // The ball survives saving; no Owner is saved.
        CompoundTag tag = display.saveWithFullMetadata(registries);
        BasketballCaseBlockEntity loaded = (BasketballCaseBlockEntity) BlockEntity.loadStatic(
                helper.absolutePos(pos), display.getBlockState(), tag, registries);
        // Placed without a player, the case saves no Owner.
        check(loaded != null && sameStack(loaded.get(), one) && !tag.contains("Owner"),
                "the case lost the ball on saving");

        // The store layer hands out copies and takes only the exact stack, not a fresh
        // CollectibleItem.of without serial.
        List<ItemStack> goods = RetailBridge.fixtureGoods(display);
        check(goods.size() == 1 && goods.get(0) != display.get()
                        && CollectibleItem.piece(goods.get(0)) == hoop(HOOP62), "goods " + goods);
        ItemStack like = goods.get(0).copy();
        // Only the exact copy from goods matches. The other basketball and a fresh stack of the
        // same piece are both refused, and the ball stays in the case.
        check(RetailBridge.fixtureTake(display, two).isEmpty()
                        && RetailBridge.fixtureTake(display,
                        CollectibleItem.of(hoop(HOOP62))).isEmpty()
                        && !display.isEmpty(),
                "took a ball for one that only looks alike");
        ItemStack out = RetailBridge.fixtureTake(display, like);
        check(ItemStack.isSameItemSameComponents(out, like)
                        && out.getCount() == 1 && display.isEmpty(), "took " + out);
        // Taken is gone.
        check(RetailBridge.fixtureTake(display, like).isEmpty()
                        && RetailBridge.fixtureGoods(display).isEmpty(), "the same ball twice");
        // The case stays when emptied.
        helper.assertBlockPresent(ModBlocks.BASKETBALL_CASE.get(), pos);

        check(RetailBridge.fixturePut(display, out)
                        && RetailBridge.fixtureGoods(display).size() == 1, "putting it back");
        check(ItemStack.isSameItemSameComponents(RetailBridge.fixtureGoods(display).get(0), like),
                "ball changed on the way");

        // Taking it out by hand.
        check(sameStack(display.take(), one) && display.take().isEmpty() && display.isEmpty(),
                "taking it out by hand");
        check(display.put(two), "the other ball");

        // A Tycoon Retail that knows fixtures knows the case; older versions are skipped.
        if (ModList.get().isLoaded("tycoonretail")) {
            if (RetailBridge.fixturesRegistered()) {
                check(RetailBridge.retailKnows(display), "Tycoon Retail does not know the basketball case");
            } else {
                TycoonCollectibles.LOGGER.info(
                        "Tycoon Retail here is older than RetailAPI.Fixture - basketball case not checked");
            }
        }

        // Breaking the case drops the ball.
        helper.setBlock(pos, Blocks.AIR);
        // Breaking the case with the 2009 ball inside drops exactly one basketball within two
        // blocks.
        helper.assertItemEntityCountIs(ModItems.forType("basketball"), pos, 2.0, 1);
        issued.forget(HOOP62);
        issued.forget(HOOP09);
        helper.succeed();
    }

    /**
     * The basketball case belongs to its owner, like the other furniture.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballCaseBelongsToItsOwner(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RegistryAccess registries = level.registryAccess();
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        InteractionHand main = InteractionHand.MAIN_HAND;
        // Same ownership rules, checked on the basketball case; the basketballs are cleared from
        // Issued first.
        Issued issued = Issued.of(level.getServer());
        issued.forget(HOOP62);
        issued.forget(HOOP09);

        BlockPos pos = new BlockPos(1, 2, 1);
        BlockPos abs = helper.absolutePos(pos);
        helper.setBlock(pos, ModBlocks.BASKETBALL_CASE.get());
        BlockState state = level.getBlockState(abs);
        BasketballCaseBlockEntity display = (BasketballCaseBlockEntity) helper.getBlockEntity(pos);
        // Whoever places the case owns it.
        state.getBlock().setPlacedBy(level, abs, state, owner, new ItemStack(ModItems.BASKETBALL_CASE.get()));
        check(owner.getUUID().equals(display.owner()) && owner.getUUID().equals(RetailBridge.fixtureOwner(display)),
                "owner not set on placing");
        CompoundTag tag = display.saveWithFullMetadata(registries);
        BasketballCaseBlockEntity loaded = (BasketballCaseBlockEntity) BlockEntity.loadStatic(
                abs, state, tag, registries);
        check(tag.hasUUID("Owner") && loaded != null && owner.getUUID().equals(loaded.owner()),
                "owner lost on saving");

        // A stranger cannot set a ball in.
        stranger.setItemInHand(main, CollectibleItem.of(hoop(HOOP62)));
        // Hits at 0.7 of the block's height are used for the case throughout this test.
        state.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(abs, 0.5, 0.7, 0.5));
        check(display.isEmpty() && stranger.getMainHandItem().getCount() == 1,
                "a stranger set a ball into somebody's case");
        stranger.setItemInHand(main, ItemStack.EMPTY);

        // The owner's ball goes in, a bat does not.
        owner.setItemInHand(main, CollectibleItem.of(hoop(HOOP62)));
        state.useItemOn(owner.getMainHandItem(), level, owner, main, hit(abs, 0.5, 0.7, 0.5));
        check(!display.isEmpty() && owner.getMainHandItem().isEmpty(), "the owner could not set his ball in");
        // A bat in the owner's hand is refused and stays whole, and the ball already inside
        // remains.
        owner.setItemInHand(main, CollectibleItem.of(bat()));
        state.useItemOn(owner.getMainHandItem(), level, owner, main, hit(abs, 0.5, 0.7, 0.5));
        check(CollectibleItem.piece(display.get()) == hoop(HOOP62)
                        && owner.getMainHandItem().getCount() == 1, "a bat went into the case");
        owner.setItemInHand(main, ItemStack.EMPTY);

        // A stranger cannot take the ball out or break the case.
        state.useWithoutItem(level, stranger, hit(abs, 0.5, 0.7, 0.5));
        check(!display.isEmpty() && stranger.getMainHandItem().isEmpty(), "a stranger took the ball out");
        check(breakRefused(helper, abs, stranger) && !breakRefused(helper, abs, owner),
                "break protection of the case");

        // The store layer sees the ball; the owner takes it out, the case stays.
        check(RetailBridge.fixtureGoods(display).size() == 1, "the store does not see the owner's ball");
        // The owner's empty-hand use takes the ball out, and the case block stays.
        state.useWithoutItem(level, owner, hit(abs, 0.5, 0.7, 0.5));
        check(display.isEmpty() && CollectibleItem.piece(owner.getMainHandItem()) == hoop(HOOP62),
                "the owner could not take his ball out");
        owner.setItemInHand(main, ItemStack.EMPTY);
        helper.assertBlockPresent(ModBlocks.BASKETBALL_CASE.get(), pos);

        // A case without owner is open; the first ball set into it claims it.
        BlockPos freePos = new BlockPos(3, 2, 1);
        BlockPos freeAbs = helper.absolutePos(freePos);
        helper.setBlock(freePos, ModBlocks.BASKETBALL_CASE.get());
        BasketballCaseBlockEntity free = (BasketballCaseBlockEntity) helper.getBlockEntity(freePos);
        BlockState freeState = level.getBlockState(freeAbs);
        check(free.owner() == null && !breakRefused(helper, freeAbs, stranger),
                "nobody's case is protected");
        stranger.setItemInHand(main, CollectibleItem.of(hoop(HOOP09)));
        freeState.useItemOn(stranger.getMainHandItem(), level, stranger, main, hit(freeAbs, 0.5, 0.7, 0.5));
        check(!free.isEmpty() && stranger.getMainHandItem().isEmpty()
                        && stranger.getUUID().equals(free.owner()), "the first ball does not claim an empty case of nobody's");
        check(breakRefused(helper, freeAbs, owner) && !breakRefused(helper, freeAbs, stranger),
                "the claimed case is not protected");

        issued.forget(HOOP62);
        issued.forget(HOOP09);
        helper.succeed();
    }

    /**
     * The basketball crate stores only basketballs, 27 of them, like the ball cube box.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballCrateStoresOnlyBasketballs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RegistryAccess registries = level.registryAccess();
        Issued issued = Issued.of(level.getServer());
        issued.forget(HOOP62);
        issued.forget(HOOP09);

        BlockPos pos = new BlockPos(1, 2, 1);
        BlockPos abs = helper.absolutePos(pos);
        helper.setBlock(pos, ModBlocks.BASKETBALL_CRATE.get());
        BasketballCrateBlockEntity crate = (BasketballCrateBlockEntity) helper.getBlockEntity(pos);

        // 27 slots, one ball each.
        check(crate.getContainerSize() == 27 && crate.getMaxStackSize() == 1, "27 slots, one ball each");
        ItemStack one = CollectibleItem.of(hoop(HOOP62));
        ItemStack two = CollectibleItem.of(hoop(HOOP09));
        // Only basketballs, also through the item capability.
        ItemStack baseball = CollectibleItem.of(ball(BALL70));
        InvWrapper handler = new InvWrapper(crate);
        // The baseball comes back as the same instance; for the bat only the count is compared.
        // Slot 0 stays empty after both attempts.
        check(handler.insertItem(0, baseball, false) == baseball
                        && handler.insertItem(0, CollectibleItem.of(bat()), false).getCount() == 1
                        && crate.getItem(0).isEmpty(), "the crate took a baseball or a bat");
        check(handler.insertItem(5, one, false).isEmpty()
                        && handler.insertItem(20, two, false).isEmpty(), "the crate refused a basketball");
        check(CollectibleItem.piece(crate.getItem(5)) == hoop(HOOP62)
                && CollectibleItem.piece(crate.getItem(20)) == hoop(HOOP09), "slots");
        // Two balls in 27 slots give a comparator signal above zero.
        check(AbstractContainerMenu.getRedstoneSignalFromContainer(crate) > 0, "comparator");

        // Survives saving; placed by nobody, it has no owner.
        CompoundTag tag = crate.saveWithFullMetadata(registries);
        BasketballCrateBlockEntity loaded = (BasketballCrateBlockEntity) BlockEntity.loadStatic(
                abs, crate.getBlockState(), tag, registries);
        check(loaded != null && ItemStack.isSameItemSameComponents(loaded.getItem(5), crate.getItem(5))
                        && !tag.contains("Owner") && loaded.owner() == null, "the crate lost a ball on saving");

        // The crate's menu takes only basketballs, the ball cube box's menu only cased baseballs.
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        Player stranger = helper.makeMockPlayer(GameType.SURVIVAL);
        // BallBoxMenu.basketballs builds the crate's menu, whose slots take basketballs only. The
        // plain constructor on a 27-slot SimpleContainer gives the ball box menu, whose slots take
        // cased baseballs but not basketballs.
        BallBoxMenu menu = BallBoxMenu.basketballs(1, owner.getInventory(), crate);
        check(menu.getType() == ModMenus.BASKETBALL_CRATE.get(), "menu type");
        check(menu.slots.get(0).mayPlace(one) && !menu.slots.get(0).mayPlace(baseball)
                        && !menu.slots.get(0).mayPlace(CollectibleItem.of(bat())), "what the crate's menu takes");
        BallBoxMenu cubes = new BallBoxMenu(2, owner.getInventory(), new SimpleContainer(27));
        check(cubes.getType() == ModMenus.BALL_BOX.get()
                        && cubes.slots.get(0).mayPlace(baseball) && !cubes.slots.get(0).mayPlace(one),
                "the ball cube box's menu changed");

        // Unowned it is unprotected; placed by the owner, it is his.
        check(!breakRefused(helper, abs, stranger), "nobody's crate is protected");
        BlockState state = level.getBlockState(abs);
        state.getBlock().setPlacedBy(level, abs, state, owner, new ItemStack(ModItems.BASKETBALL_CRATE.get()));
        CompoundTag owned = crate.saveWithFullMetadata(registries);
        BasketballCrateBlockEntity ownedLoaded = (BasketballCrateBlockEntity) BlockEntity.loadStatic(
                abs, state, owned, registries);
        check(owner.getUUID().equals(crate.owner()) && owner.getUUID().equals(RetailBridge.storageOwner(crate))
                        && owned.hasUUID("Owner") && ownedLoaded != null
                        && owner.getUUID().equals(ownedLoaded.owner()) && !ownedLoaded.getItem(20).isEmpty(), "crate owner");
        check(breakRefused(helper, abs, stranger) && !breakRefused(helper, abs, owner),
                "break protection of the crate");
        check(!Ownership.allowed(crate.owner(), stranger) && Ownership.allowed(crate.owner(), owner),
                "who opens the crate");

        // Storage, not a sales place; it hands out only the exact stack.
        check(RetailBridge.isStorage(crate) && RetailBridge.fixtureKind(crate) == null,
                "the crate is storage, not a sales place");
        // Goods are copies in slot order: the 1962 ball from slot 5, then the 2009 ball from slot
        // 20.
        List<ItemStack> stored = RetailBridge.storageGoods(crate);
        check(stored.size() == 2 && stored.get(0) != crate.getItem(5), "stored " + stored);
        ItemStack like = stored.get(1).copy();
        check(RetailBridge.storageTake(crate, CollectibleItem.of(hoop(HOOP09)), 1).isEmpty()
                        && RetailBridge.storageGoods(crate).size() == 2, "took a ball that only looks alike");
        // A count of 3 still takes a single ball, from slot 20; a fresh stack of the same piece
        // was refused just before.
        ItemStack out = RetailBridge.storageTake(crate, like, 3);
        check(ItemStack.isSameItemSameComponents(out, like) && out.getCount() == 1
                        && crate.getItem(20).isEmpty() && !crate.getItem(5).isEmpty(), "took " + out);
        check(RetailBridge.storageTake(crate, like, 1).isEmpty()
                        && RetailBridge.storageGoods(crate).size() == 1, "the same ball twice");

        // A ball from the crate goes into a basketball case.
        BlockPos casePos = new BlockPos(3, 2, 1);
        helper.setBlock(casePos, ModBlocks.BASKETBALL_CASE.get());
        BlockEntity display = helper.getBlockEntity(casePos);
        // The basketball case is not storage, but it takes the crate's ball as a fixture,
        // unchanged.
        check(!RetailBridge.isStorage(display) && RetailBridge.storageGoods(display).isEmpty(),
                "the case is storage");
        check(RetailBridge.fixturePut(display, out)
                        && RetailBridge.fixtureGoods(display).size() == 1
                        && ItemStack.isSameItemSameComponents(RetailBridge.fixtureGoods(display).get(0), like),
                "the case refused a ball from storage");

        // A Tycoon Retail that knows storage knows the crate, not the case.
        if (ModList.get().isLoaded("tycoonretail")) {
            if (RetailBridge.storagesRegistered()) {
                check(RetailBridge.retailKnowsStorage(crate) && !RetailBridge.retailKnowsStorage(display),
                        "Tycoon Retail and the crate");
            } else {
                TycoonCollectibles.LOGGER.info(
                        "Tycoon Retail here is older than RetailAPI.Storage - basketball crate not checked");
            }
        }

        // Removes the case, clears the dropped items, and then clears the register.
        helper.setBlock(casePos, Blocks.AIR);
        helper.killAllEntities();
        issued.forget(HOOP62);
        issued.forget(HOOP09);
        helper.succeed();
    }

    /**
     * Basketballs come up at auction and sell in stores like the other pieces.
     */
    @GameTest(template = TEMPLATE)
    public static void basketballsAreAuctionAndStoreGoods(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        issued.forget(HOOP62);
        issued.forget(HOOP09);
        LocalDate today = LocalDate.of(2026, 10, 3);
        int d = (int) today.toEpochDay();

        // Both are on offer today; in 1990 only the 1962 ball.
        Pieces.Piece hoop62 = hoop(HOOP62);
        Pieces.Piece hoop09 = hoop(HOOP09);
        // Lots.available lists pieces that exist on the day and are not held. In 1990 the 2009
        // ball is missing because its event is later.
        List<Pieces.Piece> pool = Lots.available(today);
        check(pool.contains(hoop62) && pool.contains(hoop09), "basketballs not on offer today");
        check(Lots.available(LocalDate.of(1990, 1, 1)).contains(hoop62)
                        && !Lots.available(LocalDate.of(1990, 1, 1)).contains(hoop09), "offer of 1990");

        // The 1962 ball gets a lot at its value today.
        boolean found = false;
        // Lots.lots is given a seeded RandomSource and the size of the whole book. Each lot pairs
        // an item with an estimate in cents, and the 1962 ball's lot must carry today's value on a
        // basketball item.
        for (Lots.Lot lot : Lots.lots(today, RandomSource.create(7), Pieces.get().all().size())) {
            if (CollectibleItem.piece(lot.item()) == hoop62) {
                found = true;
                check(lot.estimate() == Valuation.cents(hoop62, d)
                        && CollectibleItem.isBasketball(lot.item()), "lot of the 1962 ball");
            }
        }
        check(found, "no lot for the 1962 ball");
        // When the auction side is present, its estimates must include both basketball values.
        if (AuctionBridge.available()) {
            check(AuctionBridge.registered(), "source not registered");
            List<Long> estimates = AuctionBridge.estimates(today, Pieces.get().all().size() + 4);
            check(estimates.contains(Valuation.cents(hoop62, d))
                    && estimates.contains(Valuation.cents(hoop09, d)), "auction house lacks the basketballs: " + estimates);
        }

        // A held piece is not offered.
        issued.mark(HOOP62);
        check(!Lots.available(today).contains(hoop62), "a held basketball is offered again");
        issued.forget(HOOP62);

        // Store key, price and replica.
        ItemStack stack = CollectibleItem.of(hoop09);
        check(HOOP09.equals(RetailBridge.key(stack)), "key " + RetailBridge.key(stack));
        // 2009-02-01 is the day before the event, so there is no price.
        check(RetailBridge.price(HOOP09, d) == Valuation.cents(hoop09, d)
                && RetailBridge.price(HOOP09, day("2009-02-01")) == -1L, "price");
        ItemStack replica = stack.copy();
        // A replica has no store key and is worth 100 cents.
        replica.set(ModComponents.REPLICA.get(), Boolean.TRUE);
        check(RetailBridge.key(replica) == null
                        && CollectibleItem.cents(replica, hoop09, d) == 100L, "replica");

        // Tycoon Retail knows the basketball and asks its price on the game's day.
        if (ModList.get().isLoaded("tycoonretail")) {
            RetailAPI.Goods goods = RetailAPI.goods(stack);
            check(goods != null && goods.provider().equals(RetailBridge.MEMORABILIA)
                            && HOOP09.equals(goods.key()), "Tycoon Retail does not know the basketball: " + goods);
            // The retail API prices on the game's calendar day, not the fixed test date, so the
            // expected price is recomputed from CalendarAPI.today. If the piece has no price on
            // that day, the retail price must be zero or less.
            long expected = RetailBridge.price(HOOP09, (int) CalendarAPI.today(helper.getLevel()).toEpochDay());
            long asked = RetailAPI.price(helper.getLevel(), goods);
            check(expected > 0 ? asked == expected : asked <= 0,
                    "Tycoon Retail's price " + asked + ", expected " + expected);
        }

        // Once sold, the register releases it and it can come up again.
        ItemStack real = CollectibleItem.of(hoop09);
        check(Authenticity.check(real, server, null, null, 0) == Authenticity.Result.LEGITIMIZED
                && issued.has(HOOP09), "issued");
        // After a store sale Issued forgets the piece and Lots offers it again.
        RetailBridge.sold(server, real);
        check(!issued.has(HOOP09) && Lots.available(today).contains(hoop09),
                "a sold basketball cannot come back");

        helper.succeed();
    }

    // --- Store sellers -------------------------------------------------------------------

    /**
     * Store sellers draw from the same stock as the auction, one piece to one seller at a time.
     */
    @GameTest(template = TEMPLATE)
    public static void piecesComeWithStoreSellers(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        // Every piece is cleared from Issued, and SellerBridge.clear drops what sellers held from
        // earlier tests. The random source is seeded so the picks repeat, and the two sellers get
        // random UUIDs.
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        SellerBridge.clear();
        LocalDate today = LocalDate.of(2026, 10, 3);
        int d = (int) today.toEpochDay();
        RandomSource rnd = RandomSource.create(5);
        UUID sellerA = UUID.randomUUID();
        UUID sellerB = UUID.randomUUID();
        Set<String> none = Set.of();

        // Ranges by sport.
        List<Pieces.Piece> baseball = SellerBridge.range("baseball", today, 1.0);
        List<Pieces.Piece> hoops = SellerBridge.range("basketball", today, 1.0);
        check(baseball.size() >= 4 && baseball.stream().allMatch(p -> p.sport().equals("baseball")),
                "baseball range " + baseball.size());
        check(hoops.contains(hoop(HOOP62)) && hoops.contains(hoop(HOOP09))
                        && hoops.stream().noneMatch(baseball::contains),
                "basketball range");
        // Cheapest first, and a low range level reaches only the cheapest.
        for (int i = 1; i < baseball.size(); i++) {
            check(Valuation.cents(baseball.get(i - 1), d) <= Valuation.cents(baseball.get(i), d),
                    "range not cheapest first");
        }
        Pieces.Piece cheapest = baseball.get(0);
        Pieces.Piece top = baseball.get(baseball.size() - 1);
        check(SellerBridge.range("baseball", today, 1e-6).equals(List.of(cheapest)),
                "low level = only the cheapest");
        check(!SellerBridge.range("baseball", today, 0.5).contains(top),
                "half level reaches the top piece");
        // Empty ranges: level 0, other sports, before the events.
        check(SellerBridge.range("baseball", today, 0).isEmpty()
                        && SellerBridge.range("curling", today, 1).isEmpty()
                        && SellerBridge.range("baseball", LocalDate.of(1900, 1, 1), 1).isEmpty(),
                "empty ranges");

        // The budget and pieces at the auction limit the offer.
        long price = Valuation.cents(cheapest, d);
        // offer fails when the budget is one cent below the cheapest price, or when that piece's
        // id is in the excluded set passed last.
        check(SellerBridge.offer(server, "baseball", today, 1e-6, price - 1, rnd, sellerA, none) == null,
                "over the store's budget");
        check(SellerBridge.offer(server, "baseball", today, 1e-6, price, rnd, sellerA, Set.of(cheapest.id())) == null,
                "piece at the auction offered");

        // With exactly the price as budget, the cheapest piece is offered at its full value, and
        // key and value read back the same from the offered item.
        SellerBridge.Offer offer = SellerBridge.offer(server, "baseball", today, 1e-6, price, rnd, sellerA, none);
        check(offer != null && CollectibleItem.piece(offer.item()) == cheapest
                        && offer.value() == price, "offer " + offer);
        check(cheapest.id().equals(SellerBridge.key(offer.item()))
                        && SellerBridge.value(today, offer.item()) == price, "key/value");
        // A piece held by one seller is offered by no other, nor at auction.
        check(SellerBridge.offer(server, "baseball", today, 1e-6,
                Long.MAX_VALUE, rnd, sellerB, none) == null, "a second seller brings the same piece");
        check(!Lots.available(today).contains(cheapest), "the auction lists a piece a seller has");

        // Another seller cannot sell it.
        check(SellerBridge.sold(server, sellerB, offer.item(), null).isEmpty(), "another seller sold it");
        // Released, the piece is free again.
        SellerBridge.released(sellerA);
        check(Lots.available(today).contains(cheapest), "released piece not free");
        SellerBridge.Offer again = SellerBridge.offer(server, "baseball", today, 1e-6,
                Long.MAX_VALUE, rnd, sellerB, none);
        check(again != null && CollectibleItem.piece(again.item()) == cheapest,
                "released piece not offered again");

        // Sold, it is the real piece with its registered serial.
        ItemStack bought = SellerBridge.sold(server, sellerB, again.item(), null);
        check(CollectibleItem.piece(bought) == cheapest && !Authenticity.isReplica(bought)
                        && bought.get(ModComponents.SERIAL.get()) != null
                        && bought.get(ModComponents.SERIAL.get()).equals(issued.serial(cheapest.id()))
                        && issued.has(cheapest.id()), "sold piece not the real one");
        // It sells once.
        check(SellerBridge.sold(server, sellerA, again.item(), null).isEmpty(), "sold twice");

        // An owned piece is not offered again.
        for (int i = 0; i < 40; i++) {
            UUID s = UUID.randomUUID();
            SellerBridge.Offer o = SellerBridge.offer(server, "baseball", today, 1.0, Long.MAX_VALUE, rnd, s, none);
            SellerBridge.released(s);
            check(o != null && CollectibleItem.piece(o.item()) != cheapest, "an owned piece comes with a seller");
        }
        SellerBridge.clear();

        // With TCG Packs, the source is registered and offers basketballs.
        if (SellerBridge.available()) {
            check(SellerBridge.registered(), "source not registered with TCG Packs");
            SellerAPI.Registered src = SellerAPI.source(SellerBridge.MEMORABILIA);
            SellerAPI.Offer o = src.source().offer(new SellerAPI.Request(
                    server, "basketball", today, 1.0, Long.MAX_VALUE, rnd, sellerA, none));
            check(o != null && CollectibleItem.piece(o.item()) != null
                            && "basketball".equals(CollectibleItem.piece(o.item()).sport()),
                    "TCG Packs gets no basketball: " + o);
            src.source().released(server, sellerA, o.item());
        }
        // Clears the register and the seller state again at the end.
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        SellerBridge.clear();
        helper.succeed();
    }

    // --- The phone ----------------------------------------------------------------------

    private static PhonePayloads.Entry filterEntry(
            int provider, String id, String title, String category, String group, String trait, long price) {
        // Builds a phone entry with the fields the filter and sort read (provider, id, title,
        // category, group, trait and price) and fixed neutral values for the rest.
        return new PhonePayloads.Entry(provider, id, ItemStack.EMPTY, Component.literal(title),
                Component.literal(""), Component.literal(category), price, 1, List.of(),
                Component.literal(group), Component.literal(trait));
    }

    /**
     * The phone filters by provider, group, trait, kind, price band and words, and sorts.
     */
    @GameTest(template = TEMPLATE)
    public static void phoneFiltersAndSorting(GameTestHelper helper) {
        // Four entries belong to provider 0 and one to provider 1. Their prices are 1,200, 300,
        // 90,000, 600 and 100 in that order.
        List<PhonePayloads.Entry> all = List.of(
                filterEntry(0, "1", "Pikachu", "Single", "Base Set", "Rare", 1_200),
                filterEntry(0, "2", "Bulbasaur", "Single", "Base Set", "Common", 300),
                filterEntry(0, "3", "Charizard", "Single", "Jungle", "Rare", 90_000),
                filterEntry(0, "4", "Booster Jungle", "Booster", "Jungle", "", 600),
                filterEntry(1, "5", "Other shop", "Single", "Base Set", "Rare", 100));

        PhoneFilter.State none = PhoneFilter.State.NONE;
        // Only the given provider's entries.
        check(PhoneFilter.apply(all, 0, none).size() == 4, "provider not separated");
        // Group and trait filter, also together.
        check(PhoneFilter.apply(all, 0, none.withGroup("Jungle")).size() == 2, "group filter");
        check(PhoneFilter.apply(all, 0, none.withGroup("Base Set").withTrait("Rare"))
                .stream().map(PhonePayloads.Entry::id).toList().equals(List.of("1")),
                "group + trait filter");
        check(PhoneFilter.apply(all, 0, none.withCategory("Booster")).size() == 1, "kind filter");
        // Bands by price: 300 is the only entry in band 1, 600 and 1,200 are in band 2, and 90,000
        // is alone in band 5. inBand shows that 500 belongs to band 2, not band 1.
        check(PhoneFilter.apply(all, 0, none.withBand(1)).size() == 1, "band 1");
        check(PhoneFilter.apply(all, 0, none.withBand(2)).size() == 2, "band 2");
        check(PhoneFilter.apply(all, 0, none.withBand(5)).size() == 1, "band 5");
        check(PhoneFilter.apply(all, 0, none.withBand(5)).get(0).id().equals("3"), "band 5 item");
        check(PhoneFilter.inBand(500, 2) && !PhoneFilter.inBand(500, 1), "band edge");
        // Every word of the search has to match.
        check(PhoneFilter.apply(all, 0, none.withQuery("  PIKA base ")).size() == 1, "words");
        check(PhoneFilter.apply(all, 0, none.withQuery("pika jungle")).isEmpty(), "words must all match");

        // Sorting by price and by name.
        check(PhoneFilter.apply(all, 0, none.withSort(PhoneFilter.Sort.PRICE_ASC)).stream()
                .map(PhonePayloads.Entry::id).toList().equals(List.of("2", "4", "1", "3")), "price up");
        check(PhoneFilter.apply(all, 0, none.withSort(PhoneFilter.Sort.PRICE_DESC)).stream()
                .map(PhonePayloads.Entry::id).toList().equals(List.of("3", "1", "4", "2")), "price down");
        check(PhoneFilter.apply(all, 0, none.withSort(PhoneFilter.Sort.NAME)).stream()
                .map(PhonePayloads.Entry::id).toList().equals(List.of("4", "2", "3", "1")), "name");
        // Newest keeps the provider's order.
        check(PhoneFilter.apply(all, 0, none.withSort(PhoneFilter.Sort.NEWEST)).stream()
                .map(PhonePayloads.Entry::id).toList().equals(List.of("1", "2", "3", "4")), "newest = provider order");
        // Filter values come from the entries, without empty ones.
        check(PhoneFilter.values(all, 0, PhoneFilter::group)
                .equals(List.of("Base Set", "Jungle")), "group values");
        check(PhoneFilter.values(all, 0, PhoneFilter::trait)
                .equals(List.of("Rare", "Common")), "trait values skip the empty one");
        helper.succeed();
    }

    /**
     * The day's offers are the same on every roll.
     */
    @GameTest(template = TEMPLATE)
    public static void phoneOffersAreDeterministic(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        // PhoneMarket.of returns the server's shared market; reset clears its state so the offers
        // are rolled anew for PHONE_DAY.
        PhoneMarket market = PhoneMarket.of(server);
        int day = day(PHONE_DAY);
        market.reset();

        // Two rolls after a reset must give the same set of ids; the order is not compared.
        List<String> first = market.offers(server, day).stream().map(o -> o.piece().id()).toList();
        market.reset();
        List<String> second = market.offers(server, day).stream().map(o -> o.piece().id()).toList();
        check(!first.isEmpty(), "no offers on " + PHONE_DAY);
        check(first.size() <= Config.PHONE_OFFERS_PER_DAY.get(),
                "offer count off: " + first.size());
        check(new HashSet<>(first).equals(new HashSet<>(second)),
                "offers differ between rolls: " + first + " vs " + second);
        // pick gives the same result for the same seed.
        List<String> pool = List.of("a", "b", "c", "d", "e", "f");
        check(PhoneMarket.pick(pool, 7, 5, 3).equals(PhoneMarket.pick(pool, 7, 5, 3)),
                "pick not deterministic");

        // No piece before its event; the price is the value times the price factor.
        for (PhoneMarket.Offer o : market.offers(server, day)) {
            check(!o.piece().event().isAfter(LocalDate.parse(PHONE_DAY)),
                    "piece from the future offered: " + o.piece().id());
            // The offer price is the value in cents times the configured factor, rounded, but at
            // least 1, so a product that rounds to 0 is raised to one cent.
            check(o.price() == Math.max(1, Math.round(
                            Valuation.cents(o.piece(), day) * Config.PHONE_PRICE_FACTOR.get())),
                    "price is not the market price: " + o.piece().id());
        }
        // The market is reset at the end so later tests roll their own offers.
        market.reset();
        helper.succeed();
    }

    /**
     * A phone purchase takes the money, gives the piece, and sells each offer once.
     */
    @GameTest(template = TEMPLATE)
    public static void phonePurchase(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        PhoneMarket market = PhoneMarket.of(server);
        int day = day(PHONE_DAY);
        market.reset();

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        AccountId account = MoneyAPI.accountOf(player);
        // The test needs at least two offers on PHONE_DAY; the second one only sizes the deposit.
        List<PhoneMarket.Offer> offers = market.offers(server, day);
        PhoneMarket.Offer offer = offers.get(0);
        PhoneMarket.Offer other = offers.get(1);

        // No money, no purchase.
        long start = MoneyAPI.balance(server, account);
        if (start > 0) {
            MoneyAPI.withdraw(server, account, start, "test");
        }
        check(market.buy(server, player, offer.piece().id(), day) == PhoneMarket.Result.NO_MONEY,
                "broke player could buy");
        check(MoneyAPI.balance(server, account) == 0, "broke purchase booked money");
        check(player.getInventory().items.stream().noneMatch(st -> CollectibleItem.piece(st) != null),
                "broke purchase gave the piece");

        // The deposit covers both prices plus 100 cents.
        MoneyAPI.deposit(server, account, offer.price() + other.price() + 100, "test");
        long funds = MoneyAPI.balance(server, account);
        // Full inventory, no purchase.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            player.getInventory().items.set(i, new ItemStack(Items.DIRT));
        }
        check(market.buy(server, player, offer.piece().id(), day) == PhoneMarket.Result.INVENTORY_FULL,
                "full inventory bought");
        check(MoneyAPI.balance(server, account) == funds, "full-inventory purchase booked money");
        player.getInventory().items.set(0, ItemStack.EMPTY);

        // The purchase takes the free slot and books exactly the price.
        check(market.buy(server, player, offer.piece().id(), day) == PhoneMarket.Result.BOUGHT,
                "purchase failed");
        check(MoneyAPI.balance(server, account) == funds - offer.price(),
                "purchase did not book exactly " + offer.price());
        ItemStack got = player.getInventory().items.get(0);
        check(CollectibleItem.piece(got) == offer.piece(), "wrong piece in the inventory: " + got);

        // A sold offer is gone.
        player.getInventory().items.set(1, ItemStack.EMPTY);
        check(market.buy(server, player, offer.piece().id(), day) == PhoneMarket.Result.GONE,
                "second purchase of the same offer worked");
        check(MoneyAPI.balance(server, account) == funds - offer.price(),
                "second purchase booked money");
        check(market.buy(server, player, "no_such_piece", day) == PhoneMarket.Result.GONE,
                "unknown id bought");
        market.reset();
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        helper.succeed();
    }

    /**
     * The sell chance falls with the price above market.
     */
    @GameTest(template = TEMPLATE)
    public static void phoneSellChanceCurve(GameTestHelper helper) {
        // The rule is built from fixed numbers so the curve does not depend on config. Against a
        // market of 10,000 cents, the price at market gives 0.5, 11,000 gives 0.25 and 12,000
        // gives 0.125, halving per 10 %. At 30,000, twenty halvings give about 4.8e-7.
        SellChance.Rule rule = new SellChance.Rule(3, 0.10, 3.0, 0.50, 0.95, 0.10);
        long m = 10_000;
        // At market: 0.5.
        check(Math.abs(rule.chance(m, m) - 0.50) < 1e-9, "at market " + rule.chance(m, m));
        // Below market it rises up to the cap.
        check(Math.abs(rule.chance(7_000, m) - 0.95) < 1e-9, "30 % under " + rule.chance(7_000, m));
        check(Math.abs(rule.chance(5_000, m) - 0.95) < 1e-9, "half price capped " + rule.chance(5_000, m));
        // Every surcharge of 10 percent halves the chance.
        check(Math.abs(rule.chance(11_000, m) - 0.25) < 1e-9, "+10 % halves " + rule.chance(11_000, m));
        check(Math.abs(rule.chance(12_000, m) - 0.125) < 1e-9, "+20 % quarters " + rule.chance(12_000, m));
        // At three times market below 0.1 %; free never sells.
        check(rule.chance(30_000, m) < 0.001, "three times market still likely " + rule.chance(30_000, m));
        // A price of 0 gives exactly 0.
        check(rule.chance(0, m) == 0.0, "free sells");
        // The chance never rises with the price.
        double last = 1.0;
        // Steps of 500 from half to three times the market price; each chance may not exceed the
        // one before it, with 1e-12 of slack for rounding.
        for (long p = 5_000; p <= 30_000; p += 500) {
            double c = rule.chance(p, m);
            check(c <= last + 1e-12, "chance rises at " + p);
            last = c;
        }
        // A 10 % fee, and the price is capped at three times market.
        check(rule.fee(m) == 1_000 && rule.net(m) == 9_000, "fee " + rule.fee(m) + " net " + rule.net(m));
        check(rule.maxPrice(m) == 30_000, "max " + rule.maxPrice(m));
        // Labels follow the chance.
        check(SellChance.label(0.50).name().equals("LIKELY"), "label at market");
        check(SellChance.label(0.25).name().equals("POSSIBLE"), "label +10 %");
        check(SellChance.label(0.06).name().equals("UNLIKELY"), "label +30 %");
        check(SellChance.label(0.01).name().equals("VERY_UNLIKELY"), "label far above");
        helper.succeed();
    }

    /**
     * Players list pieces for sale, withdraw them, and are paid net of the fee when they sell.
     */
    @GameTest(template = TEMPLATE)
    public static void phoneListing(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        Authenticity.clearSeen();
        PhoneMarket market = PhoneMarket.of(server);
        market.reset();
        // The rule comes from config, so the test adapts to the configured number of listing slots
        // and needs at least two.
        SellChance.Rule rule = SellChance.Rule.fromConfig();
        check(rule.slots() >= 2, "test needs at least two listing slots, config has " + rule.slots());
        int day = day(PHONE_DAY);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        AccountId account = MoneyAPI.accountOf(player);
        long start = MoneyAPI.balance(server, account);
        if (start > 0) {
            MoneyAPI.withdraw(server, account, start, "test");
        }

        // One valued piece more than there are slots, then a stick.
        List<Pieces.Piece> pieces = Pieces.get().all().stream()
                .filter(p -> !p.event().isAfter(LocalDate.parse(PHONE_DAY))
                        && Valuation.cents(p, day(PHONE_DAY)) > 0)
                .limit(rule.slots() + 1).toList();
        check(pieces.size() == rule.slots() + 1, "not enough pieces");
        for (int i = 0; i < pieces.size(); i++) {
            player.getInventory().items.set(i, CollectibleItem.of(pieces.get(i)));
        }
        player.getInventory().items.set(pieces.size(), new ItemStack(Items.STICK));

        long market0 = PhoneMarket.market(player.getInventory().items.get(0), day);
        check(market0 > 0, "market value " + market0);
        // The price must be above 0 and at most the maximum.
        check(market.list(server, player, 0, 0, day) == PhoneMarket.Result.BAD_PRICE, "free listing accepted");
        check(market.list(server, player, 0, rule.maxPrice(market0) + 1, day) == PhoneMarket.Result.BAD_PRICE,
                "overpriced accepted");
        // Only pieces can be listed, from a valid slot.
        check(market.list(server, player, pieces.size(), market0, day) == PhoneMarket.Result.NOT_SELLABLE,
                "stick listed");
        check(market.list(server, player, 30, market0, day) == PhoneMarket.Result.NOT_SELLABLE,
                "empty slot listed");
        check(market.list(server, player, -1, market0, day) == PhoneMarket.Result.NOT_SELLABLE,
                "slot -1 listed");
        check(!player.getInventory().items.get(0).isEmpty() && market.listings(player.getUUID()).isEmpty(),
                "refusal moved the piece");
        ItemStack first = player.getInventory().items.get(0).copy();

        // Listing moves the piece out of the inventory.
        for (int i = 0; i < rule.slots(); i++) {
            long m = PhoneMarket.market(player.getInventory().items.get(i), day);
            check(market.list(server, player, i, m, day) == PhoneMarket.Result.LISTED, "listing " + i + " failed");
            check(player.getInventory().items.get(i).isEmpty(), "piece " + i + " still in the inventory");
        }
        check(market.listings(player.getUUID()).size() == rule.slots(),
                "listing count " + market.listings(player.getUUID()).size());
        // No more listings than slots.
        check(market.list(server, player, rule.slots(), market0, day) == PhoneMarket.Result.NO_SLOTS,
                "limit ignored");
        check(!player.getInventory().items.get(rule.slots()).isEmpty(), "refused listing took the piece");
        PhoneMarket.Listing l0 = market.listings(player.getUUID()).get(0);
        check(ItemStack.isSameItemSameComponents(l0.stack(), first) && l0.price() == market0,
                "listing 0 is not the piece");

        // Dice against: nothing sells, nothing is paid.
        market.dice(() -> 1.0);
        check(market.rollTo(server, day + 1) == 0, "sold against the dice");
        check(market.listings(player.getUUID()).size() == rule.slots(), "listing vanished");
        check(MoneyAPI.balance(server, account) == 0, "paid without a sale");
        // Withdrawing needs room in the inventory.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            if (player.getInventory().items.get(i).isEmpty()) {
                player.getInventory().items.set(i, new ItemStack(Items.DIRT));
            }
        }
        long piecesBefore = player.getInventory().items.stream()
                .filter(st -> CollectibleItem.piece(st) != null).count();
        check(market.withdraw(server, player, l0.id()) == PhoneMarket.Result.INVENTORY_FULL,
                "withdrew into a full inventory");
        check(market.listings(player.getUUID()).size() == rule.slots(), "listing lost on full inventory");
        check(player.getInventory().items.stream().filter(st -> CollectibleItem.piece(st) != null).count()
                == piecesBefore, "piece appeared although the inventory was full");
        // Only the seller withdraws, and only once.
        Player other = helper.makeMockPlayer(GameType.SURVIVAL);
        // Another player asking for the listing gets GONE, the same answer as for a listing that
        // does not exist.
        check(market.withdraw(server, other, l0.id()) == PhoneMarket.Result.GONE, "stranger withdrew");
        player.getInventory().items.set(0, ItemStack.EMPTY);
        // With slot 0 free, withdraw returns the very piece that was listed, by components, and
        // removes its listing; a second withdraw gives GONE.
        check(market.withdraw(server, player, l0.id()) == PhoneMarket.Result.WITHDRAWN, "withdraw failed");
        check(ItemStack.isSameItemSameComponents(player.getInventory().items.get(0), first),
                "withdrawn piece differs: " + player.getInventory().items.get(0));
        check(market.listings(player.getUUID()).size() == rule.slots() - 1, "listing not removed");
        check(market.withdraw(server, player, l0.id()) == PhoneMarket.Result.GONE, "withdrew twice");
        check(player.getInventory().items.stream().filter(st -> CollectibleItem.piece(st) != null).count()
                == piecesBefore + 1, "withdraw duplicated");

        // Dice in favour: every listing sells, paid net of the fee.
        long expected = 0;
        for (PhoneMarket.Listing l : market.listings(player.getUUID())) {
            expected += rule.net(l.price());
        }
        int remaining = market.listings(player.getUUID()).size();
        // With 0.0 every listing sells on rollTo, the seller is paid net of the fee, and a sale
        // entry is recorded for each; sold pieces do not come back.
        market.dice(() -> 0.0);
        check(market.rollTo(server, day + 2) == remaining, "not every listing sold");
        check(market.listings(player.getUUID()).isEmpty(), "listings left after the sale");
        check(MoneyAPI.balance(server, account) == expected,
                "paid " + MoneyAPI.balance(server, account) + " instead of " + expected);
        check(market.sales(player.getUUID()).size() == remaining,
                "sales history " + market.sales(player.getUUID()).size());
        check(player.getInventory().items.stream().filter(st -> CollectibleItem.piece(st) != null).count()
                == piecesBefore + 1, "sold piece came back");
        // Nothing is paid twice.
        check(market.rollTo(server, day + 3) == 0 && MoneyAPI.balance(server, account) == expected, "paid twice");

        // Restores random dice, resets the market, withdraws what was paid so the account is back
        // at zero, and clears the register.
        Random random = new Random();
        market.dice(() -> random.nextDouble());
        market.reset();
        MoneyAPI.withdraw(server, account, expected, "test");
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        helper.succeed();
    }

    /**
     * Listings and the sales history survive saving.
     */
    @GameTest(template = TEMPLATE)
    public static void phoneListingsSurviveSaving(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        Issued issued = Issued.of(server);
        // Round-trips the market through save and load after a mix of actions: list both pieces,
        // withdraw the bat, sell the ball, then list the bat again a day later.
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        Authenticity.clearSeen();
        PhoneMarket market = PhoneMarket.of(server);
        market.reset();
        int day = day(PHONE_DAY);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        AccountId account = MoneyAPI.accountOf(player);
        ItemStack bat = CollectibleItem.of(bat());
        ItemStack ball = CollectibleItem.of(Pieces.get().piece(BALL70));
        player.getInventory().items.set(0, bat.copy());
        player.getInventory().items.set(1, ball.copy());

        // List both, withdraw the bat, sell the ball, list the bat again.
        long m0 = PhoneMarket.market(bat, day);
        long m1 = PhoneMarket.market(ball, day);
        check(market.list(server, player, 0, m0 + 500, day) == PhoneMarket.Result.LISTED, "bat");
        check(market.list(server, player, 1, m1, day) == PhoneMarket.Result.LISTED, "ball");
        long before = MoneyAPI.balance(server, account);
        market.dice(() -> 0.0);
        // Index 0 is taken to be the bat, which was listed first.
        int keepId = market.listings(player.getUUID()).get(0).id();
        check(market.withdraw(server, player, keepId) == PhoneMarket.Result.WITHDRAWN, "withdraw bat");
        // Only the ball is still listed, so rolling with dice 0.0 sells exactly one.
        check(market.rollTo(server, day + 1) == 1, "ball not sold");
        // The withdrawn bat is listed again from slot 0 on day + 1 at m0 + 500.
        check(market.list(server, player, 0, m0 + 500, day + 1) == PhoneMarket.Result.LISTED, "bat again");
        Random random = new Random();
        // The dice go back to random before saving, so no fixed dice stay on the shared market.
        market.dice(() -> random.nextDouble());

        RegistryAccess.Frozen registries = server.registryAccess();
        // save writes into a fresh tag and load builds a separate market, so the checks compare
        // two distinct objects field by field.
        CompoundTag tag = market.save(new CompoundTag(), registries);
        PhoneMarket loaded = PhoneMarket.load(tag, registries);
        check(loaded.listings().size() == 1, "listings after load " + loaded.listings().size());
        PhoneMarket.Listing listing = market.listings().get(0);
        PhoneMarket.Listing reloaded = loaded.listings().get(0);
        check(listing.id() == reloaded.id() && listing.price() == reloaded.price() && listing.listedDay() == reloaded.listedDay()
                        && listing.rolledDay() == reloaded.rolledDay() && listing.seller().equals(reloaded.seller())
                        && ItemStack.isSameItemSameComponents(listing.stack(), reloaded.stack()),
                "listing changed by save/load");
        check(listing.price() == m0 + 500 && listing.listedDay() == day + 1, "listing data " + listing.price() + " " + listing.listedDay());
        List<PhoneMarket.Sale> sales = loaded.sales(player.getUUID());
        check(sales.size() == 1 && sales.get(0).price() == m1
                        && ItemStack.isSameItemSameComponents(sales.get(0).stack(), ball)
                        && sales.get(0).day() == day + 1,
                "sale changed by save/load");
        // nextListing in the tag must be above the last id, so ids handed out after loading cannot
        // reuse an old one.
        check(tag.getInt("nextListing") > listing.id(), "next id " + tag.getInt("nextListing"));

        // Old data without listings loads empty.
        CompoundTag old = new CompoundTag();
        // A tag with only a day stands for data without listings; it loads with no listings and no
        // sales.
        old.putInt("day", day);
        PhoneMarket legacy = PhoneMarket.load(old, registries);
        check(legacy.listings().isEmpty() && legacy.sales(player.getUUID()).isEmpty(),
                "old file has listings");

        // The balance gained since before must be the ball's net price; it is withdrawn again
        // before the market and the register are reset.
        long paid = MoneyAPI.balance(server, account) - before;
        check(paid == SellChance.Rule.fromConfig().net(m1), "paid " + paid);
        if (paid > 0) {
            MoneyAPI.withdraw(server, account, paid, "test");
        }
        market.reset();
        Pieces.get().all().forEach(p -> issued.forget(p.id()));
        helper.succeed();
    }
}

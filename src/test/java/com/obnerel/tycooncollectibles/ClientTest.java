/*
 * Each test starts a host with a client in its own temporary run directory, sets up pieces, blocks
 * or keys through the host player and reads back what the client shows: tooltip lines, painted
 * frame text, item properties, the creative tab's contents and recorded render vertices. The
 * calendar start is set to a fixed day before each test, so expected values can be worked out with
 * the same valuation the tooltips use, and it is restored afterwards along with the Shift state.
 * Render checks go through a recording buffer source, comparing bounding boxes of the vertices
 * drawn with a piece's skin texture against the piece's size and its place in the block.
 */
package com.obnerel.tycooncollectibles;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.obnerel.money.api.MoneyAPI;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.block.*;
import com.obnerel.tycooncollectibles.client.DossierScreen;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.item.PieceRef;
import com.obnerel.tycooncollectibles.registry.*;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Authenticity;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.host.Host;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** What a player sees of a piece on the client: tooltip, dossier, case toggle, creative tab, HUD and renderers. */
class ClientTest {
    /**
     * The calendar's start day for every test; value() prices pieces on this day, so it matches
     * the tooltip only while the calendar still reads its start.
     */
    static final LocalDate DAY = LocalDate.of(2004, 12, 1);
    static final String BAT = "opening_day_bat_1923", BAT29 = "homer_500_bat_1929", BALL = "season_70_ball_1998";
    static final String HOOP = "hundred_point_basketball_1962";
    /**
     * The base position for placed blocks; the tests put neighbours east, west, above and below
     * it.
     */
    static final BlockPos AT = new BlockPos(0, 65, 0);
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    /**
     * A non-static temp dir is a fresh directory for each test method; a test that starts two
     * hosts in turn reuses it.
     */
    @TempDir
    Path run;

    @BeforeEach
    void calendar() {
        // Must run before the host starts, so that the value each tooltip and dossier shows is
        // priced on DAY.
        CalendarAPI.setStart(DAY);
    }

    @AfterEach
    void calendarBack() { // the stand-in's default
        // Restores the start from the tycooncalendar.start system property, or today when it is
        // unset, and releases Shift so that a test which pressed it cannot switch the next test's
        // tooltips to their long form.
        CalendarAPI.setStart(LocalDate.parse(System.getProperty("tycooncalendar.start", LocalDate.now().toString())));
        Screen.setShiftDown(false);
    }

    static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tycooncollectibles", path);
    }

    static Pieces.Piece p(String id) {
        return Pieces.get().piece(id);
    }

    static ItemStack piece(String id) {
        return CollectibleItem.of(p(id));
    }

    static String name(String id) {
        // The display name as the client's language resolves the piece's key, for comparing
        // against hover names and frame text.
        return Component.translatable(p(id).key()).getString();
    }

    /** "Value: $..." of the piece on DAY. */
    static String value(String id, boolean cased) {
        // The exact tooltip and dossier value line; cased selects the valuation for a piece in or
        // out of its case.
        return "Value: " + MoneyAPI.format(Valuation.cents(p(id), (int) DAY.toEpochDay(), cased));
    }

    static List<String> tooltip(ItemStack stack) {
        // Tooltip lines as the client builds them for its own level and player with the normal
        // flag, reduced to plain strings.
        Minecraft mc = Minecraft.getInstance();
        return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShortLongAndUnknown() {
        try (Host host = Host.start(run, true)) {
            List<String> brief = tooltip(piece(BAT));
            assertEquals(name(BAT), brief.get(0));
            String more = "Hold Shift for story and provenance";
            assertTrue(brief.contains(more) && brief.contains(value(BAT, true)) && !brief.contains("Story"), "" + brief);
            // With Shift held, the tooltip switches to its long form: story, provenance and a
            // dedication line, and no hint to hold Shift.
            Screen.setShiftDown(true);
            List<String> full = tooltip(piece(BAT));
            assertTrue(full.contains("Story") && full.contains("Provenance"), "" + full);
            assertTrue(full.stream().anyMatch(l -> l.startsWith("Dedication: ")), "" + full);
            assertFalse(full.contains(more));
            // A bat item whose piece reference names no catalogued piece must show just its item
            // name and the unknown-piece line.
            ItemStack unknown = new ItemStack(ModItems.forType("bat"));
            unknown.set(ModComponents.PIECE.get(), new PieceRef("no_such_bat"));
            assertEquals(List.of("Baseball Bat", "Unknown piece: no_such_bat"), tooltip(unknown));
        }
    }

    @Test
    void usingAPieceOpensItsScrollableDossier() {
        try (Host host = Host.start(run, true)) {
            host.player().setItemInHand(MAIN, piece(BAT));
            // Using the piece on a client host opens its dossier; paint() draws a frame so that
            // frameText() can return the strings it drew.
            host.useItem(MAIN);
            Minecraft mc = Minecraft.getInstance();
            assertInstanceOf(DossierScreen.class, mc.screen);
            mc.paint();
            List<String> first = mc.frameText();
            assertTrue(first.contains(name(BAT)) && first.contains("History"), "" + first);
            String para = Component.translatable(p(BAT).key() + ".history.0").getString();
            // The history paragraph is wrapped on screen, so any drawn line longer than 10
            // characters that starts the paragraph shows that its first line is visible.
            assertTrue(first.stream().anyMatch(l -> l.length() > 10 && para.startsWith(l)), "history: " + first);
            assertFalse(first.contains(value(BAT, true)), "the value is further down");
            // Page down to the end: the value of the calendar's day.
            for (int i = 0; i < 20; i++) mc.screen.keyPressed(267, 0, 0);
            mc.paint();
            assertTrue(mc.frameText().contains(value(BAT, true)), "" + mc.frameText());
            // This key press must close the screen, leaving none open.
            mc.screen.keyPressed(256, 0, 0);
            assertNull(mc.screen);
        }
        // A dedicated server has no client and no screen to open.
        try (Host host = Host.start(run, false)) {
            host.player().setItemInHand(MAIN, piece(BAT));
            host.useItem(MAIN);
            assertNull(Minecraft.getInstance());
        }
    }

    @Test
    void sneakUsingABallTakesItOutOfItsCaseAndBack() {
        try (Host host = Host.start(run, true)) {
            Minecraft mc = Minecraft.getInstance();
            host.player().setItemInHand(MAIN, piece(BALL));
            // Sneaking makes each use toggle the case instead of opening the dossier; messages
            // accumulate, so after use i the list holds i + 1 entries.
            host.player().setShiftKeyDown(true);
            String[] said = {"Ball taken out of its case", "Ball put into its case"};
            for (int i = 0; i < 2; i++) {
                host.useItem(MAIN);
                ItemStack held = host.player().getMainHandItem();
                List<Component> msgs = host.player().receivedMessages();
                assertEquals(i + 1, msgs.size());
                assertEquals(said[i], msgs.get(i).getString());
                assertNull(mc.screen, "sneak-use opened the dossier");
                boolean out = i == 0;
                // The uncased item property reads 1 after the first use (ball out) and 0 after the
                // second (ball back), and the tooltip's value follows with cased equal to not out.
                float uncased = ItemProperties.getProperty(held, rl("uncased")).call(held, mc.level, mc.player, 0);
                assertEquals(out ? 1f : 0f, uncased);
                String worth = value(BALL, !out);
                assertTrue(tooltip(held).stream().anyMatch(l -> l.startsWith(worth)), worth + " in " + tooltip(held));
            }
        }
    }

    @Test
    void inventoryTickSettlesPieces() {
        try (Host host = Host.start(run, true)) {
            List<ItemStack> inv = host.player().getInventory().items;
            var serialOf = ModComponents.SERIAL.get();
            inv.set(1, piece(BAT));
            // After 99 ticks the piece still has no serial; one more tick, the hundredth, gives it
            // its serial and its first owner entry.
            host.tick(99);
            assertNull(inv.get(1).get(serialOf), "checked before its time");
            host.tick(1);
            String serial = inv.get(1).get(serialOf);
            assertTrue(serial != null && Authenticity.owners(inv.get(1)).get(0).endsWith(": Dev"), "first check");
            // A copy beside it: the original stays real, the copy turns replica.
            inv.set(2, inv.get(1).copy());
            host.tick(100);
            assertEquals(serial, inv.get(1).get(serialOf));
            assertFalse(Authenticity.isReplica(inv.get(1)));
            assertTrue(Authenticity.isReplica(inv.get(2)) && inv.get(2).get(serialOf) == null);
            assertTrue(tooltip(inv.get(2)).contains("Replica"));
            // A copy in the offhand, whose slot is numbered 0 as hotbar slot 0 is: one of the two is caught.
            List<ItemStack> offhand = host.player().getInventory().offhand;
            // The real piece moves to hotbar slot 0 and its copy goes into the offhand, whose slot
            // also has index 0; the test only requires that exactly one of the two becomes a
            // replica.
            inv.set(0, inv.get(1));
            inv.set(1, ItemStack.EMPTY);
            inv.set(2, ItemStack.EMPTY);
            offhand.set(0, inv.get(0).copy());
            host.tick(100);
            assertNotEquals(Authenticity.isReplica(inv.get(0)), Authenticity.isReplica(offhand.get(0)), "offhand copy");
            // The real one alone in the offhand stays real.
            if (Authenticity.isReplica(offhand.get(0))) offhand.set(0, inv.get(0));
            inv.set(0, ItemStack.EMPTY);
            host.tick(100);
            assertEquals(serial, offhand.get(0).get(serialOf));
        }
    }

    @Test
    void creativeTabListsEachPieceOnceThePhoneAndTheFurniture() {
        try (Host host = Host.start(run, true)) {
            CreativeModeTab tab = TycoonCollectibles.MAIN_TAB.get();
            // Builds the tab's contents the way the client does, with the default feature flags
            // and the server's registries.
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false,
                    host.server().registryAccess()));
            Set<String> pieces = new HashSet<>();
            List<Item> others = new ArrayList<>();
            for (ItemStack s : tab.getDisplayItems()) {
                Pieces.Piece p = CollectibleItem.piece(s);
                // Pieces are keyed by type and hover name, and a key seen twice fails; the key
                // count must equal the catalogue's size.
                if (p == null) others.add(s.getItem());
                else assertTrue(pieces.add(p.type() + "|" + s.getHoverName().getString()), "twice: " + p.id());
            }
            assertEquals(Pieces.get().all().size(), pieces.size());
            assertTrue(pieces.stream().anyMatch(k -> k.startsWith("ticket|")), "a ticket: " + pieces);
            // Every block and item of the mod has its model, and every texture they name ships.
            assertEquals(List.of(), Minecraft.getInstance().getModelManager().problems());
            // Every stack that is not a piece must be exactly these seven items, in this order.
            assertEquals(List.of(ModItems.PHONE.get(), ModItems.BAT_WALL_RACK.get(),
                    ModItems.BAT_WALL_RACK_TRIPLE.get(), ModItems.BAT_TUBE_RACK.get(), ModItems.BALL_CUBE_BOX.get(),
                    ModItems.BASKETBALL_CASE.get(), ModItems.BASKETBALL_CRATE.get()), others);
        }
    }

    /** Sets a block down facing south, with its block entity. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T set(Level level, BlockPos pos, Block block) {
        // Facing south means Direction.SOUTH.toYRot() is 0, so the rack renderer turns by 180
        // degrees and its back face, the wall, lies at the north side, z = 0.
        level.setBlock(pos, block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH), 3);
        return (T) level.getBlockEntity(pos);
    }

    static List<String> lookAt(double x, double y, BlockPos pos) {
        // Sets the client's hit result directly instead of casting a ray, at z 0.2 on the south
        // face, then paints so the HUD draws for that block.
        Minecraft mc = Minecraft.getInstance();
        mc.hitResult = new BlockHitResult(new Vec3(x, y, 0.2), Direction.SOUTH, pos, false);
        mc.paint();
        return mc.frameText();
    }

    @Test
    void rackHudNamesTheLookedAtPiece() {
        try (Host host = Host.start(run, true)) {
            Level level = host.player().level();
            BlockPos east = AT.relative(Direction.EAST);
            BatWallRackBlockEntity rack = set(level, AT, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
            assertTrue(rack.put(2, piece(BAT)));
            BasketballCaseBlockEntity display = set(level, east, ModBlocks.BASKETBALL_CASE.get());
            assertTrue(display.put(piece(HOOP)));
            // Top row: the bat; bottom row: nothing; the case: its basketball, none once taken out.
            assertTrue(lookAt(0.5, 65.9, AT).contains(name(BAT)));
            assertEquals(List.of(), lookAt(0.5, 65.1, AT));
            assertEquals(List.of(name(HOOP)), lookAt(1.5, 65.5, east));
            display.take();
            assertEquals(List.of(), lookAt(1.5, 65.5, east));
            // Not over a screen.
            host.player().setItemInHand(MAIN, piece(BAT29));
            host.useItem(MAIN);
            assertFalse(lookAt(0.5, 65.9, AT).contains(name(BAT)));
        }
    }

    /** min x,y,z then max x,y,z of the vertices. */
    static float[] box(List<Vertex> vs) {
        // Starts from ±1e9, so the first vertex replaces every bound; an empty list returns these
        // sentinels unchanged.
        float[] b = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f};
        for (Vertex v : vs) {
            float[] p = {v.x, v.y, v.z};
            for (int i = 0; i < 3; i++) {
                b[i] = Math.min(b[i], p[i]);
                b[i + 3] = Math.max(b[i + 3], p[i]);
            }
        }
        return b;
    }

    /** The vertices drawn with the piece's skin. */
    static List<Vertex> skin(BufferSource buf, String kind, String id) {
        // The same render type BatModel.draw requests, with the texture built from the piece's
        // skin name, so only that skin's vertices are selected.
        return buf.vertices(RenderType.entityCutoutNoCull(
                rl("textures/entity/" + kind + "/" + Pieces.get().skin(id) + ".png")));
    }

    /** Every texture of the mod that was drawn is in its resources. */
    static void shipped(Collection<ResourceLocation> drawn) {
        // Textures from other namespaces are not checked; each of the mod's must resolve in the
        // resource manager.
        for (ResourceLocation t : drawn) {
            assertTrue(!t.getNamespace().equals("tycooncollectibles")
                    || Minecraft.getInstance().getResourceManager().getResource(t).isPresent(), "not shipped: " + t);
        }
    }

    static BufferSource item(ItemStack stack, ItemDisplayContext ctx) {
        BufferSource buf = new BufferSource();
        // Renders the stack as the item renderer would with a fixed light, no overlay, an identity
        // pose and seed 0.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ctx, 0xF000F0, 0, new PoseStack(), buf, null, 0);
        shipped(buf.recorded().keySet().stream().map(RenderType::texture).toList());
        return buf;
    }

    /** What the block entity's renderer draws, every vertex inside the block. */
    static BufferSource block(BlockEntity be) {
        BufferSource buf = new BufferSource();
        // Renders at partial tick 0 with an identity pose, so vertex coordinates are block-local.
        Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(be)
                .render(be, 0, new PoseStack(), buf, 0xF000F0, 0);
        assertFalse(buf.recorded().isEmpty(), "nothing drawn for " + be);
        shipped(buf.recorded().keySet().stream().map(RenderType::texture).toList());
        for (List<Vertex> vs : buf.recorded().values()) {
            float[] b = box(vs);
            // Each axis must lie within 0 to 1, with a tolerance of 1e-3, for each render type's
            // vertices.
            for (int i = 0; i < 3; i++) assertTrue(b[i] > -1e-3 && b[i + 3] < 1.001, be + " outside its block " + vs);
        }
        return buf;
    }

    @Test
    void renderersEmitGeometryInsideTheBlockAlongTheBat() {
        try (Host host = Host.start(run, true)) {
            double len = p(BAT).shape().length(), len29 = p(BAT29).shape().length();
            // Items: a bat held upright, a ball cased (glass) and loose, a basketball its size.
            float[] held = box(skin(item(piece(BAT), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND), "bat", BAT));
            // Held in the right hand the bat stands upright, so its height along Y equals the
            // bat's length.
            assertEquals(len, held[4] - held[1], 1e-3);
            ItemStack ball = piece(BALL);
            RenderType glass = RenderType.entityTranslucent(rl("textures/entity/ball/case.png"));
            BufferSource cased = item(ball, ItemDisplayContext.GUI);
            assertFalse(cased.vertices(glass).isEmpty() || skin(cased, "ball", BALL).isEmpty());
            // With the cased component false, the glass case texture must no longer be drawn,
            // while the ball's skin still is.
            ball.set(ModComponents.CASED.get(), false);
            BufferSource loose = item(ball, ItemDisplayContext.GUI);
            assertTrue(loose.vertices(glass).isEmpty() && !skin(loose, "ball", BALL).isEmpty());
            float[] hoop = box(skin(item(piece(HOOP), ItemDisplayContext.GUI), "basketball", HOOP));
            // The basketball's width along X must equal its configured diameter.
            assertEquals(p(HOOP).basketball().diameter(), hoop[3] - hoop[0], 1e-3);

            // Blocks facing south (wall to the north): wall racks of three rows and of one.
            Level level = host.player().level();
            BatWallRackBlockEntity rack = set(level, AT, ModBlocks.BAT_WALL_RACK_TRIPLE.get());
            rack.put(0, piece(BAT));
            List<Vertex> first = skin(block(rack), "bat", BAT);
            rack.put(2, piece(BAT29));
            // The rack draws row 0 before row 2, so in the second render the first first.size()
            // vertices are again the row-0 bat, and the rest are the second bat's.
            List<Vertex> both = skin(block(rack), "bat", BAT29); // one skin: the second bat follows the first
            float[] low = box(first), high = box(both.subList(first.size(), both.size()));
            // Each bat across the rack, centred, at its row's height, before the wall.
            assertEquals(len, low[3] - low[0], 1e-3);
            assertEquals(len29, high[3] - high[0], 1e-3);
            // The renderer shifts each bat by half its length, so it spans -L/2 to L/2; the
            // 180-degree turn and the shift back to the block centre put its middle at x 0.5.
            assertEquals(0.5, (low[0] + low[3]) / 2, 0.01);
            // Row height is (tier + 0.5) / tiers: row 0 of 3 gives 0.5/3 and row 2 gives 2.5/3; a
            // single-row rack gives 0.5.
            assertEquals(0.5 / 3, (low[1] + low[4]) / 2, 0.01);
            assertEquals(2.5 / 3, (high[1] + high[4]) / 2, 0.01);
            // The axis is placed at DEPTH - 0.5 = 0.35, which the 180-degree turn makes -0.35, so
            // it lies at z 0.15 after adding the block centre: in the north half, at the wall.
            assertTrue(low[5] < 0.5, "the bat hangs away from the wall");
            BatWallRackBlockEntity single = set(level, AT.below(), ModBlocks.BAT_WALL_RACK.get());
            single.put(0, piece(BAT));
            float[] one = box(skin(block(single), "bat", BAT));
            assertEquals(0.5, (one[1] + one[4]) / 2, 0.01);
            // A bat in a tube rack lies along its tube; a ball cube's ball sits in its quarter.
            BatTubeRackBlockEntity tubes = set(level, AT.relative(Direction.EAST), ModBlocks.BAT_TUBE_RACK.get());
            tubes.setItem(0, piece(BAT));
            float[] inTube = box(skin(block(tubes), "bat", BAT));
            // In the tube rack the bat lies along Z, so its extent there equals its length.
            assertEquals(len, inTube[5] - inTube[2], 1e-3);
            BallCubeBlockEntity cube = set(level, AT.relative(Direction.WEST), ModBlocks.BALL_CUBE.get());
            // Ball slot 1 must come out in the quarter with x above 0.5 and z below 0.5.
            assertTrue(cube.put(1, piece(BALL)));
            float[] b = box(skin(block(cube), "ball", BALL));
            assertTrue(b[0] > 0.5 && b[5] < 0.5, "the ball in its quarter");
            // The basketball case, empty and with its ball.
            BasketballCaseBlockEntity display = set(level, AT.above(), ModBlocks.BASKETBALL_CASE.get());
            // Even when empty, the case draws with more than one render type.
            assertTrue(block(display).recorded().size() > 1, "the empty case");
            display.put(piece(HOOP));
            assertFalse(skin(block(display), "basketball", HOOP).isEmpty());
        }
    }
}

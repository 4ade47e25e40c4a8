package com.obnerel.tycooncollectibles.compat;

import com.obnerel.money.api.AccountId;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.TycoonCollectibles;
import com.obnerel.tycooncollectibles.block.Showcase;
import com.obnerel.tycooncollectibles.block.Stocked;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModBlockEntities;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Authenticity;
import com.obnerel.tycooncollectibles.world.Issued;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** the pieces as goods of Tycoon Retail and of the TCG Packs store, at today's price,
 *  and the showcase and storage blocks as Retail sales places and stock room storage.
 *
 *  the foreign API calls live in nested classes, each touched only when its mod is
 *  present. the key is the piece id, with "/open" appended for a piece out of its case;
 *  replicas and stacks without the issued serial get no key. */
public final class RetailBridge {
    public static final ResourceLocation MEMORABILIA =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "memorabilia");

    /** the key suffix for a piece sold out of its case */
    public static final String OPEN = "/open";

    private RetailBridge() {}

    /** TCG Packs must be loaded and carry its store API */
    public static boolean available() {
        if (ModList.get() != null && ModList.get().isLoaded("tcgpacks")) {
            try {
                // initialize is false, so the class is only looked up, without running its static
                // setup. LinkageError covers a class that is found but cannot be linked.
                Class.forName("com.obnerel.tcgpacks.retail.RetailAPI", false, RetailBridge.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException | LinkageError e) {
                return false;
            }
        }
        return false;
    }

    /** registers with the TCG Packs store and with Tycoon Retail, whichever is present */
    public static void register() {
        if (available()) {
            Bridge.register();
        }
        // Tycoon Retail is independent of TCG Packs; both, either or neither may get the
        // registration.
        if (ModList.get() != null && ModList.get().isLoaded("tycoonretail")) {
            // each part is registered on its own: a Tycoon Retail lacking one of these
            // interfaces still gets the others
            try {
                Retail.register();
            } catch (LinkageError e) {
                TycoonCollectibles.LOGGER.warn("Tycoon Collectibles: this Tycoon Retail"
                        + " has no goods interface ({}), pieces are not sold there",
                        e.toString());
            }
            try {
                Fixtures.register();
                // the flag is set only when every registration call in Fixtures.register returned
                // without a LinkageError.
                fixtures = true;
            } catch (LinkageError e) {
                TycoonCollectibles.LOGGER.warn("Tycoon Collectibles: this Tycoon Retail"
                        + " knows no foreign furniture ({}), racks and cubes are not sales places",
                        e.toString());
            }
            try {
                Storages.register();
                storages = true;
            } catch (LinkageError e) {
                TycoonCollectibles.LOGGER.warn("Tycoon Collectibles: this Tycoon Retail"
                        + " knows no foreign storage ({}), tube rack and box are no stock room storage",
                        e.toString());
            }
        }
    }

    // ---- furniture as sales places

    /** the block entity as a sales place, or null */
    private static Showcase showcase(BlockEntity be) {
        // anything that is not a Showcase yields null, and the helpers below then answer with
        // empty defaults: no goods, EMPTY, false, null, 0.
        return be instanceof Showcase s ? s : null;
    }

    /** the kind of sales place, or null */
    public static String fixtureKind(BlockEntity be) {
        Showcase s = showcase(be);
        return s == null ? null : s.kind();
    }

    public static List<ItemStack> fixtureGoods(BlockEntity be) {
        Showcase s = showcase(be);
        return s == null ? List.of() : s.goods();
    }

    public static ItemStack fixtureTake(BlockEntity be, ItemStack like) {
        Showcase s = showcase(be);
        return s == null ? ItemStack.EMPTY : s.takeLike(like);
    }

    public static boolean fixturePut(BlockEntity be, ItemStack piece) {
        Showcase s = showcase(be);
        // an empty stack is refused before it reaches the showcase.
        return s != null && !piece.isEmpty() && s.putBack(piece);
    }

    public static UUID fixtureOwner(BlockEntity be) {
        Showcase s = showcase(be);
        return s == null ? null : s.owner();
    }

    public static int fixturePlaces(BlockEntity be) {
        Showcase s = showcase(be);
        return s == null ? 0 : s.places();
    }

    public static boolean fixturesRegistered() { return fixtures; }

    /** does Tycoon Retail know the block entity as a sales place */
    public static boolean retailKnows(BlockEntity be) {
        try {
            // the flag is tested first so Fixtures is not linked after its registration failed. A
            // LinkageError here still counts as unknown.
            return fixtures && Fixtures.known(be);
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * written only by register(); false until then and after a failed registration.
     */
    private static boolean fixtures;

    // ---- storage

    private static Stocked stocked(BlockEntity be) {
        return be instanceof Stocked s ? s : null;
    }

    /** is the block entity a storage at all */
    public static boolean isStorage(BlockEntity be) { return stocked(be) != null; }

    public static List<ItemStack> storageGoods(BlockEntity be) {
        Stocked s = stocked(be);
        return s == null ? List.of() : s.stored();
    }

    public static ItemStack storageTake(BlockEntity be, ItemStack like, int count) {
        Stocked s = stocked(be);
        // a count of zero or less returns EMPTY without touching the block entity.
        return s == null || count <= 0 ? ItemStack.EMPTY : s.takeStored(like, count);
    }

    public static UUID storageOwner(BlockEntity be) {
        Stocked s = stocked(be);
        return s == null ? null : s.owner();
    }

    public static boolean storagesRegistered() { return storages; }

    /** does Tycoon Retail know the block entity as storage */
    public static boolean retailKnowsStorage(BlockEntity be) {
        try {
            return storages && Storages.known(be);
        } catch (LinkageError e) {
            return false;
        }
    }

    private static boolean storages;

    private static final class Storages {
        static void register() {
            // one adapter serves all three block entity types. The helpers dispatch on Stocked,
            // not on the type.
            RetailAPI.Storage adapter = new RetailAPI.Storage() {
                @Override public List<ItemStack> goods(BlockEntity be) {
                    return storageGoods(be);
                }
                @Override public ItemStack take(BlockEntity be, ItemStack like, int count) {
                    return storageTake(be, like, count);
                }
                @Override public UUID owner(BlockEntity be) {
                    return storageOwner(be);
                }
            };
            RetailAPI.registerStorage(ModBlockEntities.BAT_TUBE_RACK.get(), adapter);
            RetailAPI.registerStorage(ModBlockEntities.BALL_BOX.get(), adapter);
            RetailAPI.registerStorage(ModBlockEntities.BASKETBALL_CRATE.get(), adapter);
            TycoonCollectibles.LOGGER.info("Tycoon Collectibles: tube rack, ball cube box"
                    + " and basketball crate registered as storage with Tycoon Retail");
        }
        static boolean known(BlockEntity be) {
            return RetailAPI.storage(be) != null;
        }
    }

    private static final class Fixtures {
        static void register() {
            RetailAPI.Fixture racks = new RetailAPI.Fixture() {
                @Override public List<ItemStack> goods(BlockEntity be) { return fixtureGoods(be); }
                @Override public ItemStack take(BlockEntity be, ItemStack like) { return fixtureTake(be, like); }
                @Override public boolean put(BlockEntity be, ItemStack piece) { return fixturePut(be, piece); }
                @Override public UUID owner(BlockEntity be) { return fixtureOwner(be); }
                @Override public int places(BlockEntity be) { return fixturePlaces(be); }
                // this kind is the one declared to Tycoon Retail. fixtureKind() instead asks the
                // showcase itself.
                @Override public String kind() { return "bat_rack"; }
            };
            RetailAPI.Fixture cubes = new RetailAPI.Fixture() {
                @Override public List<ItemStack> goods(BlockEntity be) { return fixtureGoods(be); }
                @Override public ItemStack take(BlockEntity be, ItemStack like) { return fixtureTake(be, like); }
                @Override public boolean put(BlockEntity be, ItemStack piece) { return fixturePut(be, piece); }
                @Override public UUID owner(BlockEntity be) { return fixtureOwner(be); }
                @Override public int places(BlockEntity be) { return fixturePlaces(be); }
                @Override public String kind() { return "ball_cube"; }
            };
            RetailAPI.registerFixture(ModBlockEntities.BAT_WALL_RACK.get(), racks);
            RetailAPI.registerFixture(ModBlockEntities.BALL_CUBE.get(), cubes);
            RetailAPI.registerFixture(ModBlockEntities.BASKETBALL_CASE.get(),
                    of("basketball_case"));
            TycoonCollectibles.LOGGER.info("Tycoon Collectibles: wall racks, ball cubes and"
                    + " basketball cases registered as sales places with Tycoon Retail");
        }

        /** a fixture delegating to the bridge helpers, with the given kind */
        private static RetailAPI.Fixture of(String kind) {
            return new RetailAPI.Fixture() {
                @Override public List<ItemStack> goods(BlockEntity be) { return fixtureGoods(be); }
                @Override public ItemStack take(BlockEntity be, ItemStack like) { return fixtureTake(be, like); }
                @Override public boolean put(BlockEntity be, ItemStack piece) { return fixturePut(be, piece); }
                @Override public UUID owner(BlockEntity be) { return fixtureOwner(be); }
                @Override public int places(BlockEntity be) { return fixturePlaces(be); }
                @Override public String kind() { return kind; }
            };
        }
        static boolean known(BlockEntity be) {
            return RetailAPI.fixture(be) != null;
        }
    }

    private static final class Retail {
    static void register() {
        RetailAPI.register(MEMORABILIA, new RetailAPI.GoodsProvider() {
            @Override public String key(ItemStack stack) { return RetailBridge.key(stack); }

            @Override public long price(Level level, String key) {
                // the day comes from the calendar mod for that level, as an epoch day.
                return RetailBridge.price(key, (int) CalendarAPI.today(level).toEpochDay());
            }

            @Override public Component name(String key) {
                boolean cased = !key.endsWith(OPEN);
                // an open key loses its suffix before lookup, e.g. "x/open" becomes "x". An
                // unknown piece is shown by its raw key.
                Pieces.Piece p = Pieces.get().piece(cased ? key : key.substring(0, key.length() - OPEN.length()));
                return p == null ? Component.literal(key) : Component.translatable(p.key());
            }

            @Override public String category() { return "memorabilia"; }

            @Override public long sold(MinecraftServer server, AccountId buyer, ItemStack stack, long cents) {
                RetailBridge.sold(server, stack);
                // the price paid is not used. The only effect is forgetting the issue.
                return 0L;
            }
        });
        TycoonCollectibles.LOGGER.info("Tycoon Collectibles: pieces registered as goods with Tycoon Retail");
    }
    }

    // ---- the logic the providers delegate to, shared by both stores

    /** the key a stack sells under: the piece id for a cased piece, the id with "/open"
     *  for an open one. null for unknown pieces, replicas and stacks that do not carry
     *  the issued serial */
    public static String key(ItemStack stack) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        // replicas, unknown items and stacks failing the serial check get no key and so are not
        // goods of either store.
        if (p == null || Authenticity.isReplica(stack) || !genuine(stack, p)) return null;
        // e.g. a cased piece "x" sells as "x", the same piece out of its case as "x/open".
        return CollectibleItem.isCased(stack) ? p.id() : p.id() + OPEN;
    }

    /** does the stack carry the serial issued for this piece (or none, when none was
     *  issued). with no server running every stack passes */
    static boolean genuine(ItemStack stack, Pieces.Piece p) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return true;
        String serial = stack.get(ModComponents.SERIAL.get());
        String valid = Issued.of(server).serial(p.id());
        // no serial passes only when none was issued. A serial on the stack must equal the issued
        // one, so a serial with nothing issued fails.
        return serial == null ? valid == null : serial.equals(valid);
    }

    /** a piece leaves our hands: its issue is forgotten, replicas excepted */
    public static void sold(MinecraftServer server, ItemStack stack) {
        Pieces.Piece p = CollectibleItem.piece(stack);
        // unlike key(), no serial check is made here, so any non-replica stack of the piece
        // forgets its issue.
        if (p == null || Authenticity.isReplica(stack)) return;
        Issued.of(server).forget(p.id());
    }

    /** the price of a key on the day in cents, cased or open; -1 for an unknown key, a
     *  piece not yet born or one without value */
    public static long price(String key, int day) {
        boolean cased = !key.endsWith(OPEN);
        // the suffix decides which price Valuation gives, e.g. "x/open" prices piece "x" with
        // cased false.
        Pieces.Piece p = Pieces.get().piece(cased ? key : key.substring(0, key.length() - OPEN.length()));
        // a day before the piece is born counts as no price, like an unknown key.
        if (p == null || day < p.born()) return -1;
        long cents = Valuation.cents(p, day, cased);
        // zero or negative values become -1, so callers see one "no price" value.
        return cents > 0 ? cents : -1;
    }

    public static boolean registered() {
        // available() first, so the nested Bridge is linked only when the TCG Packs store API was
        // found.
        return available() && Bridge.registered();
    }

    // the TCG Packs store calls live in this nested class, so a server without its
    // store API never links them
    private static final class Bridge {
        static void register() {
            // fully qualified because the imported RetailAPI is Tycoon Retail's. The two share a
            // simple name.
            com.obnerel.tcgpacks.retail.RetailAPI.register(MEMORABILIA,
                    new com.obnerel.tcgpacks.retail.RetailAPI.GoodsProvider() {
                @Override public String key(ItemStack stack) {
                    return RetailBridge.key(stack);
                }

                @Override public long price(Level level, String key) {
                    return RetailBridge.price(key, (int) CalendarAPI.today(level).toEpochDay());
                }

                @Override public Component name(String key) {
                    boolean cased = !key.endsWith(OPEN);
                    Pieces.Piece p = Pieces.get().piece(cased ? key : key.substring(0, key.length() - OPEN.length()));
                    return p == null ? Component.literal(key) : Component.translatable(p.key());
                }

                @Override public String category() { return "memorabilia"; }

                @Override public long sold(MinecraftServer server, AccountId buyer, ItemStack stack, long cash) {
                    RetailBridge.sold(server, stack);
                    return 0L;
                }
            });
            TycoonCollectibles.LOGGER.info("Tycoon Collectibles: pieces registered as goods with the TCG Packs store");
        }

        static boolean registered() {
            return com.obnerel.tcgpacks.retail.RetailAPI.provider(MEMORABILIA) != null;
        }
    }
}

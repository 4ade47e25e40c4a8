// Stand-in for the NeoForge launcher: loads the mod like FML, runs an integrated server and client, feeds input.
package net.neoforged.host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Runs a whole mod session inside one JVM for tests. Start constructs each mod's entry classes and
 * subscribers from the classpath, loads configs and posts the mod-bus lifecycle events in
 * sequence. It then builds the integrated server with one offline player and, when asked, the
 * client. The input methods replay right clicks and block breaking much as the game's server-side
 * player code does. Close saves and resets the statics so a later start begins empty, and only one
 * Host is live, since start closes the previous one first.
 */
public final class Host implements AutoCloseable {
    /** The maker's other mods (stand-ins in stubs/) and the platform count as loaded. */
    private static final List<String> OTHER_MODS =
            List.of("minecraft", "neoforge", "money", "tycooncalendar", "tcgpacks", "tycoonretail");
    /** Registries filled through RegisterEvent, in this order. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES = List.of(Registries.BLOCK,
            Registries.ITEM, Registries.DATA_COMPONENT_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.CREATIVE_MODE_TAB);
    public static final long SEED = 12345L;

    private static Host current;

    private final boolean client;
    private final List<ModFile> modFiles;
    private final List<ModContainer> mods = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;

    private Host(boolean client, List<ModFile> modFiles) {
        this.client = client;
        this.modFiles = modFiles;
    }

    /** Loads the mods on the classpath, starts the server with one player "Dev" and, if asked, the client. */
    public static Host start(Path runDir, boolean client) {
        if (current != null) current.close();
        NeoForge.resetEventBus();
        // The maker's mods start a launch with empty registries; the setup fills them again.
        com.obnerel.tcgpacks.auction.AuctionAPI.reset();
        com.obnerel.tcgpacks.retail.RetailAPI.reset();
        com.obnerel.tcgpacks.seller.SellerAPI.reset();
        com.obnerel.tycoonretail.api.RetailAPI.reset();
        ModList list = ModList.reset(true);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Host host = new Host(client, ModFile.findAll(loader));
        current = host;
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;

        // Construct each mod's entry classes, then wire its @EventBusSubscriber classes.
        for (ModFile file : host.modFiles) {
            List<Class<?>> entries = file.annotated(Mod.class, loader);
            entries.sort(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length)); // common first
            List<Class<?>> subscribers = file.annotated(EventBusSubscriber.class, loader);
            for (String modId : file.modIds) {
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer container = new ModContainer(modId, modBus);
                list.add(container);
                host.mods.add(container);
                for (Class<?> c : entries) {
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist))
                        construct(c, modBus, container, dist);
                }
                for (Class<?> c : subscribers) {
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    boolean ours = sub.modid().isEmpty() ? file.modIds.get(0).equals(modId) : sub.modid().equals(modId);
                    if (ours && Arrays.asList(sub.value()).contains(dist)) subscribe(c, sub.bus(), modBus);
                }
            }
        }
        for (String id : OTHER_MODS)
            if (!list.isLoaded(id)) list.add(new ModContainer(id, null));

        // Configs load right after construction, from <runDir>/config.
        for (ModContainer c : host.mods)
            for (ModConfig config : c.getConfigs())
                if (client || config.getType() != ModConfig.Type.CLIENT) config.load(runDir.resolve("config"));

        // The mod bus lifecycle, in NeoForge's order.
        for (ResourceKey<? extends Registry<?>> key : REGISTRIES) ModLoader.postEvent(new RegisterEvent(key, registry(key)));
        ModLoader.postEvent(new RegisterCapabilitiesEvent());
        NetworkRegistry.clear();
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        ModLoader.postEvent(common);
        common.runEnqueuedWork();
        if (client) {
            FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
            ModLoader.postEvent(clientSetup);
            clientSetup.runEnqueuedWork();
            // CLIENT posts RegisterClientExtensionsEvent, EntityRenderersEvent.RegisterRenderers,
            // RegisterMenuScreensEvent and RegisterClientReloadListenersEvent on the mod bus.
            for (ModContainer c : host.mods) Minecraft.postClientEvents(c.getEventBus());
        }

        // The integrated server, its player and the client.
        host.server = new MinecraftServer(runDir, SEED);
        ServerLifecycleHooks.setCurrentServer(host.server);
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        host.player = new ServerPlayer(host.server, host.server.overworld(), id, "Dev");
        host.server.getPlayerList().placeNewPlayer(host.player);
        if (client) Minecraft.start(runDir, host.server, host.player); // CLIENT: client level, local player, screen
        return host;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> registry(ResourceKey<? extends Registry<?>> key) {
        return BuiltInRegistries.byKey((ResourceKey) key);
    }

    /** Constructs a @Mod class, choosing the constructor by its parameter types as FML does. */
    private static void construct(Class<?> c, IEventBus modBus, ModContainer container, Dist dist) {
        Constructor<?>[] ctors = c.getConstructors();
        if (ctors.length != 1) throw new IllegalStateException(c + " needs exactly one public constructor");
        Class<?>[] types = ctors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Only IEventBus, ModContainer and Dist parameters are filled; FML also accepts its
            // FMLModContainer type here.
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = dist;
            else throw new IllegalStateException(c + " constructor takes an unsupported " + types[i]);
        }
        try {
            ctors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + c.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + c.getName(), e);
        }
    }

    /** Subscribes the static @SubscribeEvent methods: bus MOD/GAME as given, else by the event's type. */
    private static void subscribe(Class<?> c, EventBusSubscriber.Bus bus, IEventBus modBus) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            if (ann == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalStateException("@SubscribeEvent method " + m + " must be static and take one event");
            Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
            boolean toMod = bus == EventBusSubscriber.Bus.MOD
                    || bus == EventBusSubscriber.Bus.BOTH && IModBusEvent.class.isAssignableFrom(type);
            listen(toMod ? modBus : NeoForge.EVENT_BUS, m, type, ann);
        }
    }

    private static <T extends Event> void listen(IEventBus bus, Method m, Class<T> type, SubscribeEvent ann) {
        MethodHandle handle;
        try {
            m.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(m);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        bus.addListener(ann.priority(), ann.receiveCanceled(), type, event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        });
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The mod's classes carrying an annotation (e.g. the game test holders). */
    public List<Class<?>> modClasses(Class<? extends java.lang.annotation.Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        for (ModFile f : modFiles) found.addAll(f.annotated(annotation, Thread.currentThread().getContextClassLoader()));
        return found;
    }

    /** Runs n server ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer(() -> true);
    }

    // --- input, the way the game turns a click into calls ---

    /** Right click in the air: the held item's use on the client (its result is the server's to keep, the
     *  inventory being shared), then on the server. */
    public InteractionResult useItem(InteractionHand hand) {
        Minecraft mc = client ? Minecraft.getInstance() : null;
        if (mc != null && mc.player != null) { // the client works on its own copy of the stack, as over the network
            ItemStack held = mc.player.getItemInHand(hand);
            mc.player.setItemInHand(hand, held.copy());
            try {
                mc.player.getItemInHand(hand).use(mc.level, mc.player, hand);
            } finally {
                mc.player.setItemInHand(hand, held);
            }
        }
        // Unlike ServerPlayerGameMode.useItem, no spectator or cooldown check runs and no
        // RightClickItem event is posted. A creative player's stack count is also not restored
        // after use.
        ItemStack stack = player.getItemInHand(hand);
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> r = stack.use(player.level(), player, hand);
        ItemStack result = r.getObject();
        if (result != stack || result.getCount() != count)
            player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        return r.getResult();
    }

    /** Right click on a block face (server side, as ServerPlayerGameMode.useItemOn). */
    public InteractionResult useItemOn(BlockPos pos, Direction face, Vec3 hit, InteractionHand hand) {
        // Unlike the game's version, this posts no RightClickBlock event and skips the spectator
        // and item cooldown checks before the block is reached.
        Level level = player.level();
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        boolean hasItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isSecondaryUseActive() && hasItem
                && !(bypasses(player.getMainHandItem(), level, pos, player)
                && bypasses(player.getOffhandItem(), level, pos, player));
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(stack, level, player, hand, hitResult);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hitResult);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext ctx = new UseOnContext(player, hand, hitResult);
        if (!player.isCreative()) return stack.useOn(ctx);
        int count = stack.getCount();
        InteractionResult r = stack.useOn(ctx);
        stack.setCount(count); // creative keeps its stack
        return r;
    }

    /** Right click with the main hand on the centre of a block face. */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        Vec3 hit = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return useItemOn(pos, face, hit, InteractionHand.MAIN_HAND);
    }

    private static boolean bypasses(ItemStack stack, Level level, BlockPos pos, Player who) {
        return stack.isEmpty() || stack.getItem().doesSneakBypassUse(stack, level, pos, who);
    }

    /**
     * A player breaks a block: BreakEvent first; unless cancelled the block goes, onRemove dropping contents,
     * and outside creative its loot table drops.
     */
    public boolean breakBlock(Player who, BlockPos pos) {
        // Unlike the game, playerWillDestroy is never called and the held tool is neither checked
        // for correct drops nor damaged. No experience drops either, and the loot table ignores
        // the tool.
        Level level = who.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, who)).isCanceled()) return false;
        if (!level.removeBlock(pos, false)) return false;
        if (!who.isCreative()) Block.dropResources(state, level, pos);
        return true;
    }

    public boolean breakBlock(BlockPos pos) {
        return breakBlock(player, pos);
    }

    /** Saves, stops client and server and clears the statics, so another Host can start in this JVM. */
    @Override
    public void close() {
        if (current != this) return;
        current = null;
        try {
            if (server != null) server.saveAll();
        } finally {
            if (client) Minecraft.stop();
            ServerLifecycleHooks.setCurrentServer(null);
            for (ModContainer c : mods) for (ModConfig config : c.getConfigs()) config.getSpec().unload();
            ModList.reset(false);
            NetworkRegistry.clear();
            NeoForge.resetEventBus();
        }
    }

    /** Runs the mod's game tests (see GameTestServer). */
    public static void main(String[] args) {
        net.neoforged.neoforge.gametest.GameTestServer.main(args);
    }
}

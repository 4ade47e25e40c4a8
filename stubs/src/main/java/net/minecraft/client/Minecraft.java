// Stand-in for Minecraft's client: level view, local player, screen, window, font, and painting the GUI to an image.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    @Nullable
    private static Minecraft instance;
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MultiPlayerGameMode gameMode;
    public final ClientLevel level;
    public final LocalPlayer player;
    @Nullable
    public Screen screen;
    /** What the crosshair points at; set by the host (or a test). */
    @Nullable
    public HitResult hitResult;
    private final Window window = new Window(854, 480, 2);
    private final LanguageManager languageManager = new LanguageManager(options);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    /** The mod's assets, read from the classpath as a resource pack would. */
    private final ResourceManager resourceManager = Minecraft::classpathResource;
    private final ModelManager modelManager = new ModelManager(resourceManager);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private List<String> frameText = List.of();
    private Set<ResourceLocation> frameTextures = Set.of();

    private Minecraft(MinecraftServer server, ServerPlayer serverPlayer) {
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
    }

    /** Null until the client is started. */
    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Client registrations on the mod bus, in NeoForge's order after FMLClientSetupEvent. Kept statically, as
     * the real registries are, until a client starts.
     */
    public static void postClientEvents(IEventBus modBus) {
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
    }

    /** Starts the client on the integrated server and runs the first resource reload. */
    public static Minecraft start(Path runDir, MinecraftServer server, ServerPlayer serverPlayer) {
        instance = new Minecraft(server, serverPlayer);
        instance.reloadResources();
        return instance;
    }

    /** Drops the client (the host closing down). */
    public static void stop() {
        instance = null;
        RELOAD_LISTENERS.clear();
    }

    /** Loads the models, builds the block entity renderers and tells every reload listener. */
    public void reloadResources() {
        modelManager.reload();
        blockEntityRenderDispatcher.reload();
        for (PreparableReloadListener listener : RELOAD_LISTENERS) {
            if (listener instanceof ResourceManagerReloadListener l) l.onResourceManagerReload(resourceManager);
        }
    }

    private static Optional<Resource> classpathResource(ResourceLocation id) {
        URL url = Minecraft.class.getClassLoader()
                .getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource());
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Shows {@code screen} (null: back to the game), laid out at the window's GUI size. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** A frame with the mouse away from everything. */
    public BufferedImage paint() {
        return paint(-1, -1);
    }

    /** A frame: the world backdrop, the HUD overlay (RenderGuiEvent.Post), then the current screen. */
    public BufferedImage paint(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image, (int) window.getGuiScale());
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF7A9CC6);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (screen != null) screen.render(g, mouseX, mouseY, 0.0F);
        frameText = g.texts();
        frameTextures = g.textures();
        return image;
    }

    /** The strings drawn in the last painted frame, in order. */
    public List<String> frameText() {
        return frameText;
    }

    /** The textures blitted in the last painted frame. */
    public Set<ResourceLocation> frameTextures() {
        return frameTextures;
    }

    /** Paints a frame and saves it as PNG. */
    public void screenshot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(paint(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for Minecraft's ModelManager: reads the mods' block state files and block and item models, and reports what the game would show as missing.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelManager.class);

    /** The game's own models that mods build on: whether they have geometry, and the texture slots they need. */
    private record Builtin(boolean geometry, List<String> slots) {}

    private static final Map<String, Builtin> BUILTIN = Map.of(
            "minecraft:block/block", new Builtin(false, List.of()),
            "minecraft:block/cube_all", new Builtin(true, List.of("all")),
            "minecraft:item/generated", new Builtin(true, List.of("layer0")),
            "minecraft:builtin/entity", new Builtin(false, List.of()));

    /** A model with its parents: geometry, whether the item's own renderer draws it. */
    private record Model(boolean geometry, boolean customRenderer) {}

    private final ResourceManager resources;
    // Each model read once a reload, null where a file is missing: variants and block items share models.
    private final Map<ResourceLocation, Model> loaded = new HashMap<>();
    private final Set<Item> customRendered = new HashSet<>();
    private final List<String> problems = new ArrayList<>();

    public ModelManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Loads the models of every block and item outside the game's own namespace. */
    public void reload() {
        loaded.clear();
        customRendered.clear();
        problems.clear();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id.getNamespace().equals("minecraft")) continue;
            JsonObject states = json(id.getNamespace(), "blockstates/" + id.getPath() + ".json");
            if (states == null) {
                problem("no block state file for block " + id);
                continue;
            }
            boolean geometry = false;
            for (Map.Entry<String, JsonElement> variant : states.getAsJsonObject("variants").entrySet()) {
                Model m = model(ResourceLocation.parse(variant.getValue().getAsJsonObject().get("model").getAsString()));
                geometry |= m != null && m.geometry();
            }
            // An empty model on a block that occludes leaves a hole where its neighbours' faces were culled.
            if (!geometry && block.defaultBlockState().canOcclude())
                problem("block " + id + " has an empty model but hides its neighbours' faces");
        }
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id.getNamespace().equals("minecraft")) continue;
            Model m = model(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath()));
            if (m != null && m.customRenderer()) customRendered.add(item);
        }
    }

    /** What the loading found missing, as the game logs it. */
    public List<String> problems() {
        return problems;
    }

    /** Whether the item's model has builtin/entity as its parent, so the item's own renderer draws it. */
    public boolean isCustomRenderer(Item item) {
        return customRendered.contains(item);
    }

    @Nullable
    private Model model(ResourceLocation name) {
        if (!loaded.containsKey(name)) loaded.put(name, load(name));
        return loaded.get(name);
    }

    /** Reads a model and its parents and checks the textures they name; null if a file is missing. */
    @Nullable
    private Model load(ResourceLocation name) {
        Map<String, String> textures = new HashMap<>();
        List<String> slots = new ArrayList<>();
        boolean geometry = false;
        ResourceLocation at = name;
        while (!at.getNamespace().equals("minecraft")) {
            JsonObject model = json(at.getNamespace(), "models/" + at.getPath() + ".json");
            if (model == null) {
                problem("missing model " + at + (at == name ? "" : " (parent of " + name + ")"));
                return null;
            }
            if (model.has("textures"))
                model.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            if (model.has("elements")) {
                geometry = true;
                for (JsonElement element : model.getAsJsonArray("elements"))
                    for (Map.Entry<String, JsonElement> face : element.getAsJsonObject().getAsJsonObject("faces").entrySet())
                        slots.add(face.getValue().getAsJsonObject().get("texture").getAsString().substring(1));
            }
            if (!model.has("parent")) break;
            at = ResourceLocation.parse(model.get("parent").getAsString());
        }
        Builtin builtin = at.getNamespace().equals("minecraft") ? BUILTIN.get(at.toString()) : null;
        if (at.getNamespace().equals("minecraft") && builtin == null) problem("model " + name + " builds on " + at + ", unknown here");
        if (builtin != null) {
            geometry |= builtin.geometry();
            slots.addAll(builtin.slots());
        }
        for (String slot : slots) {
            String texture = textures.get(slot);
            while (texture != null && texture.startsWith("#")) texture = textures.get(texture.substring(1));
            if (texture == null) problem("model " + name + " sets no texture #" + slot);
        }
        for (String texture : new HashSet<>(textures.values())) {
            if (texture.startsWith("#")) continue;
            ResourceLocation t = ResourceLocation.parse(texture);
            if (!t.getNamespace().equals("minecraft") && resources.getResource(
                    ResourceLocation.fromNamespaceAndPath(t.getNamespace(), "textures/" + t.getPath() + ".png")).isEmpty())
                problem("model " + name + " names texture " + t + ", missing");
        }
        return new Model(geometry, builtin != null && at.getPath().equals("builtin/entity"));
    }

    private void problem(String text) {
        LOGGER.warn(text);
        problems.add(text);
    }

    /** The asset's JSON; null if the jar has no such asset. */
    @Nullable
    private static JsonObject json(String namespace, String path) {
        InputStream in = ModelManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path);
        if (in == null) return null;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

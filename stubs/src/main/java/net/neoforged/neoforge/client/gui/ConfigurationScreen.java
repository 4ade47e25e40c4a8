// Stand-in for NeoForge's ConfigurationScreen: a plain page listing a mod's config entries and their values.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    /** One heading per config file, then "path = value" per entry (the default while not loaded). */
    @Override
    protected void init() {
        // Only builds read-only text lines and a Done button, whereas NeoForge's
        // ConfigurationScreen lets the player browse each config type and edit and save its
        // values.
        lines.clear();
        for (ModConfig config : container.getConfigs()) {
            ModConfigSpec spec = config.getSpec();
            lines.add(config.getType() + ": " + config.getFileName());
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                lines.add("  " + String.join(".", value.getPath()) + " = "
                        + (spec.isLoaded() ? value.get() : value.getDefault()));
            }
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), 12, 26 + i * 11, 0xE0E0E0, false);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}

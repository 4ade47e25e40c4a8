/*
 * Shows a piece's dossier in a scrollable panel. init sizes the panel from the screen, wraps the
 * title and each PieceText.dossier line into Rows with spacing, and totals contentHeight. render
 * draws the title fixed at the top and the rows offset by scroll inside a scissor area, plus a
 * scrollbar. Wheel and key input keep scroll clamped to between 0 and maxScroll. The replica flag
 * and owners list are read from the stack once, at construction.
 */
package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.value.PieceText;
import com.obnerel.tycooncollectibles.world.Authenticity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * A piece's dossier as a scrollable panel.
 */
public class DossierScreen extends Screen {
    private static final int LINE = 10;

    /**
     * before and after are extra pixels around the line: 8 before the first line of a bold
     * heading, and 4 after the last wrapped line of every component.
     */
    private record Row(FormattedCharSequence text, int before, int after) {
    }

    private final Pieces.Piece piece;
    private final List<Row> rows = new ArrayList<>();
    private List<FormattedCharSequence> title = List.of();
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    private int panelBottom;
    private int viewTop;
    private int contentHeight;
    /**
     * Pixel offset into the content. init only clamps it, so the position survives a resize.
     */
    private double scroll;

    // Read from the stack the dossier was opened for.
    private final boolean replica;
    private final List<String> owners;

    public DossierScreen(Pieces.Piece piece, ItemStack stack) {
        super(Component.translatable(piece.key()));
        this.piece = piece;
        this.replica = Authenticity.isReplica(stack);
        this.owners = Authenticity.owners(stack);
    }

    public static void open(Pieces.Piece piece, ItemStack stack) {
        Minecraft.getInstance().setScreen(new DossierScreen(piece, stack));
    }

    @Override
    protected void init() {
        // The panel is at most 340 wide with 12 pixels of margin on each side; a screen 300 wide
        // gives 276.
        int panelWidth = Math.min(width - 24, 340);
        panelLeft = (width - panelWidth) / 2;
        panelRight = panelLeft + panelWidth;
        panelTop = 12;
        panelBottom = height - 34;
        int textWidth = panelWidth - 22;

        title = font.split(Component.translatable(piece.key())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), textWidth);
        // With one title line: 12 + 8 + 10 + 6 puts the scrolled area at y 36.
        viewTop = panelTop + 8 + title.size() * LINE + 6;

        rows.clear();
        int y = 0;
        for (Component c : PieceText.dossier(piece,
                CalendarAPI.today(minecraft.level), replica, owners)) {
            boolean heading = c.getStyle().isBold();
            List<FormattedCharSequence> wrapped = font.split(c, textWidth);
            for (int i = 0; i < wrapped.size(); i++) {
                // A heading that wraps to two lines yields rows (8, 0) and (0, 4), adding 8+10+0 +
                // 0+10+4 = 32 to y.
                Row r = new Row(wrapped.get(i), i == 0 && heading ? 8 : 0,
                        i == wrapped.size() - 1 ? 4 : 0);
                rows.add(r);
                y += r.before() + LINE + r.after();
            }
        }
        contentHeight = y;
        // Re-clamped because the new content may be shorter than the old scroll position.
        scroll = Mth.clamp(scroll, 0, maxScroll());

        addRenderableWidget(Button.builder(Component.translatable("tycooncollectibles.dossier.close"),
                        b -> onClose())
                .bounds(width / 2 - 50, height - 26, 100, 20).build());
    }

    private int viewHeight() {
        // Leaves a 4-pixel gap above the panel's bottom edge.
        return panelBottom - viewTop - 4;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - viewHeight());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.fill(panelLeft, panelTop, panelRight, panelBottom, 0xE0141018);
        g.renderOutline(panelLeft, panelTop, panelRight - panelLeft, panelBottom - panelTop, 0xFF8A6A3A);

        int ty = panelTop + 8;
        for (FormattedCharSequence l : title) {
            g.drawString(font, l, panelLeft + 10, ty, 0xFFFFFF, true);
            ty += LINE;
        }

        g.enableScissor(panelLeft + 1, viewTop, panelRight - 1, panelBottom - 2);
        // Content coordinates shifted up by the scroll amount.
        int y = viewTop - (int) scroll;
        for (Row r : rows) {
            y += r.before();
            // Skips rows wholly outside the visible strip; the scissor clips rows that are only
            // partly visible.
            if (y > viewTop - LINE && y < panelBottom) {
                g.drawString(font, r.text(), panelLeft + 10, y, 0xFFFFFF, false);
            }
            y += LINE + r.after();
        }
        g.disableScissor();

        int max = maxScroll();
        if (max > 0) {
            int trackH = viewHeight();
            // The bar length is proportional to the visible fraction, with a minimum of 14. A
            // 200-pixel track with 800 pixels of content gives 50.
            int barH = Math.max(14, trackH * trackH / contentHeight);
            // Maps scroll / max onto the track's free length, so the bar touches the bottom
            // exactly at max.
            int barY = viewTop + (int) ((trackH - barH) * (scroll / max));
            g.fill(panelRight - 6, barY, panelRight - 3, barY + barH, 0xFF8A6A3A);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Each wheel notch moves 18 pixels; a positive scrollY scrolls toward the top.
        scroll = Mth.clamp(scroll - scrollY * 18, 0, maxScroll());
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Arrow and page keys scroll the panel.
        double step = switch (key) {
            // GLFW key codes. Page steps are one view height minus 10, so 10 pixels of the
            // previous view stay visible.
            case 265 -> -14; // UP
            case 264 -> 14; // DOWN
            case 266 -> -(viewHeight() - 10.0); // PAGE UP
            case 267 -> viewHeight() - 10.0; // PAGE DOWN
            default -> 0;
        };
        if (step != 0) {
            scroll = Mth.clamp(scroll + step, 0, maxScroll());
            return true;
        }
        // All other keys, such as Escape, keep their default handling.
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

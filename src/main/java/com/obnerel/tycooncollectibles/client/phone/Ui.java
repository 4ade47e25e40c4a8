package com.obnerel.tycooncollectibles.client.phone;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Shared drawing helpers for the phone. */
final class Ui {

    private Ui() {}

    // --- Theme. The palette is mutable: theme(...) re-assigns the same names, so every
    // component recolors together. Read these at render time. ---

    enum Theme { LIGHT, DARK }

    private static Theme theme = Theme.LIGHT;

    static int PAGE, CARD, LINE_COLOR, SIDEBAR, TEXT, MUTED, FAINT;
    static int BRAND, BRAND_HOVER, BRAND_DARK, BRAND_DEEP, BRAND_LIGHT, BRAND_FAINT, ON_BRAND, ON_BRAND_MUTED;
    static int GOLD, DANGER, DANGER_LIGHT, SUCCESS, SUCCESS_LIGHT, WARN, WARN_LIGHT;
    static int STATUS, STATUS_TEXT, STATUS_MUTED, STATUS_OK;

    static {
        // The static fields start at 0, fully transparent, so the light palette must be assigned
        // before anything reads them.
        theme(Theme.LIGHT);
    }

    static Theme theme() { return theme; }

    static void theme(Theme t) {
        // Both branches assign every palette field, so switching themes never leaves a color from
        // the other theme behind.
        theme = t;
        if (t == Theme.DARK) {
            PAGE = 0xFF111317;          // near-black
            CARD = 0xFF1B1E24;
            LINE_COLOR = 0xFF2B2F37;
            SIDEBAR = 0xFF15181D;
            TEXT = 0xFFE8EAEE;
            MUTED = 0xFF9AA0A9;
            FAINT = 0xFF626873;
            BRAND = 0xFF1F9A84;
            BRAND_HOVER = 0xFF27B096;
            BRAND_DARK = 0xFF7EDCC5;
            BRAND_DEEP = 0xFF0F5A4C;
            BRAND_LIGHT = 0xFF245247;
            BRAND_FAINT = 0xFF192F2B;
            ON_BRAND = 0xFFFFFFFF;      // text on brand fills stays light either way
            ON_BRAND_MUTED = 0xFFCFF0E7;
            GOLD = 0xFFF2C544;
            DANGER = 0xFFEF6A5E;
            DANGER_LIGHT = 0xFF3B1F1C;
            SUCCESS = 0xFF4FCB82;
            SUCCESS_LIGHT = 0xFF1B3324;
            WARN = 0xFFE9B949;
            WARN_LIGHT = 0xFF3A2F14;
        } else {
            PAGE = 0xFFF3F4F6;
            CARD = 0xFFFFFFFF;
            LINE_COLOR = 0xFFE4E6EA;
            SIDEBAR = 0xFFFAFAFB;
            TEXT = 0xFF1B1D21;
            MUTED = 0xFF6B7078;
            FAINT = 0xFFA0A5AD;
            BRAND = 0xFF0E6E60;
            BRAND_HOVER = 0xFF095046;
            BRAND_DARK = 0xFF095046;
            BRAND_DEEP = 0xFF095046;
            BRAND_LIGHT = 0xFFDCEFEA;
            BRAND_FAINT = 0xFFEEF7F4;
            ON_BRAND = 0xFFFFFFFF;
            ON_BRAND_MUTED = 0xFFDCEFEA;
            GOLD = 0xFFE8B52A;
            DANGER = 0xFFC9372C;
            DANGER_LIGHT = 0xFFFBE4E1;
            SUCCESS = 0xFF2E8B57;
            SUCCESS_LIGHT = 0xFFDFF3E7;
            WARN = 0xFFB7791F;
            WARN_LIGHT = 0xFFFBF0D9;
        }
        // The status colors are set outside the branches because they are almost identical in both
        // themes.
        STATUS = t == Theme.DARK ? 0xFF000000 : 0xFF0B0C0F; // the status bar stays dark either way
        STATUS_TEXT = 0xFFFFFFFF;
        STATUS_MUTED = 0xFFD0D3D8;
        STATUS_OK = 0xFF4CD964;
    }

    // Indexes into the icon strip.
    static final int I_SEARCH = 0, I_STAR = 1, I_STAR_FILLED = 2, I_BACK = 3, I_FORWARD = 4,
            I_HOME = 5, I_USER = 6, I_CHECK = 7, I_CLOSE = 8, I_SHIELD = 9, I_CLOCK = 10,
            I_TAG = 11, I_BAG = 12, I_SORT = 13, I_INFO = 14, I_CALENDAR = 15, I_GRID = 16,
            I_WIFI = 17, I_CART = 18, I_CHEVRON_DOWN = 19, I_SUN = 20, I_MOON = 21;

    private static final int ICON_CELL = 24;
    /**
     * 22 icons at 24px each make 528px, one row; I_MOON (21) is sampled from u = 504.
     */
    private static final int SHEET_W = 528;

    // --- Coordinate space --------------------------------------------------------

    /** All layout is laid out in a virtual space, scaled to real pixels by {@code unit}. */
    private static int originX;
    private static int originY;
    private static int unit = 1;
    /** RenderSystem.enableScissor takes window pixels with a bottom-left origin; our clip rects and
     *  mouse coordinates are top-left. This bridges the two. */
    private static int windowH;

    /**
     * Must be called before clip(), which converts layout coordinates with these values.
     */
    static void space(int ox, int oy, int scale, int winH) {
        originX = ox;
        originY = oy;
        unit = scale;
        windowH = winH;
    }

    static int unit() {
        return unit;
    }

    /** Scissor to a rect in layout space. Flushes first so nothing queued draws unclipped. */
    static void clip(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Queued draws are flushed so they render under the previous scissor, not this one.
        g.flush();
        int px0 = originX + x0 * unit;
        int py1 = originY + y1 * unit;
        // The bottom edge y1 sets the flipped y. With origin y 20, unit 2, y1 = 15 and windowH
        // 480: py1 = 50, so the scissor y is 430.
        RenderSystem.enableScissor(px0, windowH - py1,
                Math.max(0, (x1 - x0) * unit), Math.max(0, (y1 - y0) * unit));
    }

    static void unclip(GuiGraphics g) {
        // Flushing first keeps draws queued inside the clip clipped before it is lifted.
        g.flush();
        RenderSystem.disableScissor();
    }

    // --- Drawing -----------------------------------------------------------------

    /** A 24px cell from the 528x24 icon strip, scaled to {@code size} and tinted to {@code color};
     *  a zero alpha draws opaque. */
    static void icon(GuiGraphics g, int index, int x, int y, int size, int color) {
        // >>> keeps the alpha unsigned; >> would sign-extend 0xFF colors into a negative value.
        float a = (color >>> 24) / 255.0F;
        g.setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, a == 0 ? 1.0F : a);
        g.blit(ICONS, x, y, size, size, index * ICON_CELL, 0, ICON_CELL, ICON_CELL, SHEET_W, ICON_CELL);
        // The tint is reset so later blits aren't colored by it.
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    static final ResourceLocation ICONS = ResourceLocation.fromNamespaceAndPath(
            "tycooncollectibles", "textures/gui/phone/icons.png");

    // The logo, as a small and a large texture.
    static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/gui/phone/logo.png");
    static final ResourceLocation LOGO_BIG =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/gui/phone/logo_big.png");

    /** Draws the logo, using the large texture above 32px. */
    static void logo(GuiGraphics g, int x, int y, int size) {
        var tex = size > 32 ? LOGO_BIG : LOGO;
        // Each texture is sampled whole at its own size, 64 or 32, then scaled to size.
        int n = size > 32 ? 64 : 32;
        g.blit(tex, x, y, size, size, 0, 0, n, n, n, n);
    }

    // --- The body frame, drawn nine-slice around the screen rect --

    static final ResourceLocation FRAME =
            ResourceLocation.fromNamespaceAndPath("tycooncollectibles", "textures/gui/phone/frame.png");

    static final int FRAME_TEX = 192;   // the frame texture's size
    static final int FRAME_CORNER = 48; // the corner's on-screen size
    static final int BEZEL = 20;        // bezel thickness around the screen
    static final int LINE = 11; // line height

    /** Corners at fixed size, edges stretched between them. */
    static void frame(GuiGraphics g, int sx0, int sy0, int sx1, int sy1) {
        int x0 = sx0 - BEZEL;
        int y0 = sy0 - BEZEL;
        int x1 = sx1 + BEZEL;
        int y1 = sy1 + BEZEL;
        int c = FRAME_CORNER;
        int t = FRAME_TEX;
        // The middle strip is 192 - 2 * 48 = 96 texels, stretched along each edge.
        int mid = t - 2 * c;
        g.blit(FRAME, x0, y0, c, c, 0, 0, c, c, t, t);
        g.blit(FRAME, x1 - c, y0, c, c, t - c, 0, c, c, t, t);
        g.blit(FRAME, x0, y1 - c, c, c, 0, t - c, c, c, t, t);
        g.blit(FRAME, x1 - c, y1 - c, c, c, t - c, t - c, c, c, t, t);
        int w = x1 - x0 - 2 * c;
        int h = y1 - y0 - 2 * c;
        // When the framed area is narrower than two corners, the edges are skipped and the corners
        // may overlap.
        if (w > 0) {
            g.blit(FRAME, x0 + c, y0, w, c, c, 0, mid, c, t, t);
            g.blit(FRAME, x0 + c, y1 - c, w, c, c, t - c, mid, c, t, t);
        }
        if (h > 0) {
            g.blit(FRAME, x0, y0 + c, c, h, 0, c, c, mid, t, t);
            g.blit(FRAME, x1 - c, y0 + c, c, h, t - c, c, c, mid, t, t);
        }
    }

    /** Horizontal inset of row {@code i} inside a corner of radius {@code r}. */
    private static int inset(int r, int i) {
        // For r = 4, row 0 has d = 3.5 and sqrt(3.75) ≈ 1.94, which rounds to 2, giving an inset
        // of 2; row 3 gives an inset of 0.
        double d = r - i - 0.5; // sample the row's center, not its edges
        return r - (int) Math.round(Math.sqrt(Math.max(0, r * r - d * d)));
    }

    /** Axis rect, every corner rounded to {@code r}: square body + corner stripes. */
    static void box(GuiGraphics g, int x0, int y0, int x1, int y1, int r, int color) {
        int h = y1 - y0;
        // The radius is capped at half the shorter side so the top and bottom stripes never
        // overlap the body.
        r = Math.min(r, Math.min(h / 2, (x1 - x0) / 2));
        if (r <= 0) {
            g.fill(x0, y0, x1, y1, color);
            return;
        }
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            // Row i from the top and row i from the bottom get the same inset, mirroring the
            // corners.
            g.fill(x0 + in, y0 + i, x1 - in, y0 + i + 1, color);
            g.fill(x0 + in, y1 - i - 1, x1 - in, y1 - i, color);
        }
        // The straight body fills the rows between the r corner rows at each end.
        g.fill(x0, y0 + r, x1, y1 - r, color);
    }

    /** A bordered surface: fill drawn one pixel inside the border, corners concentric. */
    static void framed(GuiGraphics g, int x0, int y0, int x1, int y1, int r, int fill, int border) {
        box(g, x0, y0, x1, y1, r, border);
        // The inner radius is one less so the curves stay concentric; r = 0 stays square.
        box(g, x0 + 1, y0 + 1, x1 - 1, y1 - 1, Math.max(0, r - 1), fill);
    }

    /** A soft drop shadow: three offset black boxes at low alpha, stronger in the dark theme. */
    static void shadow(GuiGraphics g, int x0, int y0, int x1, int y1, int r) {
        // The three boxes overlap, so the darkest band is roughly three times this alpha.
        float a = theme == Theme.DARK ? 0.12F : 0.035F;
        for (int i = 1; i <= 3; i++) {
            // Each layer reaches i px lower and i - 1 px wider with a larger radius, so the shadow
            // falls mostly below.
            box(g, x0 - i + 1, y0 + i, x1 + i - 1, y1 + i, r + i, alpha(0xFF000000, a));
        }
    }

    /** Rounded button with its label centered inside a 4px padding. */
    static void button(GuiGraphics g, Font font,
                       int x0, int y0, int x1, int y1, Component label, int fill, int text) {
        // The radius is capped at 8 or half the height, so short buttons come out as pills.
        box(g, x0, y0, x1, y1, Math.min(8, (y1 - y0) / 2), fill);
        // For a 20px-tall button the label sits at y0 + 7.
        centered(g, font, label, x0 + 4, x1 - 4, y0 + (y1 - y0 - 8) / 2 + 1, text);
    }

    /** A short label centered in [x0,x1] at y — for buttons, chips, anything fixed-width. Truncates
     *  if the label won't fit, so a long translated string can't spill past its container. */
    static void centered(GuiGraphics g, Font font,
                         Component text, int x0, int x1, int y, int color) {
        // Leaves 2px of slack so the label never touches the container edges.
        FormattedCharSequence seq = fit(font, text, x1 - x0 - 2);
        int w = font.width(seq);
        g.drawString(font, seq, x0 + (x1 - x0 - w) / 2, y, color, false);
    }

    /** Draws text at twice the size. */
    static void text2(GuiGraphics g, Font font,
                      FormattedCharSequence seq, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // Translating before scaling keeps x, y in unscaled coordinates; only the glyphs double.
        g.pose().scale(2f, 2f, 1f);
        g.drawString(font, seq, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Truncate a label to fit {@code width}, appending "...". Returns a visual-ordered sequence
     *  ready to draw. */
    static FormattedCharSequence fit(
            Font font, Component text, int width) {
        if (font.width(text) <= width) return text.getVisualOrderText();
        String dots = "...";
        var composite = FormattedText.composite(
                font.substrByWidth(text, Math.max(0, width - font.width(dots))),
                FormattedText.of(dots));
        return Language.getInstance().getVisualOrder(composite);
    }

    /** Wrap a label to at most {@code maxLines}, clamping the last line with "...". */
    static List<FormattedCharSequence> wrap(
            Font font, Component text, int width, int maxLines) {
        // The width is floored at 10 so a tiny or negative width can't produce a degenerate split.
        var lines = font.split(text, Math.max(10, width));
        // maxLines must be at least 1; 0 makes subList(0, -1) throw.
        if (lines.size() <= maxLines) return lines;
        var parts = font.getSplitter().splitLines(text, Math.max(10, width), text.getStyle());
        var out = new ArrayList<>(lines.subList(0, maxLines - 1));
        StringBuilder rest = new StringBuilder();
        // All overflow lines are joined with spaces onto the last line and then cut to fit with
        // dots; only the root style of text is kept.
        for (int i = maxLines - 1; i < parts.size(); i++) {
            rest.append(parts.get(i).getString());
            if (i < parts.size() - 1) rest.append(' ');
        }
        out.add(fit(font, Component.literal(rest.toString()).withStyle(text.getStyle()), width));
        return out;
    }

    /** Cubic ease-out, 0..1, over [start, start + duration]. */
    static float ease(long now, long start, long duration) {
        // At the halfway point, t = 0.5 gives 1 - 0.125 = 0.875.
        float t = Mth.clamp((float) (now - start) / duration, 0, 1);
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    /** {@code color} with its alpha scaled by {@code f}; a zero alpha counts as opaque. */
    static int alpha(int color, float f) {
        // Same rule as icon(): a zero alpha is treated as 255.
        int a = (color >>> 24) == 0 ? 255 : color >>> 24;
        // For 0xFF000000 and f = 0.12: 255 × 0.12 = 30.6, which rounds to 31.
        a = Mth.clamp(Math.round(a * f), 0, 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Point-in-rect. */
    static boolean over(double mx, double my, int x0, int y0, int x1, int y1) {
        // Half-open, like fill(): the right and bottom edges are outside the rect.
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }
}

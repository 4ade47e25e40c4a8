// Stand-in for Minecraft's GuiGraphics: paints GUI calls onto a java.awt image and records the text and textures drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Paints each GUI call straight onto a java.awt image through one Graphics2D, scaled by the gui
 * scale, and records every string drawn and texture blitted; Minecraft's GuiGraphics batches into
 * render buffers and draws real textures, item models and its own glyphs.
 */
public class GuiGraphics {
    /**
     * Text uses AWT's Dialog font at 8 points, not Minecraft's bitmap font, so glyph pixels differ
     * although widths still count 6 px per character.
     */
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 8);

    private final Graphics2D canvas;
    private final int scale;
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private final Set<ResourceLocation> textures = new LinkedHashSet<>();
    private float[] tint = {1, 1, 1, 1};

    /** Paints onto {@code image} (window pixels) at {@code guiScale} window pixels per GUI pixel. */
    public GuiGraphics(BufferedImage image, int guiScale) {
        canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        canvas.setFont(GLYPHS);
        scale = guiScale;
        guiWidth = image.getWidth() / guiScale;
        guiHeight = image.getHeight() / guiScale;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Every string drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    /** Every texture blit drew from so far. */
    public Set<ResourceLocation> textures() {
        return textures;
    }

    /** Drawing is immediate; nothing is queued. */
    public void flush() {
    }

    /** Sets the pose and scissor on the canvas for the next primitive. */
    private Graphics2D begin(int argb) {
        canvas.setTransform(new AffineTransform());
        canvas.setClip(RenderSystem.scissorBox());
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        // Only the pose's 2D part is applied and its z is dropped, so drawing order alone decides
        // what lies on top; in Minecraft a higher z, such as a tooltip's 400, draws above what
        // came before.
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        canvas.setTransform(t);
        canvas.setColor(new Color(argb, true));
        return canvas;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        begin(color).fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Clips to a GUI rect (placed by the pose), inside any scissor already on. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Matrix4f m = pose.last().pose();
        Vector3f a = m.transformPosition(x0, y0, 0, new Vector3f());
        Vector3f b = m.transformPosition(x1, y1, 0, new Vector3f());
        Rectangle r = new Rectangle(Math.round(Math.min(a.x, b.x) * scale), Math.round(Math.min(a.y, b.y) * scale),
                Math.round(Math.abs(b.x - a.x) * scale), Math.round(Math.abs(b.y - a.y) * scale));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        applyScissor();
    }

    public void disableScissor() {
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        Rectangle r = scissors.peek();
        if (r == null) {
            RenderSystem.disableScissor();
        } else {
            RenderSystem.enableScissor(r.x, guiHeight * scale - r.y - r.height, Math.max(0, r.width), Math.max(0, r.height));
        }
    }

    /** Tints what blit draws. */
    public void setColor(float red, float green, float blue, float alpha) {
        tint = new float[]{red, green, blue, alpha};
    }

    /** A texture region, painted as a flat placeholder box in the tint: outlined, see-through inside. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        textures.add(texture);
        // No texture pixels are read, so u, v and the sizes after height have no effect, unlike
        // Minecraft, which samples that region of the texture.
        int rgb = Math.round(tint[0] * 160) << 16 | Math.round(tint[1] * 160) << 8 | Math.round(tint[2] * 160);
        int alpha = Math.round(tint[3] * 255);
        fill(x, y, x + width, y + height, alpha * 3 / 8 << 24 | rgb);
        renderOutline(x, y, width, height, alpha << 24 | rgb);
    }

    /** An item icon, painted as a flat placeholder box. */
    public void renderItem(ItemStack stack, int x, int y) {
        // Minecraft renders the item's model; here every non-empty stack gives the same brown
        // square.
        if (!stack.isEmpty()) fill(x + 1, y + 1, x + 15, y + 15, 0xFFB0805A);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] codes = text.codePoints().toArray();
        return draw(text, codes, new Style[codes.length], x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        List<Integer> codes = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            codes.add(codePoint);
            styles.add(style);
            return true;
        });
        int[] cps = codes.stream().mapToInt(Integer::intValue).toArray();
        return draw(new String(cps, 0, cps.length), cps, styles.toArray(new Style[0]), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence seq = text.getVisualOrderText();
        drawString(font, seq, x - font.width(seq) / 2, y, color, true);
    }

    /** Each character in its own 6 px cell; a style colour overrides the given one. */
    private int draw(String text, int[] codes, Style[] styles, int x, int y, int color, boolean shadow) {
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        for (int pass = shadow ? 0 : 1; pass < 2; pass++) {
            int off = pass == 0 ? 1 : 0;
            for (int i = 0; i < codes.length; i++) {
                TextColor style = styles[i] == null ? null : styles[i].getColor();
                int c = style == null ? color : color & 0xFF000000 | style.getValue();
                if (pass == 0) c = c & 0xFF000000 | (c & 0xFCFCFC) >> 2;
                begin(c).drawString(new String(Character.toChars(codes[i])),
                        x + i * Font.CHAR_WIDTH + off, y + 7 + off);
            }
        }
        return x + codes.length * Font.CHAR_WIDTH;
    }

    /** A tooltip box beside the mouse: the lines, wrapped to the screen's width, over a dark panel. */
    public void renderComponentTooltip(Font font, List<Component> components, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (Component c : components) lines.addAll(font.split(c, guiWidth - 8));
        if (lines.isEmpty()) return;
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 + (lines.size() > 1 ? 2 : 0) - 2;
        int x = Math.max(4, Math.min(mouseX + 12, guiWidth - w - 4));
        int y = Math.max(4, Math.min(mouseY - 12, guiHeight - h - 4));
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }
}

// Stand-in for Minecraft's EditBox: a one-line text field with cursor, filter, length limit and hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One-line text field holding a value and cursor, with filter, length limit, hint and responder;
 * unlike Minecraft's EditBox it has no selection, shift or control-key shortcuts, clipboard or
 * cursor blink.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextShadow(boolean shadow) {
        textShadow = shadow;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Replaces the text around the cursor, if the result passes the filter. */
    private void edit(int from, int to, String text) {
        String next = value.substring(0, from) + text + value.substring(to);
        // An insert that would pass maxLength is refused whole; Minecraft instead cuts the
        // inserted text down to the room left.
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursor = from + text.length();
        changed();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        edit(cursor, cursor, String.valueOf(c));
        return true;
    }

    /** Backspace, delete, arrows, home and end. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> { if (cursor > 0) edit(cursor - 1, cursor, ""); }
            case 261 -> { if (cursor < value.length()) edit(cursor, cursor + 1, ""); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int textY() {
        return bordered ? getY() + (height - 8) / 2 : getY();
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        cursor = Math.max(0, Math.min(value.length(), (int) Math.round((mouseX - textX()) / Font.CHAR_WIDTH)));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            g.renderOutline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        int room = Math.max(1, (bordered ? width - 8 : width) / Font.CHAR_WIDTH);
        int from = Math.max(0, cursor - room);
        String shown = value.substring(from, Math.min(value.length(), from + room));
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, textX(), textY(), textColor, textShadow);
        } else {
            g.drawString(font, shown, textX(), textY(), textColor, textShadow);
        }
        if (isFocused()) {
            int cx = textX() + (cursor - from) * Font.CHAR_WIDTH;
            // The cursor bar is drawn on every frame while focused, whereas Minecraft blinks it.
            g.fill(cx, textY() - 1, cx + 1, textY() + 9, textColor | 0xFF000000);
        }
    }
}

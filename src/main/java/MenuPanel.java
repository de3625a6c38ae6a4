/*
 * Parallel per-slot arrays describe the items, which are laid out as fixed-height rows for a list
 * or as wrapped text lines, pictures and gaps for a page. A caller fills slots with setUp and
 * setItem or setToggle, sizes the panel with setSize or layOut, calls activate to put up its
 * softkeys, then feeds input() and polls update() each tick. Input never acts on its own: select
 * and command store a result pair, which the next update hands back once and then clears.
 * Scrolling is kept in pixels; lists scroll to keep the highlight in view, while pages scroll one
 * text line at a time. The default fonts are static and shared by every panel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu panel: a list menu (type 0), a text page of paragraphs and pictures (type 1) or a message
 * box (type 2). Input arrives through input(), and update() hands back what the user chose.
 */
public class MenuPanel {

    /**
     * Matches the 17 command labels held by Framework.
     */
    private static final int COMMANDS = 17;
    private static final int LOCKED_COLOUR = 0x808080;

    /**
     * Set through setDefaultFonts; layOut and draw use them, so they have to be set before a panel
     * without its own font is laid out.
     */
    private static TextLabel titleFont;
    private static TextLabel textFont;
    private static TextLabel itemFont;

    /** Gap between list rows and between paragraphs. */
    public int gap = 4;
    /** Whether the title bar is shown. */
    public boolean showTitle = true;
    /** Whether list rows keep a column for their icons. */
    public boolean showIcons = true;
    /** Padding. */
    public int padding = 4;
    /** Bottom of the content, never above the middle of the content area. */
    public int contentEnd;
    /** The highlighted slot. */
    public int selected;

    /**
     * The arrays below are indexed by slot and sized by setUp; a slot stays empty until setItem
     * marks it present.
     */
    private int type;
    private boolean[] present;
    private int[] kinds;
    private String[] texts;
    private Image[][] icons;
    private int[] actions;
    private String[][] values;
    /**
     * Index into values[slot] for a toggle; drawItem uses it without a range check.
     */
    private int[] value;
    private boolean[] locked;

    private String title;
    private Image titleImage;
    private TextLabel font;
    private int topColour = 0x2A5A9A;
    private int bottomColour = 0x0C2448;
    private int width;
    private int height;
    private int titleHeight;
    private int contentTop;
    private int contentBottom;
    private int rowHeight;
    /**
     * For page types: String text lines, Image pictures and Integer gaps, rebuilt by every layOut.
     */
    private Vector lines = new Vector();
    /**
     * Pixels by which content is shifted up.
     */
    private int scroll;

    private int leftCommand = -1;
    private int rightCommand = -1;
    /**
     * -1 means the command reports itself as {0, cmd}.
     */
    private final int[] commandActions = new int[COMMANDS];
    /**
     * Pending choice, null when nothing has been chosen since the last update.
     */
    private int[] result;

    public MenuPanel() {
        for (int i = 0; i < COMMANDS; i++) {
            commandActions[i] = -1;
        }
    }

    /** Sets the panel up as type 0 list, 1 text page or 2 message box, with empty slots. */
    public void setUp(final int panelType, final int slots, final int style) {
        // Drops all previous items; title, size and layout fields are kept until the next layOut.
        type = panelType;
        present = new boolean[slots];
        kinds = new int[slots];
        texts = new String[slots];
        icons = new Image[slots][];
        actions = new int[slots];
        values = new String[slots][];
        value = new int[slots];
        locked = new boolean[slots];
    }

    /** An item: kind 0 selectable, 1 static; icons normal, highlighted, locked. */
    public void setItem(final int slot, final int kind, final String text, final Image[] itemIcons,
                  final int action) {
        present[slot] = true;
        kinds[slot] = kind;
        texts[slot] = text;
        icons[slot] = itemIcons;
        actions[slot] = action;
        // Clearing values makes the slot a plain item; setToggle sets values again after this
        // call.
        values[slot] = null;
    }

    /** A toggle showing values[v]; selecting it flips v and reports the action. */
    public void setToggle(final int slot, final String label, final Image[] itemIcons, final String[] itemValues,
                  final Object unused, final int action) {
        // A toggle is always kind 0, so it can be selected.
        setItem(slot, 0, label, itemIcons, action);
        values[slot] = itemValues;
    }

    public void setValue(final int slot, final int v) {
        value[slot] = v;
    }

    public int getValue(final int slot) {
        return value[slot];
    }

    /** 0 unlocked, 1 locked. */
    public void setLocked(final int slot, final int lockedFlag) {
        locked[slot] = lockedFlag != 0;
    }

    public void highlight(final int slot) {
        selected = slot;
        // The slot is not checked; drawItem shows the box only if it is selectable.
        keepHighlightVisible();
    }

    public void setTitle(final String titleText, final Image image) {
        title = titleText;
        titleImage = image;
    }

    public void setFont(final TextLabel panelFont) {
        font = panelFont;
    }

    /** Default fonts: title, text and list items. */
    public static void setDefaultFonts(final TextLabel title, final TextLabel text, final TextLabel item) {
        titleFont = title;
        textFont = text;
        itemFont = item;
    }

    /** Background colours, top and bottom. */
    public void setColours(final int top, final int bottom) {
        topColour = top;
        bottomColour = bottom;
    }

    public void setSize(final int w, final int h) {
        width = w;
        height = h;
        // Lays out immediately, so items, title and fonts need to be set before this call.
        layOut();
    }

    /** Lays the panel out again. */
    public void layOut() {
        titleHeight = 0;
        if (showTitle && titleImage != null) {
            // A title image takes precedence over title text.
            titleHeight = titleImage.getHeight() + 2 * padding;
        } else if (showTitle && title != null) {
            titleHeight = titleFont.height() + 2 * padding;
        }
        contentTop = titleHeight + padding;
        // A message box uses the full height, while lists and pages stop above the softkey bar.
        contentBottom = (type == 2 ? height : height - Framework.softkeyBarHeight()) - padding;
        int contentHeight = 0;
        if (type == 0) {
            int iconHeight = 0;
            for (int i = 0; i < present.length; i++) {
                final Image icon = icon(i);
                if (present[i] && icon != null && icon.getHeight() > iconHeight) {
                    iconHeight = icon.getHeight();
                }
            }
            // For example, a font 14 high, a tallest icon of 20 and a gap of 4 give rows 24 high;
            // icon(i) picks the variant for the slot's current state.
            rowHeight = Math.max(bodyFont().height(), iconHeight) + gap;
            for (int i = 0; i < present.length; i++) {
                if (present[i]) {
                    contentHeight += rowHeight;
                }
            }
        } else {
            lines = new Vector();
            for (int i = 0; i < present.length; i++) {
                if (!present[i]) {
                    continue;
                }
                if (texts[i] != null) {
                    // Text is drawn at x + 2 * padding, so wrapping leaves 2 * padding on each
                    // side.
                    wrap(texts[i], width - 4 * padding);
                }
                if (icons[i] != null && icons[i][0] != null) {
                    lines.addElement(icons[i][0]);
                }
                lines.addElement(new Integer(gap));
            }
            for (int i = 0; i < lines.size(); i++) {
                contentHeight += lineHeight(lines.elementAt(i));
            }
        }
        // For example, with contentTop 30 and contentBottom 290: content 60 high gives max(90,
        // 160) = 160, while content 400 high is capped at 290.
        contentEnd = Math.min(contentBottom, Math.max(contentTop + contentHeight,
                (contentTop + contentBottom) / 2));
        keepHighlightVisible();
    }

    private void wrap(final String text, final int maxWidth) {
        final TextLabel body = bodyFont();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            int lastBreak = -1;
            // Grows the line while the next character still fits, but each line takes at least one
            // character even when wider than maxWidth, so start always advances. lastBreak is the
            // position just after a space. For "ab cd" where "ab c" fits but "ab cd" does not: end
            // reaches 4, lastBreak is 3, so the line is "ab " trimmed to "ab" and the next starts
            // at "cd".
            while (end < text.length() && body.width(text.substring(start, end + 1)) <= maxWidth) {
                end++;
                if (text.charAt(end - 1) == ' ') {
                    lastBreak = end;
                }
            }
            if (end < text.length() && lastBreak > start) {
                end = lastBreak;
            }
            // trim drops the space left at the break; start stays at the break, so the next line
            // begins with the character after it.
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
    }

    /** A line is a String, an Image or an Integer gap. */
    private int lineHeight(final Object line) {
        if (line instanceof Image) {
            // Pictures get padding below them.
            return ((Image) line).getHeight() + padding;
        }
        if (line instanceof Integer) {
            return ((Integer) line).intValue();
        }
        // A text line is the font height plus 1, the same step scrollPage uses.
        return bodyFont().height() + 1;
    }

    /** Black text on a light background, white on a dark one. */
    private int textColour() {
        final int sum = ((topColour >> 16) & 0xFF) + ((topColour >> 8) & 0xFF) + (topColour & 0xFF);
        // Only the top colour is tested: a channel sum over 384, an average over 128, picks black.
        // For the default top colour, 42 + 90 + 154 = 286, so text is white.
        return sum > 384 ? 0 : 0xFFFFFF;
    }

    private TextLabel bodyFont() {
        if (font != null) {
            return font;
        }
        // A panel's own font overrides the defaults; lists use the item font and pages the text
        // font.
        return type == 0 ? itemFont : textFont;
    }

    private Image icon(final int slot) {
        final Image[] set = icons[slot];
        if (set == null) {
            return null;
        }
        // Variant 2 when locked, 1 when highlighted, 0 otherwise; a missing variant gives null
        // rather than the normal icon.
        final int which = locked[slot] ? 2 : (slot == selected ? 1 : 0);
        return which < set.length ? set[which] : null;
    }

    /** Softkey cmd on side 0 (left) or 1 (right); -1 for none. */
    public void setSoftkey(final int cmd, final int side) {
        // Any side other than 0 sets the right command.
        if (side == 0) {
            leftCommand = cmd;
        } else {
            rightCommand = cmd;
        }
    }

    /** Command cmd reports action instead of itself. */
    public void mapCommand(final int cmd, final int action) {
        commandActions[cmd] = action;
    }

    /** Makes the panel current: clears its state and puts its softkeys up. */
    public void activate() {
        result = null;
        scroll = 0;
        // A list whose highlight cannot be selected moves on to the next selectable slot; if there
        // is none, the highlight stays.
        if (type == 0 && !selectable(selected)) {
            move(1);
        }
        keepHighlightVisible();
        // Clearing first stops the previous screen's softkeys from staying up when this panel has
        // none on a side.
        Framework.clearSoftkeys();
        if (leftCommand >= 0) {
            Framework.setSoftkey(leftCommand, 0);
        }
        if (rightCommand >= 0) {
            Framework.setSoftkey(rightCommand, 1);
        }
    }

    private boolean selectable(final int slot) {
        return slot >= 0 && slot < present.length && present[slot] && kinds[slot] == 0 && !locked[slot];
    }

    /** Moves the highlight to the next selectable slot in direction step, wrapping round. */
    private void move(final int step) {
        int slot = selected;
        for (int i = 0; i < present.length; i++) {
            // Adding present.length keeps the result non-negative going up: from slot 0 of 5, (0 -
            // 1 + 5) % 5 = 4. At most one full lap is tried, and with no selectable slot selected
            // is unchanged.
            slot = (slot + step + present.length) % present.length;
            if (selectable(slot)) {
                selected = slot;
                break;
            }
        }
        keepHighlightVisible();
    }

    private void keepHighlightVisible() {
        if (type != 0) {
            return;
        }
        int top = 0;
        // Pixel offset of the highlighted row, counting only the present rows above it.
        for (int i = 0; i < selected && i < present.length; i++) {
            if (present[i]) {
                top += rowHeight;
            }
        }
        final int visible = contentBottom - contentTop;
        // Scrolls only as far as needed: up to the row's top, or down until its bottom meets the
        // bottom of the window.
        if (top < scroll) {
            scroll = top;
        } else if (top + rowHeight > scroll + visible) {
            scroll = top + rowHeight - visible;
        }
    }

    private void scrollPage(final int step) {
        int total = 0;
        for (int i = 0; i < lines.size(); i++) {
            total += lineHeight(lines.elementAt(i));
        }
        // For example, 500 pixels of lines in a 260-pixel window give most = 240; content shorter
        // than the window pins scroll at 0.
        final int most = Math.max(0, total - (contentBottom - contentTop));
        scroll = Math.max(0, Math.min(most, scroll + step * (bodyFont().height() + 1)));
    }

    public void draw(final Graphics g, final int x, final int y) {
        final int bottom = type == 2 ? height : height - Framework.softkeyBarHeight();
        g.setClip(x, y, width, bottom);
        // The gradient is drawn in 4-pixel bands, each blended by its offset down the panel.
        for (int band = 0; band < bottom; band += 4) {
            g.setColor(blend(topColour, bottomColour, band, bottom));
            g.fillRect(x, y + band, width, 4);
        }
        if (type == 2) {
            g.setColor(0x304060);
            g.drawRect(x, y, width - 1, height - 1);
        }
        if (titleHeight > 0) {
            if (titleImage != null) {
                g.drawImage(titleImage, x + width / 2, y + padding, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(textColour());
                titleFont.draw(g, title, x + width / 2, y + padding, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(textColour());
            // One-pixel rule under the title, in the text colour.
            g.fillRect(x + padding, y + titleHeight - 1, width - 2 * padding, 1);
        }
        // clipRect intersects with the clip already set, so content never draws over the title or
        // the softkey bar.
        g.clipRect(x, y + contentTop, width, contentBottom - contentTop);
        int rowY = y + contentTop - scroll;
        if (type == 0) {
            for (int i = 0; i < present.length; i++) {
                if (present[i]) {
                    drawItem(g, i, x, rowY);
                    rowY += rowHeight;
                }
            }
            return;
        }
        g.setColor(textColour());
        for (int i = 0; i < lines.size(); i++) {
            final Object line = lines.elementAt(i);
            if (line instanceof Image) {
                g.drawImage((Image) line, x + width / 2, rowY, Graphics.TOP | Graphics.HCENTER);
            } else if (line instanceof String) {
                bodyFont().draw(g, (String) line, x + 2 * padding, rowY, Graphics.TOP | Graphics.LEFT);
            }
            rowY += lineHeight(line);
        }
    }

    private void drawItem(final Graphics g, final int slot, final int x, final int rowY) {
        // Only a selectable highlighted slot gets the box and black text.
        final boolean highlighted = slot == selected && selectable(slot);
        if (highlighted) {
            drawBox(g, x + padding, rowY, width - 2 * padding, rowHeight, true, false);
        }
        int textX = x + 2 * padding;
        final Image icon = icon(slot);
        if (showIcons && icon != null) {
            g.drawImage(icon, textX, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            textX += icon.getWidth() + padding;
        }
        String text = texts[slot] == null ? "" : texts[slot];
        if (values[slot] != null) {
            // A toggle is shown as "label: value".
            text = text + ": " + values[slot][value[slot]];
        }
        // Locked items are grey, the highlighted item is black on its light box, and the rest
        // follow the background.
        g.setColor(locked[slot] ? LOCKED_COLOUR : (highlighted ? 0 : textColour()));
        final int textY = rowY + (rowHeight - bodyFont().height()) / 2;
        if (showIcons) {
            bodyFont().draw(g, text, textX, textY, Graphics.TOP | Graphics.LEFT);
        } else {
            bodyFont().draw(g, text, x + width / 2, textY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static int blend(final int from, final int to, final int step, final int steps) {
        int colour = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            final int a = (from >> shift) & 0xFF;
            final int b = (to >> shift) & 0xFF;
            // Linear per channel: from 0 to 255 at step 2 of 4 gives 0 + 255 * 2 / 4 = 127.
            // Math.max(1, steps) avoids dividing by zero when the panel height is 0.
            colour |= (a + (b - a) * step / Math.max(1, steps)) << shift;
        }
        return colour;
    }

    /** Input: type 0 key press, 1 release, 3 softkey command. */
    public void input(final int key, final int eventType) {
        if (eventType == 3) {
            command(key);
            return;
        }
        // Releases and any other event types are ignored.
        if (eventType != 0) {
            return;
        }
        switch (Framework.mapKey(key)) {
            case '2':
            case '8':
                // The key is mapped again to choose the direction: up is -1 and down is +1.
                final int step = Framework.mapKey(key) == '2' ? -1 : 1;
                if (type == 0) {
                    move(step);
                } else {
                    scrollPage(step);
                }
                break;
            case '4':
            case '6':
                // Left and right only cycle a toggle, and only on lists.
                if (type == 0 && selectable(selected) && values[selected] != null) {
                    select();
                }
                break;
            case '5':
                if (type == 0) {
                    select();
                } else if (leftCommand >= 0) {
                    command(leftCommand);
                }
                break;
            default:
                break;
        }
    }

    private void command(final int cmd) {
        // A mapped command reports {1, action} as an item does, even command 0; an unmapped
        // command 0 on a list selects the highlighted item, and any other command is reported as
        // {0, cmd}.
        if (cmd >= 0 && cmd < COMMANDS && commandActions[cmd] >= 0) {
            result = new int[]{1, commandActions[cmd]};
        } else if (cmd == 0 && type == 0) {
            select();
        } else {
            result = new int[]{0, cmd};
        }
    }

    private void select() {
        if (!selectable(selected)) {
            return;
        }
        if (values[selected] != null) {
            // Cycles the toggle: with 3 values, value 2 wraps to 0.
            value[selected] = (value[selected] + 1) % values[selected].length;
        }
        // Reported even when the item's action is -1.
        result = new int[]{1, actions[selected]};
    }

    /** Titles a full-screen page of the store, info, scores or offers screen and puts Back up. */
    void layOutPage(final String pageTitle) {
        setTitle(pageTitle, null);
        setSize(Framework.screenWidth(), Framework.screenHeight());
        // Back is command 5, which leftWithBack looks for.
        setSoftkey(5, 1);
    }

    /** Runs a page of layOutPage; true when the user leaves it with Back. */
    boolean leftWithBack(final int dt) {
        final int[] chosen = update(dt);
        // Consumes the result, so any other choice made on the page is dropped.
        return chosen != null && chosen[0] == 0 && chosen[1] == 5;
    }

    /** Returns null, {1, action} for a chosen item or mapped command, {0, cmd} otherwise. */
    public int[] update(final int dt) {
        // Each result is returned once, then cleared.
        final int[] chosen = result;
        result = null;
        return chosen;
    }

    /** A framed box. */
    public static void drawBox(final Graphics g, final int x, final int y, final int w, final int h,
                         final boolean highlighted, final boolean unused) {
        g.setColor(highlighted ? 0xFFE9A0 : 0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(highlighted ? 0xC05000 : 0x304060);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A filled background. */
    public static void fillBackground(final Graphics g, final int x, final int y, final int w, final int h,
                         final int colour) {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
    }
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text label. This build has no bitmap-font art, so the image and width table are not used and
 * text is drawn with the MIDP font.
 */
public class TextLabel {

    private final Font font;

    public TextLabel(final Image glyphs, final byte[] widths, final Font font) {
        // font must be non-null; draw, width and height all use it.
        this.font = font;
    }

    /** Called before labels are rebuilt for a new locale; the MIDP font keeps nothing to drop. */
    public static void reset(final boolean reset) {
    }

    public void draw(final Graphics g, final String text, final int x, final int y, final int anchor) {
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Measured with the same font that draw sets, so laid-out widths match the drawn text.
     */
    public int width(final String text) {
        return font.stringWidth(text);
    }

    public int height() {
        return font.getHeight();
    }
}

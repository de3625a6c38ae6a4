/*
 * Builds a type 1 MenuPanel text page from matching key, value and image arrays and passes
 * drawing, input and updates on to it; show must run before the other methods, since page is null
 * until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The Info screen: headings, their texts and pictures, scrolling, left with Back. */
public final class InfoScreen {

    private static MenuPanel page;

    private InfoScreen() {
    }

    public static void show(final String[] keys, final Object unused, final String[] values,
                         final Image[] images) {
        page = new MenuPanel();
        page.setUp(1, keys.length * 2, 0);
        for (int i = 0; i < keys.length; i++) {
            // Each key becomes a heading with its picture below it, then its value as a separate
            // paragraph; images needs at least as many entries as keys.
            page.setItem(2 * i, 1, keys[i], new Image[]{images[i]}, -1);
            page.setItem(2 * i + 1, 1, values[i], null, -1);
        }
        page.layOutPage(Framework.text(22));
        page.activate();
    }

    public static void draw(final Graphics g) {
        page.draw(g, 0, 0);
    }

    public static void input(final int key, final int type) {
        page.input(key, type);
    }

    /** 0 to stay, 2 to leave. */
    public static int update(final int dt) {
        return page.leftWithBack(dt) ? 2 : 0;
    }
}

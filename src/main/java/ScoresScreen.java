import javax.microedition.lcdui.Graphics;

/** The Scores screen: shows the text it is given, left with Back. */
public final class ScoresScreen {

    private static MenuPanel page;

    private ScoresScreen() {
    }

    /**
     * Must run before draw, input or update, which read page; each call builds a new page for the
     * given text.
     */
    public static void show(final String text) {
        page = new MenuPanel();
        page.setUp(1, 1, 0);
        page.setItem(0, 1, text, null, -1);
        page.layOutPage(Framework.text(25));
        page.activate();
    }

    public static void draw(final Graphics g) {
        page.draw(g, 0, 0);
    }

    public static void input(final int key, final int type) {
        page.input(key, type);
    }

    /** 0 to stay, 1 to leave. */
    public static int update(final int dt) {
        // Returns 1 once the page reports that Back left it, and 0 on every other tick.
        return page.leftWithBack(dt) ? 1 : 0;
    }
}

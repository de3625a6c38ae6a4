import javax.microedition.lcdui.Graphics;

/** The Scores screen: shows the text it is given, left with Back. */
public final class a {

    private static MenuPanel page;

    private a() {
    }

    public static void a(final String text) {
        page = new MenuPanel();
        page.setUp(1, 1, 0);
        page.setItem(0, 1, text, null, -1);
        page.layOutPage(Framework.text(25));
        page.activate();
    }

    public static void a(final Graphics g) {
        page.draw(g, 0, 0);
    }

    public static void a(final int key, final int type) {
        page.input(key, type);
    }

    /** 0 to stay, 1 to leave. */
    public static int a(final int dt) {
        return page.leftWithBack(dt) ? 1 : 0;
    }
}

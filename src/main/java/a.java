import javax.microedition.lcdui.Graphics;

/** The Scores screen: shows the text it is given, left with Back. */
public final class a {

    private static h page;

    private a() {
    }

    public static void a(final String text) {
        page = new h();
        page.a(1, 1, 0);
        page.a(0, 1, text, null, -1);
        page.layOutPage(Framework.text(25));
        page.a();
    }

    public static void a(final Graphics g) {
        page.a(g, 0, 0);
    }

    public static void a(final int key, final int type) {
        page.d(key, type);
    }

    /** 0 to stay, 1 to leave. */
    public static int a(final int dt) {
        return page.leftWithBack(dt) ? 1 : 0;
    }
}

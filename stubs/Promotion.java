import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the publisher's promotion client. Its offers come from the publisher's server,
 * which cannot be had here: it has nothing to show at start-up, and its screen, opened from the
 * main menu, says that no offers are available and closes on any key.
 */
public class Promotion {

    private MenuPanel page;
    private boolean leave;

    /** 2: anything to show at start-up (never); 4: opened from the menu. */
    public boolean open(final int event) {
        if (event != 4) {
            return false;
        }
        page = new MenuPanel();
        page.setUp(1, 1, 0);
        page.setItem(0, 1, Framework.text(160), null, -1);
        page.layOutPage(menuLabel());
        page.activate();
        leave = false;
        return true;
    }

    /** The main menu's label for this screen. */
    public String menuLabel() {
        return Framework.text(159);
    }

    /** Texts are read when the screen opens; nothing is kept to reload. */
    public void reloadTexts() {
    }

    public void draw(final Graphics g) {
        page.draw(g, 0, 0);
    }

    public void input(final int key, final int type) {
        if (type == 0 || type == 3) {
            leave = true;
        }
    }

    /** 0 to stay, 1 to leave. */
    public int update(final int dt) {
        return leave ? 1 : 0;
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas the game draws on. The host's callbacks are queued here and handed to
 * the game at the start of each tick, and the game draws into the canvas's buffer, both on the
 * game's own thread, so the game never runs on two threads.
 */
public abstract class BaseCanvas extends GameCanvas {

    /** Set by the game to end the MIDlet. */
    public boolean exitRequested;

    // Pending host events as pairs: kind (0 press, 1 release, 3 softkey command, -1 host event)
    // and value (key code, command index or host event).
    private final int[] pending = new int[64];
    private int pendingCount;

    protected BaseCanvas() {
        super(false);
        setFullScreenMode(true);
        Framework.canvas = this;
    }

    public abstract void draw(Graphics g);

    public abstract void update(int dt);

    public abstract void input(int key, int type);

    public abstract void hostEvent(int event);

    /**
     * Delivers the queued host events, then runs one tick of dt milliseconds. A release that
     * follows a press in the same tick waits for the next one, so every press is seen by a tick.
     */
    public final void tick(final int dt) {
        boolean pressed = false;
        while (true) {
            final int kind;
            final int value;
            synchronized (pending) {
                if (pendingCount == 0 || (pressed && pending[0] == 1)) {
                    break;
                }
                kind = pending[0];
                value = pending[1];
                pendingCount -= 2;
                System.arraycopy(pending, 2, pending, 0, pendingCount);
            }
            if (kind < 0) {
                hostEvent(value);
            } else {
                input(value, kind);
                pressed |= kind == 0;
            }
        }
        update(dt);
    }

    private void post(final int kind, final int value) {
        synchronized (pending) {
            if (pendingCount < pending.length) {
                pending[pendingCount++] = kind;
                pending[pendingCount++] = value;
            }
        }
    }

    /** Draws a frame and shows it. */
    public final void render() {
        final Graphics g = getGraphics();
        draw(g);
        Framework.drawSoftkeys(g);
        flushGraphics();
    }

    protected void keyPressed(final int keyCode) {
        final int side = Framework.softkeySide(keyCode);
        if (side < 0) {
            post(0, keyCode);
        } else if (Framework.softkeyCommand(side) >= 0) {
            post(3, Framework.softkeyCommand(side));
        }
    }

    protected void keyReleased(final int keyCode) {
        if (Framework.softkeySide(keyCode) < 0) {
            post(1, keyCode);
        }
    }

    protected void hideNotify() {
        post(-1, 0);
    }

    protected void showNotify() {
        post(-1, 1);
    }

    protected void sizeChanged(final int w, final int h) {
        post(-1, 4);
    }
}

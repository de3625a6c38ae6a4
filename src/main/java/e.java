import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the game draws on. The host's callbacks are queued here and handed to
 * the game on its own thread, at the start of each tick, so the game never runs on two threads.
 */
public abstract class e extends Canvas {

    /** Set by the game to end the MIDlet. */
    public boolean f_2;

    // Pending host events as pairs: kind (0 press, 1 release, 3 softkey command, -1 host event)
    // and value (key code, command index or host event).
    private final int[] pending = new int[64];
    private int pendingCount;

    protected e() {
        setFullScreenMode(true);
        f.canvas = this;
    }

    public abstract void a(Graphics g);

    public abstract void a_3(int dt);

    public abstract void a(int key, int type);

    public abstract void b(int event);

    /** Delivers the queued host events, then runs one tick of dt milliseconds. */
    public final void tick(final int dt) {
        final int[] events;
        final int count;
        synchronized (pending) {
            count = pendingCount;
            events = new int[count];
            System.arraycopy(pending, 0, events, 0, count);
            pendingCount = 0;
        }
        for (int i = 0; i < count; i += 2) {
            if (events[i] < 0) {
                b(events[i + 1]);
            } else {
                a(events[i + 1], events[i]);
            }
        }
        a_3(dt);
    }

    private void post(final int kind, final int value) {
        synchronized (pending) {
            if (pendingCount < pending.length) {
                pending[pendingCount++] = kind;
                pending[pendingCount++] = value;
            }
        }
    }

    protected void paint(final Graphics g) {
        a(g);
        f.drawSoftkeys(g);
    }

    protected void keyPressed(final int keyCode) {
        final int side = f.softkeySide(keyCode);
        if (side < 0) {
            post(0, keyCode);
        } else if (f.softkeyCommand(side) >= 0) {
            post(3, f.softkeyCommand(side));
        }
    }

    protected void keyReleased(final int keyCode) {
        if (f.softkeySide(keyCode) < 0) {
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

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates it, shows it, sends it the start event and runs its loop until the
 * game asks to quit.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    private static final int FRAME_MS = 50;

    private DCGretzky game;

    protected void startApp() {
        if (game != null) {
            game.showNotify();
            return;
        }
        Framework.midlet = this;
        game = new DCGretzky();
        Display.getDisplay(this).setCurrent(game);
        game.hostEvent(2);
        new Thread(this).start();
    }

    /** The host pauses the MIDlet (its window hidden): the game is told it is hidden. */
    protected void pauseApp() {
        game.hideNotify();
    }

    protected void destroyApp(final boolean unconditional) {
        Framework.stopMusic();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (!game.exitRequested) {
            final long now = System.currentTimeMillis();
            game.tick((int) (now - last));
            last = now;
            game.render();
            final long spare = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(spare > 5 ? spare : 5);
            } catch (InterruptedException ignored) {
            }
        }
        destroyApp(true);
        notifyDestroyed();
    }
}

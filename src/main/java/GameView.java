import javax.microedition.lcdui.Graphics;

/**
 * The game view: a puck trick shot on a rink. Aim with left/right, set the power with up/down and
 * shoot with fire; the puck slides, slows down and bounces off the boards and obstacles. The level
 * ends when the puck is in the goal, or when it comes to rest after the last allowed shot.
 *
 * A level is a plain text resource: a first line "par limit", then one line per row of the rink,
 * '.' ice, '#' obstacle, 'P' the puck's start and 'G' the goal. The boards around it are walls.
 */
public class GameView {

    /** Shared state: [23] shots taken, [30] this level's score, [48] the score worth full rating. */
    public static int[] state = new int[64];

    /** Units per cell; positions and speeds are in these units. */
    private static final int CELL = 1024;
    private static final int PUCK_RADIUS = CELL * 3 / 10;
    private static final int STEP_MS = 20;
    private static final int MAX_SPEED = CELL * 6 / 10;
    /** Speed kept per step, in 1/1000. */
    private static final int FRICTION = 975;
    /** Speed kept by a bounce, in 1/100. */
    private static final int BOUNCE = 80;
    private static final int REST_SPEED = CELL / 100;
    private static final int SUBSTEPS = 4;
    private static final int SCORE_PER_SHOT = 100;

    /** Set from the level's cell entry. */
    public boolean completed;

    private final int viewX;
    private final int viewY;
    private final int viewW;
    private final int viewH;

    // The loaded level, dropped by unload().
    private static byte[][] rink;
    private static int levelResId;
    private static int loadStep = 11;
    private static boolean endRequested;

    private static int player;
    private static int limit;
    private static int goalCol;
    private static int goalRow;
    private static int puckX;
    private static int puckY;
    private static int speedX;
    private static int speedY;
    private static boolean moving;
    private static int angle;
    private static int power;
    private static int lastMask;
    private static int pendingMs;

    public GameView(final int x, final int y, final int w, final int h) {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
    }

    /** Sets up a level for player 1 or 2; the rink is read by the load steps of loadNext(). */
    public void setLevel(final int level, final int forPlayer, final int unused1, final int resId,
                  final int unused2) {
        player = forPlayer;
        levelResId = resId;
        loadStep = 0;
        rink = null;
    }

    /** Does the next load step: 1..10 while loading, 11 once the level is ready. */
    public int loadNext() {
        if (loadStep >= 11) {
            return 11;
        }
        loadStep++;
        if (loadStep == 1) {
            load(Framework.data(levelResId));
        }
        return loadStep;
    }

    private static void load(final byte[] data) {
        final String text = new String(data);
        int start = text.indexOf('\n') + 1;
        final String head = text.substring(0, start).trim();
        final int par = Integer.parseInt(head.substring(0, head.indexOf(' ')));
        limit = Integer.parseInt(head.substring(head.indexOf(' ') + 1).trim());
        int rows = 0;
        final byte[][] lines = new byte[32][];
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            final String row = text.substring(start, end).trim();
            if (row.length() > 0) {
                lines[rows] = row.getBytes();
                for (int col = 0; col < row.length(); col++) {
                    if (row.charAt(col) == 'P') {
                        puckX = col * CELL + CELL / 2;
                        puckY = rows * CELL + CELL / 2;
                    } else if (row.charAt(col) == 'G') {
                        goalCol = col;
                        goalRow = rows;
                    }
                }
                rows++;
            }
            start = end + 1;
        }
        rink = new byte[rows][];
        System.arraycopy(lines, 0, rink, 0, rows);
        speedX = 0;
        speedY = 0;
        moving = false;
        angle = 0;
        power = 60;
        lastMask = 0;
        pendingMs = 0;
        endRequested = false;
        state[23] = 0;
        state[48] = score(par);
    }

    /** Drops the loaded level; state[] keeps its values. */
    public static void unload() {
        rink = null;
        loadStep = 11;
    }

    /** Ends the level on the next step. */
    public static void end(final int reason) {
        endRequested = true;
    }

    /** The score for a goal with the given number of shots: fewer shots, more points. */
    private static int score(final int shots) {
        return SCORE_PER_SHOT * (limit + 1 - shots);
    }

    /** Plays dt ms with the given input bits; returns 11 on the step the level ends, else 0. */
    public int play(final int inputMask, final int dt) {
        if (rink == null) {
            return 0;
        }
        pendingMs += dt;
        while (pendingMs >= STEP_MS) {
            pendingMs -= STEP_MS;
            if (endRequested) {
                endRequested = false;
                return 11;
            }
            if (step(inputMask)) {
                return 11;
            }
        }
        return 0;
    }

    /** One step of play; true when the level ends. */
    private static boolean step(final int inputMask) {
        final int pressed = inputMask & ~lastMask;
        lastMask = inputMask;
        if (!moving) {
            if ((inputMask & 0x40) != 0) {
                angle = (angle + 358) % 360;
            }
            if ((inputMask & 0x80) != 0) {
                angle = (angle + 2) % 360;
            }
            if ((inputMask & 0x10) != 0 && power < 100) {
                power += 2;
            }
            if ((inputMask & 0x20) != 0 && power > 10) {
                power -= 2;
            }
            if ((pressed & 0x400) != 0 && state[23] < limit) {
                final double radians = Math.toRadians(angle);
                final int speed = MAX_SPEED * power / 100;
                speedX = (int) (Math.sin(radians) * speed);
                speedY = (int) (-Math.cos(radians) * speed);
                moving = true;
                state[23]++;
            }
            return false;
        }
        for (int i = 0; i < SUBSTEPS; i++) {
            final int nextX = puckX + speedX / SUBSTEPS;
            if (blocked(nextX + (speedX > 0 ? PUCK_RADIUS : -PUCK_RADIUS), puckY)) {
                speedX = -speedX * BOUNCE / 100;
            } else {
                puckX = nextX;
            }
            final int nextY = puckY + speedY / SUBSTEPS;
            if (blocked(puckX, nextY + (speedY > 0 ? PUCK_RADIUS : -PUCK_RADIUS))) {
                speedY = -speedY * BOUNCE / 100;
            } else {
                puckY = nextY;
            }
            if (puckX / CELL == goalCol && puckY / CELL == goalRow) {
                moving = false;
                state[30] = score(state[23]);
                return true;
            }
        }
        speedX = speedX * FRICTION / 1000;
        speedY = speedY * FRICTION / 1000;
        if (Math.abs(speedX) < REST_SPEED && Math.abs(speedY) < REST_SPEED) {
            moving = false;
            if (state[23] >= limit) {
                state[30] = 0;
                return true;
            }
        }
        return false;
    }

    /** Whether a point is outside the rink or on an obstacle. */
    private static boolean blocked(final int x, final int y) {
        if (x < 0 || y < 0 || y >= rink.length * CELL) {
            return true;
        }
        final byte[] row = rink[y / CELL];
        return x / CELL >= row.length || row[x / CELL] == '#';
    }

    public void draw(final Graphics g) {
        g.setClip(viewX, viewY, viewW, viewH);
        g.setColor(0x1A2A3A);
        g.fillRect(viewX, viewY, viewW, viewH);
        if (rink == null) {
            return;
        }
        final int hudH = 14;
        final int cols = rink[0].length;
        final int cell = Math.min((viewW - 4) / cols,
                (viewH - Framework.softkeyBarHeight() - hudH - 4) / rink.length);
        final int left = viewX + (viewW - cell * cols) / 2;
        final int top = viewY + hudH + 2;
        for (int r = 0; r < rink.length; r++) {
            for (int col = 0; col < rink[r].length; col++) {
                g.setColor(rink[r][col] == '#' ? 0x5A6A80 : 0xF4F8FF);
                g.fillRect(left + col * cell, top + r * cell, cell, cell);
            }
        }
        g.setColor(0xC02020);
        g.drawRect(left - 1, top - 1, cell * cols + 1, cell * rink.length + 1);
        g.fillRect(left + goalCol * cell + 2, top + goalRow * cell + 2, cell - 4, cell - 4);
        final int colour = player == 2 ? 0x2050D0 : 0xD03020;
        final int px = left + puckX * cell / CELL;
        final int py = top + puckY * cell / CELL;
        final int radius = Math.max(2, PUCK_RADIUS * cell / CELL);
        if (!moving) {
            final double radians = Math.toRadians(angle);
            final int length = cell * 2 * power / 100 + radius;
            g.setColor(colour);
            g.drawLine(px, py, px + (int) (Math.sin(radians) * length),
                    py - (int) (Math.cos(radians) * length));
        }
        g.setColor(0x101010);
        g.fillArc(px - radius, py - radius, radius * 2, radius * 2, 0, 360);
        g.setColor(colour);
        g.drawArc(px - radius, py - radius, radius * 2, radius * 2, 0, 360);
        g.fillRect(viewX + 4, viewY + 4, (viewW / 2 - 8) * power / 100, hudH - 6);
        g.setColor(0xFFFFFF);
        g.drawRect(viewX + 4, viewY + 4, viewW / 2 - 8, hudH - 6);
        g.drawString(state[23] + "/" + limit, viewX + viewW - 4, viewY + 2, Graphics.TOP | Graphics.RIGHT);
    }
}

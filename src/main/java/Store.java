import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The store: keeps the total of best scores (slot 0) and the award points (slot -1) in the record
 * store DCGStore and shows them on its screen.
 */
public class Store {

    private static final String RECORD = "DCGStore";

    /** Index 0 the total of best scores, 1 the award points. */
    private final int[] stored = new int[2];
    private MenuPanel page;

    public Store() {
        // With no record both values stay 0. If the bytes end early, only the values read before
        // that stay set.
        final byte[] data = Framework.readRecord(RECORD);
        if (data != null) {
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                stored[0] = in.readInt();
                stored[1] = in.readInt();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Every nonzero slot, not just -1, maps to index 1, the award points.
     */
    private static int index(final int slot) {
        return slot == 0 ? 0 : 1;
    }

    /** Records values: slot 0 sets the total, slot -1 adds award points. Returns the stored value. */
    public int record(final int slot, final int[] values, final Object unused) {
        // Slot 0 replaces the total. Other slots add to it, e.g. 5 award points plus record(-1,
        // {3}) gives 8. values needs at least one element.
        if (slot == 0) {
            stored[0] = values[0];
        } else {
            stored[1] += values[0];
        }
        // Both values are rewritten each time as two 4-byte big-endian ints, the order the
        // constructor reads them. A failed write is ignored, and the value in memory is still
        // returned.
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(stored[0]);
            out.writeInt(stored[1]);
            Framework.writeRecord(RECORD, bytes.toByteArray());
        } catch (Exception ignored) {
        }
        return stored[index(slot)];
    }

    /** Reads n values from slot on. */
    public int[] read(final int slot, final int n) {
        final int[] read = new int[n];
        // Entries past the two stored values stay 0, e.g. read(-1, 2) gives {award points, 0}.
        for (int i = 0; i < n && index(slot) + i < stored.length; i++) {
            read[i] = stored[index(slot) + i];
        }
        return read;
    }

    /** Opens the store's screen. */
    public void open(final int page) {
        // Rebuilt on every open so the numbers and the locale are current.
        reloadTexts();
        this.page.activate();
    }

    /** Builds the screen's texts in the current locale. */
    public void reloadTexts() {
        // The award row is added only while option 3 is set, and the title text differs with it
        // (30 or 57).
        final boolean awards = Framework.option(3) != null;
        page = new MenuPanel();
        page.setUp(1, 2, 0);
        page.setItem(0, 1, Framework.format(Framework.text(155), new String[]{"" + stored[0]}), null, -1);
        if (awards) {
            page.setItem(1, 1, Framework.format(Framework.text(158), new String[]{"" + stored[1]}), null, -1);
        }
        page.layOutPage(Framework.text(awards ? 30 : 57));
    }

    /**
     * draw, input and update need open or reloadTexts first, since page is null until then.
     */
    public void draw(final Graphics g) {
        page.draw(g, 0, 0);
    }

    public void input(final int key, final int type) {
        page.input(key, type);
    }

    /** 1 when the user leaves with Back, else 0. */
    public int update(final int dt) {
        return page.leftWithBack(dt) ? 1 : 0;
    }
}

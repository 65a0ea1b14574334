/*
 * Draws a white canvas with a row for each synchronisation object. paint calls load, which reads
 * the objects again only when ControlPanel's event count differs from m_readAt. load gathers the
 * objects of the four types from the event database, keeping each in address order. After each
 * read or reset, the canvas sets its height to the row count and revalidates its parent, so a
 * surrounding container can lay it out or scroll it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Places the known synchronisation objects (mutexes, condition variables, read-write locks and
 * keys) by their variable addresses: one row per object in address order, with the address, the
 * distance from the previous object, the object's name and type. Objects without a variable
 * address are left out. The list is read again when the event count has changed since the last
 * read; reset clears it.
 */
class MemoryGraph extends Canvas {
    /**
     * Object type codes to query. 18 and 21 are the mutex and key codes used by MutexData and
     * KeyData.
     */
    private static final int[] TYPES = { 18, 19, 22, 21 };
    private static final int ROW = 20;
    private Vector m_objects = new Vector();
    /**
     * Event count at the last read. load skips reading while the count still equals it.
     */
    private long m_readAt = -1;

    MemoryGraph(Frame parent) {
        setBackground(Color.white);
        setFont(Util.getDefaultFont());
    }

    public void reset() {
        m_objects.removeAllElements();
        // Records the current count, so the next paint does not reload the objects just cleared
        // until more events arrive.
        m_readAt = ControlPanel.getInstance().getNumEvents();
        resize();
    }

    private void load() {
        long now = ControlPanel.getInstance().getNumEvents();
        if (now == m_readAt)
            return;
        m_readAt = now;
        EventDB db = ProgramModel.getEventDB();
        Vector v = new Vector();
        for (int t = 0; t < TYPES.length; t++) {
            long[] seq;
            try {
                // A type the database rejects is skipped, and the other types are still read.
                seq = db.ObjectGetAll(TYPES[t], 0);
            } catch (BadValueException e) {
                continue;
            }
            for (int i = 0; i < seq.length; i++) {
                try {
                    BaseData b = VTDatabase.getInstance().getObject(seq[i], TYPES[t]);
                    if (b.m_variableAddress == 0)
                        continue;
                    int k = v.size();
                    // Insertion from the end keeps v sorted. For example, with 0x10 and 0x30 held,
                    // 0x20 walks back past 0x30 and goes in at index 1. Equal addresses keep the
                    // order they arrived in.
                    while (k > 0 && ((BaseData) v.elementAt(k - 1)).m_variableAddress > b.m_variableAddress)
                        k--;
                    v.insertElementAt(b, k);
                } catch (NoSuchObjectException e) {
                }
            }
        }
        // The list is swapped in whole only after every type has been read.
        m_objects = v;
        resize();
    }

    private void resize() {
        setSize(getPreferredSize());
        if (getParent() != null)
            getParent().validate();
        repaint();
    }

    public Dimension getPreferredSize() {
        // The height is 20 pixels per row plus 20, with one row kept for the empty message. Three
        // objects give 80.
        return new Dimension(480, Math.max(m_objects.size(), 1) * ROW + 20);
    }

    public void paint(Graphics g) {
        load();
        FontMetrics fm = g.getFontMetrics();
        int y = 10;
        if (m_objects.isEmpty()) {
            g.setColor(Color.black);
            g.drawString("No synchronization objects with known addresses.", 10, y + fm.getAscent());
            return;
        }
        // Column widths come from sample strings sized for a 16-digit hex address and an 8-digit
        // gap.
        int addrW = fm.stringWidth("0x0000000000000000") + 10;
        int gapW = fm.stringWidth("+00000000") + 10;
        long prev = 0;
        for (int i = 0; i < m_objects.size(); i++, y += ROW) {
            BaseData b = (BaseData) m_objects.elementAt(i);
            // Puts the text baseline roughly at the vertical centre of the 20-pixel row.
            int base = y + (ROW + fm.getAscent()) / 2 - 2;
            g.setColor(Color.black);
            g.drawString("0x" + Long.toString(b.m_variableAddress, 16), 10, base);
            if (i > 0)
                g.drawString("+" + (b.m_variableAddress - prev), 10 + addrW, base);
            prev = b.m_variableAddress;
            int x = 10 + addrW + gapW;
            String text = b.name() + "  (" + b.typeName(false) + ")";
            g.setColor(b.color());
            g.fillRect(x, y + 2, 8, ROW - 4);
            g.setColor(Color.black);
            g.drawRect(x, y + 2, 8, ROW - 4);
            g.drawString(text, x + 14, base);
        }
    }

    /**
     * Clears the whole area before painting, so rows left over from a longer list disappear.
     */
    public void update(Graphics g) {
        g.clearRect(0, 0, getSize().width, getSize().height);
        paint(g);
    }
}

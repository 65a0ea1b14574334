/*
 * Events arrive through updateNow, which closes one fixed-width column per elapsed interval of
 * event time. Each column copies the latest state counts from readStates into m_samples and its
 * start time into m_times, and the two vectors always stay the same length. redraw paints the
 * newest columns that fit into m_image and scales every stack against the highest thread total
 * shown or the CPU count. paint only copies that image, rebuilding it when the size has changed,
 * and reset clears the history so the next event restarts the timeline.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.WarpData;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

/**
 * The main window's graph of thread states over time. Once per interval of program time it adds a
 * column that stacks the number of threads in each state (0 to 5; 6 = gone is not drawn), taken
 * from the engine's thread states, read again at each state change or thread event. Fast
 * forward spans are drawn grey, the active CPU count as a dashed line. Drawing goes to an
 * offscreen image like RibbonGraph.
 */
class RunningGraph extends Canvas implements ComponentListener {
    /**
     * Indexed by state number; the last entry belongs to state 6, which redraw never fills but
     * getColor can still return.
     */
    private static final Color[] m_stateColor = { new Color(0, 170, 0), new Color(230, 200, 0),
        new Color(220, 40, 40), new Color(60, 90, 220), new Color(190, 60, 190),
        new Color(0, 170, 190), Color.lightGray };
    /**
     * Width in pixels of one sample column, so a graph w pixels wide shows at most w / COLUMN
     * samples.
     */
    private static final int COLUMN = 3;
    /**
     * Height in pixels of the strip above the plot that holds the time labels and the scale
     * maximum.
     */
    private static final int TOP = 16;
    /**
     * Cap on the stored samples and, through the gap skip in updateNow, on the columns one event
     * can add.
     */
    private static final int MAX_SAMPLES = 2000;
    /** Each sample: counts of states 0..6, then 1 in slot 7 for fast forward; m_times its start. */
    private Vector m_samples = new Vector();
    /**
     * Kept in step with m_samples: index i of both describes the same column.
     */
    private Vector m_times = new Vector();
    /**
     * Counts per state from the last readStates; each new sample gets a copy, with slot 7 set
     * afterwards.
     */
    private int[] m_current = new int[8];
    /**
     * One million microseconds, so by default one column per second of program time.
     */
    private int m_interval = 1000000;
    /**
     * Program time at which the open column ends; -1 means none is open, so the next event's time
     * starts one.
     */
    private long m_nextTS = -1;
    private int m_activeCPUs;
    private boolean m_fastForward;
    /**
     * Set by stopFastForward; the next event clears fast forward only after the columns it closes
     * are marked grey.
     */
    private boolean m_ffEnding;
    private Image m_image;
    /**
     * The size m_image was made for; any other canvas size forces a new image.
     */
    private Dimension m_imageSize;

    public RunningGraph() {
        addComponentListener(this);
        setBackground(Color.white);
    }

    public Color getColor(int state) {
        // Clamps out-of-range states, so -1 maps to 0 and 9 to 6.
        return m_stateColor[Math.max(0, Math.min(6, state))];
    }

    /** The sample interval in microseconds of program time; 0 stops sampling. */
    public void setInterval(int microseconds) {
        // A new interval discards the open boundary, so the next event starts a fresh column at
        // its own time.
        if (microseconds != m_interval)
            m_nextTS = -1;
        m_interval = microseconds;
    }

    public void setActiveCPUs(int n) {
        m_activeCPUs = n;
        redraw();
    }

    public void startFastForward() {
        m_fastForward = true;
        m_ffEnding = false;
    }

    /** The span up to the next event is still drawn as fast forward. */
    public void stopFastForward() {
        m_ffEnding = true;
    }

    public void reset() {
        m_samples.removeAllElements();
        m_times.removeAllElements();
        m_current = new int[8];
        m_nextTS = -1;
        m_fastForward = m_ffEnding = false;
        redraw();
    }

    public void updateNow(EventData event, boolean flush) {
        boolean added = false;
        // True when no column is open yet; it also forces readStates so the counts match the new
        // start.
        boolean first = m_nextTS == -1;
        if (event != null && m_interval > 0) {
            if (first)
                m_nextTS = event.m_time + m_interval;
            // Skip a long gap instead of adding more columns than the graph keeps.
            long due = (event.m_time - m_nextTS) / m_interval;
            // With interval 1000 and m_nextTS 5000, an event at 2010000 gives due 2005, so
            // m_nextTS jumps by 5 intervals to 10000, the loop adds 2001 columns and the trim
            // keeps 2000.
            if (due > MAX_SAMPLES)
                m_nextTS += (due - MAX_SAMPLES) * m_interval;
            // Each boundary passed closes one column with the counts as they stood before this
            // event, because readStates runs only after this loop.
            while (event.m_time >= m_nextTS) {
                int[] s = m_current.clone();
                s[7] = m_fastForward ? 1 : 0;
                m_samples.addElement(s);
                // The column's start is one interval before the boundary it closes.
                m_times.addElement(new Long(m_nextTS - m_interval));
                m_nextTS += m_interval;
                added = true;
            }
            // Drops the oldest columns from both vectors together so their indices stay aligned.
            while (m_samples.size() > MAX_SAMPLES) {
                m_samples.removeElementAt(0);
                m_times.removeElementAt(0);
            }
        }
        if (event != null && m_ffEnding) {
            m_fastForward = m_ffEnding = false;
        }
        // Counts are read again on a null event, a flush, an action with bit 0x100 set, object
        // type 20 or the first event; other events keep the old counts.
        if (event == null || flush || (event.m_action & 0x100) != 0 || event.m_objectType == 20 || first)
            readStates();
        // Most events add no column, so they cause no painting.
        if (added || flush)
            redraw();
    }

    private void readStates() {
        // Each thread of the engine's current snapshot counts once in its state slot; a null
        // snapshot or thread array gives all zeros.
        WarpData w = ProgramModel.getEventDB().WarpGetCurrent();
        int[] c = new int[8];
        for (int i = 0; w != null && w.m_threadData != null && i < w.m_threadData.length; i++)
            c[Math.max(0, Math.min(6, w.m_threadData[i].m_stateType))]++;
        m_current = c;
    }

    public Dimension getPreferredSize() {
        return new Dimension(400, 120);
    }

    private void redraw() {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0)
            return;
        // createImage returns null while the canvas is not displayable, hence the null check after
        // it.
        if (m_image == null || !d.equals(m_imageSize)) {
            m_image = createImage(d.width, d.height);
            m_imageSize = d;
        }
        if (m_image == null)
            return;
        Graphics g = m_image.getGraphics();
        g.setFont(Util.getDefaultFont());
        g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        // Shows only the newest columns: a width of 300 with 500 samples gives n 100 and first
        // 400.
        int n = Math.min(m_samples.size(), d.width / COLUMN);
        int first = m_samples.size() - n;
        // The scale is at least the CPU count and at least 1, so the divisions below never divide
        // by zero.
        int max = Math.max(1, m_activeCPUs);
        for (int i = first; i < m_samples.size(); i++)
            max = Math.max(max, threads((int[]) m_samples.elementAt(i)));
        int h = d.height - TOP - 1;
        for (int i = 0; i < n; i++) {
            int[] s = (int[]) m_samples.elementAt(first + i);
            int x = i * COLUMN;
            // Fast-forward columns fill the full plot height in grey instead of stacking counts.
            if (s[7] != 0) {
                g.setColor(Color.gray);
                g.fillRect(x, TOP, COLUMN, h);
                continue;
            }
            int y = d.height - 1;
            for (int st = 0; st < 6; st++) {
                // Bands stack cumulatively: with h 100, max 10 and counts 3 and 2, the tops lie 30
                // and 50 pixels above the bottom.
                int top = d.height - 1 - (h * sum(s, st + 1)) / max;
                g.setColor(m_stateColor[st]);
                g.fillRect(x, top, COLUMN, y - top);
                y = top;
            }
        }
        g.setColor(Color.black);
        for (int q = 0; q < 4; q++) {
            int x = q * d.width / 4;
            g.drawLine(x, TOP - 4, x, TOP);
            // Ticks at quarter widths label the start time of the column under them; a width of
            // 400 reads columns first + 0, 33, 66 and 100.
            int idx = first + x / COLUMN;
            if (idx < m_times.size())
                g.drawString(Util.formatTime(((Long) m_times.elementAt(idx)).longValue(), 2), x + 3, TOP - 3);
        }
        g.drawLine(0, TOP, d.width, TOP);
        g.drawString(Integer.toString(max), d.width - 30, TOP - 3);
        if (m_activeCPUs > 0) {
            int y = d.height - 1 - (h * m_activeCPUs) / max;
            // Dashes are 4 pixels long with 4-pixel gaps.
            for (int x = 0; x < d.width; x += 8)
                g.drawLine(x, y, x + 4, y);
            // The label is kept at least 12 pixels below the top strip.
            g.drawString("CPUs: " + m_activeCPUs, 4, Math.max(y - 2, TOP + 12));
        }
        g.dispose();
        repaint();
    }

    private static int sum(int[] s, int upTo) {
        int t = 0;
        for (int i = 0; i < upTo; i++)
            t += s[i];
        return t;
    }

    private static int threads(int[] s) {
        // Sums states 0 to 5, leaving out state 6 and the fast-forward slot.
        return sum(s, 6);
    }

    public void paint(Graphics g) {
        // Rebuilds the buffer when painting happens before the resize event.
        if (m_image == null || !getSize().equals(m_imageSize))
            redraw();
        if (m_image != null)
            g.drawImage(m_image, 0, 0, null);
    }

    public void update(Graphics g) {
        // Skips the default background clear; the image covers the whole canvas.
        paint(g);
    }

    public void componentResized(ComponentEvent ce) {
        redraw();
    }

    public void componentShown(ComponentEvent ce) {
    }

    public void componentHidden(ComponentEvent ce) {
    }

    public void componentMoved(ComponentEvent ce) {
    }
}

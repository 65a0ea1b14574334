import com.dec.vt.lib.EventData;
import com.dec.vt.lib.WarpData;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

/**
 * Draws one horizontal ribbon per thread slot into an offscreen image. Colour shows state over
 * time, and the image scrolls left once events pass the right edge.
 */
class RibbonGraph extends Canvas implements ComponentListener {
    private int m_width;
    private int m_height;
    private int m_verticalOffset = 40;
    private final int m_rowHeight = 10;
    private final int m_timeUnit = 976;
    private Image m_image;
    private Frame m_parent;
    private Color m_stateColor[];
    private long m_firstTS;
    private long m_lastTS;
    private WarpData m_lastState;

    private Vector m_slots = new Vector();
    private Vector m_slotTimeout = new Vector();

    /**
     * Pixels since m_firstTS at m_timeUnit per pixel. For example, 9760 after the first timestamp
     * gives x = 10.
     */
    private int getX(long time) {
        return (int) ((time - m_firstTS) / m_timeUnit);
    }

    private int getY(long time) {
        return m_verticalOffset;
    }

    private int getRowHeight() {
        return m_verticalOffset + m_rowHeight * m_slots.size();
    }

    /**
     * Returns the row slot for a sequence number. Slots from index 2 up are reused once their
     * timeout is older than m_firstTS, which means it has scrolled off. Otherwise a new slot is
     * appended, and the recursive call then finds it by indexOf.
     */
    int getThreadIndex(long seqNum) {
        int i = m_slots.indexOf(new Long(seqNum));
        if (i != -1) return i;
        for (i = 2; i < m_slotTimeout.size(); i++) {
            if (((Long) m_slotTimeout.elementAt(i)).longValue() < m_firstTS) {
                m_slots.setElementAt(new Long(seqNum), i);
                m_slotTimeout.setElementAt(new Long(m_lastTS), i);
                return i;
            }
        }

        m_slots.addElement(new Long(seqNum));
        m_slotTimeout.addElement(new Long(m_lastTS));

        return getThreadIndex(seqNum);
    }

    public RibbonGraph(Frame parent) {
        m_parent = parent;
        addComponentListener(this);

        m_slots.addElement(new Long(1));
        m_slotTimeout.addElement(new Long(0));

        reset();
        RunningGraph rg = ControlPanel.getInstance().getRunningGraph();

        // One colour per state type, so every m_stateType must be between 0 and 6.
        int n = 7;
        m_stateColor = new Color[n];
        m_stateColor[0] = rg.getColor(0);
        m_stateColor[1] = rg.getColor(1);
        m_stateColor[2] = rg.getColor(2);
        m_stateColor[3] = rg.getColor(3);
        m_stateColor[4] = rg.getColor(4);
        m_stateColor[5] = rg.getColor(5);
        m_stateColor[6] = rg.getColor(6);
    }

    /**
     * Clears the slots and the drawing but keeps the image and its size.
     */
    public void reset() {
        m_lastTS = 0L;
        m_firstTS = 0L;
        m_lastState = null;
        m_slots.setSize(0);
        m_slots.addElement(new Long(1));
        m_slotTimeout.setSize(0);
        m_slotTimeout.addElement(new Long(m_firstTS));

        if (m_image != null) {
            Graphics g = m_image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, m_width, m_height);
            g.dispose();
            drawLabels();
        }
    }

    private void drawLabel(int x, int y, Graphics g) {
        // The label is the time at pixel x. It is drawn 4 pixels right of and above a tick one row
        // high.
        g.drawString(Util.formatTime(m_firstTS + x * m_timeUnit, 3), x + 4, y - 4);
        g.drawLine(x, y, x, y - m_rowHeight);
        g.drawLine(0, y, m_width, y);
    }

    /**
     * Only the header strip of height m_verticalOffset is cleared and redrawn.
     */
    private void drawLabels() {
        Graphics g = m_image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, m_image.getWidth(null), m_verticalOffset);

        g.setColor(Color.black);
        int y = m_verticalOffset - 1;

        // Draw 4 separation lines
        drawLabel(0, y, g);
        drawLabel(m_width / 4, y, g);
        drawLabel(m_width / 2, y, g);
        drawLabel(3 * m_width / 4, y, g);
        g.dispose();
    }

    public void addColumn(EventData edata, WarpData state) {
        // The image is created on the first event, once the size is known. createImage can return
        // null before the component is displayable, and then the event is left out.
        if (m_image == null) {
            Dimension dim = getSize();
            m_image = createImage(dim.width, dim.height);
            if (m_image == null) return;
            Graphics g = m_image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, dim.width, dim.height);
            g.dispose();
            m_width = dim.width;
            m_height = dim.height;
            drawLabels();
        }
        if (m_image == null) return;
        // Are we the first state?
        if (m_lastState == null) {
            m_lastState = state;
            m_lastTS = m_firstTS = edata.m_time;
            return;
        }

        Graphics g = m_image.getGraphics();

        // if we are going to go past the end of the graph...
        int x = getX(edata.m_time);
        // Scroll by the distance from the last event. For example, last at x 390 and now at 410
        // gives a change of 20. m_firstTS then advances 20 units, content shifts left 20 pixels,
        // and the rightmost 20 are cleared.
        if (x > getSize().width) {
            // scroll over change amound by value * time
            int change = x - getX(m_lastTS);
            m_firstTS += change * m_timeUnit;

            g.copyArea(change, 0, m_image.getWidth(null) - change, m_image.getHeight(null), -change, 0);

            // Erase the area we will be drawing over
            g.setColor(Color.white);
            g.fillRect(m_image.getWidth(null) - change, 0, change, m_image.getHeight(null));

            // repaint the verticalOffset area
            drawLabels();
        }

        // Fill in the ribbon area for the previous state that was in effect
        // between the previous and current event
        int numElem = m_lastState.m_threadData.length;

        int x1 = getX(m_lastTS); // starting x coordinate
        int x2 = getX(edata.m_time); // ending x coordinate
        int width = x2 - x1;
        // x1 is measured after any scroll above, and it wraps into the visible width.
        int startX = x1 % getSize().width;

        int y = m_verticalOffset;

        Long eventTime = new Long(edata.m_time);
        // A zero-width interval draws nothing and keeps m_lastTS, so the next interval starts from
        // the earlier time.
        if (width > 0) {
            for (int i = 0; i < numElem; ++i) {
                int s = getThreadIndex(m_lastState.m_threadData[i].m_seqNum);

                g.setColor(m_stateColor[m_lastState.m_threadData[i].m_stateType]);

                // Fill the rectangle
                g.fillRect(startX, y + s * m_rowHeight, width, m_rowHeight);

                g.setColor(Color.black);
                // Threads in state 6 do not refresh their slot's timeout, so their slot becomes
                // reusable.
                if (m_lastState.m_threadData[i].m_stateType != 6) {
                    m_slotTimeout.setElementAt(eventTime, s);
                }
            }

            // Save the timed stamp for this state
            m_lastTS = edata.m_time;
            // Save for next time
            m_lastState = state;
        } else {
            m_lastState = state;
        }
        g.dispose();

        repaint();
    }

    public void paint(Graphics g) {
        if (m_image == null) return;
        g.drawImage(m_image, 0, 0, null);
    }

    /**
     * Paints without AWT's default background clear, because the image covers the whole area.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /** This method is called when the component's size changes
        @param ce The <code>ComponentEvent</code> instance
    */
    public void componentResized(ComponentEvent ce) {
        // Copies the old image into a new one of the new size. Extra area is white and a smaller
        // size crops the picture.
        if (m_image == null) return;

        Dimension dim = getSize();
        Image newImage = createImage(dim.width, dim.height);
        Graphics g = newImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, dim.width, dim.height);
        g.drawImage(m_image, 0, 0, null);
        g.dispose();
        m_image = newImage;
        m_width = dim.width;
        m_height = dim.height;
        drawLabels();
    }

    /** This method is called after the component's <code>isShowing()</code> value
        changes
        @param ce The <code>ComponentEvent</code> instance
    */
    public void componentShown(ComponentEvent ce) {
    }

    /** This method is called after the component's <code>isShowing()</code > value
        changes
        @param ce The <code>ComponentEvent</code> instance
    */
    public void componentHidden(ComponentEvent ce) {
    }

    /** This method is called after the component's position changes
        @param ce The <code>ComponentEvent</code> instance
    */
    public void componentMoved(ComponentEvent ce) {
    }
}

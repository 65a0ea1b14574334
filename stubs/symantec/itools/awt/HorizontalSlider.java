// Stand-in for the widget library's symantec.itools.awt package: a horizontal slider with steps 1 to 10.
package symantec.itools.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

public class HorizontalSlider extends Canvas {
    /**
     * The range is fixed at 1 to 10 in this stub, unlike the library slider, whose minimum and
     * maximum values are properties a caller can set.
     */
    private static final int MIN = 1, MAX = 10, MARGIN = 8;
    private int value = MIN;
    private boolean border = true;
    private ActionListener listener;

    public HorizontalSlider() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void setShowBorder(boolean b) throws PropertyVetoException {
        border = b;
        repaint();
    }

    public void setValue(int v) throws PropertyVetoException {
        value = Math.max(MIN, Math.min(MAX, v));
        repaint();
    }

    public int getValue() {
        return value;
    }

    public void addActionListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        repaint();
    }

    public Dimension getPreferredSize() {
        Dimension d = getSize();
        return d.width > 0 && d.height > 0 ? d : new Dimension(100, 40);
    }

    private int pos(int v) {
        return MARGIN + (getSize().width - 2 * MARGIN) * (v - MIN) / (MAX - MIN);
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled()) track(e.getX(), true);
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && isEnabled()) track(e.getX(), false);
        super.processMouseMotionEvent(e);
    }

    /** Moves the thumb to the step nearest x; reports a press always, a drag when the step changes. */
    private void track(int x, boolean press) {
        int w = Math.max(1, getSize().width - 2 * MARGIN);
        int v = Math.max(MIN, Math.min(MAX, MIN + Math.round((float) (x - MARGIN) * (MAX - MIN) / w)));
        if (v == value && !press) return;
        value = v;
        repaint();
        if (listener != null) listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(v)));
    }

    public void paint(Graphics g) {
        Dimension s = getSize();
        int y = s.height / 2;
        Color bg = getBackground(), fg = isEnabled() ? Color.black : Color.gray;
        g.setColor(bg);
        g.draw3DRect(MARGIN, y - 2, s.width - 2 * MARGIN, 4, false);
        g.setColor(fg);
        for (int v = MIN; v <= MAX; v++) {
            int x = pos(v);
            g.drawLine(x, y - 12, x, y - 9);
            g.drawLine(x, y + 9, x, y + 12);
        }
        int x = pos(value);
        g.setColor(isEnabled() ? bg : bg.darker());
        g.fill3DRect(x - 4, y - 8, 9, 17, true);
        if (border) {
            g.setColor(fg);
            g.drawRect(0, 0, s.width - 1, s.height - 1);
        }
    }
}

// Stand-in for the widget library's jclass.bwt package: pages switched by a row of tabs.
package jclass.bwt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class JCTabManager extends JCContainer {
    private String[] labels = new String[0];
    private int cur;

    public JCTabManager() {
        setLayout(null);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setTabLabels(String[] l) {
        labels = l == null ? new String[0] : l;
        invalidate();
        repaint();
    }

    private int tabH() {
        return getFontMetrics(font()).getHeight() + 8;
    }

    private int tabW(int i) {
        return getFontMetrics(font()).stringWidth(labels[i]) + 20;
    }

    /** Each added child is the next page; only the current one is visible. */
    protected void addImpl(Component c, Object constraints, int index) {
        super.addImpl(c, constraints, index);
        c.setVisible(getComponentCount() - 1 == cur);
    }

    public void doLayout() {
        Dimension s = getSize();
        int t = tabH();
        for (Component c : getComponents()) {
            c.setBounds(insets.left + 2, insets.top + t, s.width - insets.left - insets.right - 4,
                    s.height - insets.top - insets.bottom - t - 2);
        }
    }

    protected Dimension contentSize() {
        int w = 0, h = 0;
        for (Component c : getComponents()) {
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        int tw = 0;
        for (int i = 0; i < labels.length; i++) tw += tabW(i);
        return new Dimension(Math.max(w + 4, tw), h + tabH() + 2);
    }

    public void paint(Graphics g) {
        Dimension s = getSize();
        int t = tabH(), x = insets.left, y = insets.top;
        Color bg = getBackground();
        g.setFont(font());
        FontMetrics fm = g.getFontMetrics();
        g.setColor(bg);
        g.draw3DRect(x, y + t - 2, s.width - insets.left - insets.right - 1, s.height - insets.top - insets.bottom - t + 1, true);
        g.draw3DRect(x + 1, y + t - 1, s.width - insets.left - insets.right - 3, s.height - insets.top - insets.bottom - t - 1, true);
        for (int i = 0; i < labels.length; i++) {
            int w = tabW(i), top = y + (i == cur ? 0 : 3);
            g.setColor(bg);
            g.fillRect(x + 1, top + 1, w - 2, y + t - top + (i == cur ? 0 : -3));
            g.setColor(bg.brighter());
            g.drawLine(x, y + t - (i == cur ? 1 : 2), x, top);
            g.drawLine(x, top, x + w - 2, top);
            g.setColor(bg.darker());
            g.drawLine(x + w - 1, top + 1, x + w - 1, y + t - (i == cur ? 1 : 2));
            g.setColor(getForeground());
            g.drawString(labels[i], x + 10, top + 4 + fm.getAscent());
            x += w;
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getY() >= insets.top && e.getY() < insets.top + tabH()) {
            for (int i = 0, x = insets.left; i < labels.length; x += tabW(i++)) {
                if (e.getX() >= x && e.getX() < x + tabW(i)) select(i);
            }
        }
        super.processMouseEvent(e);
    }

    private void select(int i) {
        cur = i;
        Component[] cs = getComponents();
        for (int k = 0; k < cs.length; k++) cs[k].setVisible(k == i);
        validate();
        repaint();
    }
}

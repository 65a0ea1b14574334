// Stand-in for the widget library's jclass.base package: base of its components (user data, insets, preferred size, double buffer).
package jclass.base;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;

public abstract class BaseComponent extends Panel {
    private static final int NOVALUE = -999;
    protected Insets insets = new Insets(0, 0, 0, 0);
    private Object userData;
    private int prefW = NOVALUE, prefH = NOVALUE;
    private boolean dbl;
    private Image buf;

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object o) {
        userData = o;
    }

    public void setDoubleBuffer(boolean on) {
        dbl = on;
    }

    public Insets getInsets() {
        return (Insets) insets.clone();
    }

    public void setInsets(Insets i) {
        insets = (Insets) i.clone();
        invalidate();
        repaint();
    }

    public void setPreferredSize(int w, int h) {
        prefW = w;
        prefH = h;
        invalidate();
    }

    /** Size of the contents without insets, used for each dimension setPreferredSize left unset. */
    protected Dimension contentSize() {
        return new Dimension(20, 20);
    }

    public Dimension getPreferredSize() {
        Dimension d = prefW == NOVALUE || prefH == NOVALUE ? contentSize() : null;
        return new Dimension((prefW != NOVALUE ? prefW : d.width) + insets.left + insets.right,
                (prefH != NOVALUE ? prefH : d.height) + insets.top + insets.bottom);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    protected Font font() {
        Font f = getFont();
        return f != null ? f : new Font("Dialog", Font.PLAIN, 12);
    }

    public void update(Graphics g) {
        Dimension s = getSize();
        if (!dbl || s.width <= 0 || s.height <= 0) {
            super.update(g);
            return;
        }
        if (buf == null || buf.getWidth(null) != s.width || buf.getHeight(null) != s.height) buf = createImage(s.width, s.height);
        Graphics o = buf.getGraphics();
        o.setColor(getBackground());
        o.fillRect(0, 0, s.width, s.height);
        o.setFont(font());
        paint(o);
        o.dispose();
        g.drawImage(buf, 0, 0, this);
    }
}

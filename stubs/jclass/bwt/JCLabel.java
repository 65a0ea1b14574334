// Stand-in for the widget library's jclass.bwt package: a label showing text, JCString markup or an image.
package jclass.bwt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import jclass.util.JCString;

public class JCLabel extends JCComponent {
    private Object label;
    private JCString shown;
    private int align = 4;

    public JCLabel() {
        this(null);
    }

    /** label: a String, a JCString or an Image. */
    public JCLabel(Object label) {
        insets = new Insets(2, 5, 2, 5);
        setLabel(label);
    }

    public void setLabel(Object l) {
        label = l;
        if (l instanceof JCString) {
            shown = (JCString) l;
        } else {
            shown = new JCString();
            shown.add(l instanceof Image || l == null ? l : l.toString());
        }
        invalidate();
        repaint();
    }

    public Object getLabel() {
        return label;
    }

    public void setText(String s) {
        setLabel(s);
    }

    public String getText() {
        return label == null || label instanceof Image ? "" : label.toString();
    }

    /** 0..8: top/middle/bottom (a / 3) by left/centre/right (a % 3). */
    public void setAlignment(int a) {
        align = a;
        repaint();
    }

    public void setFont(Font f) {
        super.setFont(f);
        repaint();
    }

    protected Dimension contentSize() {
        Dimension d = shown.getSize(this, font());
        return new Dimension(Math.max(20, d.width), Math.max(20, d.height));
    }

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        if ((flags & (WIDTH | HEIGHT)) != 0) invalidate();
        return super.imageUpdate(img, flags, x, y, w, h);
    }

    public void paint(Graphics g) {
        Dimension s = getSize();
        Font f = font();
        g.setFont(f);
        g.setColor(getForeground());
        Dimension d = shown.getSize(this, f);
        int ha = align % 3, va = align / 3;
        int x = insets.left + (s.width - insets.left - insets.right - d.width) * ha / 2;
        int y = insets.top + (s.height - insets.top - insets.bottom - d.height) * va / 2;
        shown.draw(this, g, new Rectangle(x, y, d.width, d.height), ha);
    }
}

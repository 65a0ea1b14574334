// Stand-in for the widget library's jclass.bwt package: a push button showing text and an image.
package jclass.bwt;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Vector;
import jclass.util.JCString;

public class JCButton extends JCLabel {
    private final Vector<JCActionListener> listeners = new Vector<>();
    private boolean armed;

    /** placement: 0 text left of the image, 1 right, 2 above, 3 below. */
    public JCButton(String text, Image image, int placement) {
        super(compose(text, image, placement));
        insets = new Insets(4, 7, 4, 7);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    private static JCString compose(String text, Image image, int p) {
        JCString s = new JCString();
        String gap = p >= 2 ? "\n" : " ";
        s.add(p % 2 == 0 ? text : image);
        s.add(gap);
        s.add(p % 2 == 0 ? image : text);
        return s;
    }

    public void addActionListener(JCActionListener l) {
        listeners.add(l);
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            armed = true;
            repaint();
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED && armed) {
            armed = false;
            repaint();
            if (contains(e.getPoint())) {
                JCActionEvent a = new JCActionEvent(this);
                for (JCActionListener l : new Vector<>(listeners)) l.actionPerformed(a);
            }
        }
        super.processMouseEvent(e);
    }

    public void paint(Graphics g) {
        super.paint(g);
        Dimension s = getSize();
        g.setColor(getBackground());
        g.draw3DRect(0, 0, s.width - 1, s.height - 1, !armed);
        g.draw3DRect(1, 1, s.width - 3, s.height - 3, !armed);
    }
}

/*
 * Image button drawn on a Canvas. Mouse events arrive through processMouseEvent, which tracks the
 * pressed state, shows or hides the tip and fires listeners; paint reads that state to swap the
 * bevel colours and shift the image. The greyed image is derived from the current image on first
 * need and cached until setImage replaces it.
 */
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import symantec.itools.awt.util.ColorUtils;

/**
 * A push button showing an image, with a raised border that sinks while pressed, a greyed image
 * when disabled and a tip on hover. A release inside fires an ActionEvent whose source is the
 * button.
 */
public class VTImageButton extends Canvas {

    /**
     * Pixels added to each side of the image for the bevel and padding in the preferred size.
     */
    private static final int BORDER = 4;
    private Image m_image;
    private Image m_greyImage;
    private String m_tip;
    private boolean m_pressed;
    private Flyover m_flyover;
    private ActionListener m_listener;

    public VTImageButton() {
        // Enabling mouse events lets processMouseEvent receive them even when no mouse listener is
        // registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setImage(Image image) {
        m_image = image;
        m_greyImage = null;
        repaint();
    }

    public void setToolTipText(String tip) {
        m_tip = tip;
    }

    public void addActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    public void removeActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.remove(m_listener, l);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Clearing the pressed state keeps a disabled button from staying sunken and from firing
        // on the next release.
        if (!b)
            m_pressed = false;
        repaint();
    }

    public Dimension getPreferredSize() {
        // getWidth and getHeight return -1 while the image size is not yet known, so each side
        // falls back to at least 16; a 20x12 image gives 28x24.
        int w = m_image == null ? -1 : m_image.getWidth(this);
        int h = m_image == null ? -1 : m_image.getHeight(this);
        return new Dimension(Math.max(w, 16) + 2 * BORDER, Math.max(h, 16) + 2 * BORDER);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        Color hi = ColorUtils.calculateHilightColor(getBackground());
        Color lo = ColorUtils.calculateShadowColor(getBackground());
        // Top and left edges light with bottom and right dark look raised; swapping them while
        // pressed looks sunken.
        g.setColor(m_pressed ? lo : hi);
        g.drawLine(0, 0, d.width - 1, 0);
        g.drawLine(0, 0, 0, d.height - 1);
        g.setColor(m_pressed ? hi : lo);
        g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
        g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
        Image im = isEnabled() ? m_image : greyImage();
        if (im != null) {
            // Moving the image one pixel down and right while pressed adds to the pushed-in look.
            int off = m_pressed ? 1 : 0;
            g.drawImage(im, (d.width - im.getWidth(this)) / 2 + off,
                    (d.height - im.getHeight(this)) / 2 + off, this);
        }
    }

    private Image greyImage() {
        if (m_greyImage == null && m_image != null) {
            m_greyImage = createImage(new FilteredImageSource(m_image.getSource(), new RGBImageFilter() {
                {
                    // Lets the filter work on a colour table's entries instead of on every pixel,
                    // which holds because the result depends only on the colour.
                    canFilterIndexColorModel = true;
                }
                public int filterRGB(int x, int y, int rgb) {
                    int grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                    // The average brightness is squeezed into 128..255 with alpha kept: RGB 200,
                    // 100, 30 averages 110 and becomes 183, so the greyed image is always pale.
                    grey = 128 + grey / 2;
                    return (rgb & 0xff000000) | (grey << 16) | (grey << 8) | grey;
                }
            }));
        }
        return m_greyImage;
    }

    protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_ENTERED:
            showTip();
            break;
        case MouseEvent.MOUSE_EXITED:
            hideTip();
            break;
        case MouseEvent.MOUSE_PRESSED:
            hideTip();
            if (isEnabled()) {
                m_pressed = true;
                repaint();
            }
            break;
        case MouseEvent.MOUSE_RELEASED:
            // An action fires only if the press began on this button while enabled and the release
            // lands inside it; dragging off before release cancels.
            boolean fire = m_pressed && isEnabled() && contains(e.getX(), e.getY());
            m_pressed = false;
            repaint();
            if (fire && m_listener != null)
                m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_tip));
            break;
        }
        // Passing the event on lets any registered mouse listeners still see it.
        super.processMouseEvent(e);
    }

    private void showTip() {
        if (m_tip == null || m_tip.length() == 0)
            return;
        if (m_flyover == null) {
            Component c = this;
            // The tip window is created once, with the nearest Frame ancestor as its owner.
            while (c != null && !(c instanceof Frame))
                c = c.getParent();
            m_flyover = new Flyover((Frame) c, 2, new Color(255, 255, 225), new Render() {
                public void render(Graphics g, Object obj, Insets in) {
                    g.drawString((String) obj, in.left, in.top + g.getFontMetrics().getAscent());
                }
                public int getWidth(Object obj) {
                    return getFontMetrics(getFont()).stringWidth((String) obj);
                }
                public int getHeight(Object obj) {
                    return getFontMetrics(getFont()).getHeight();
                }
            });
        }
        m_flyover.display(this, 0, getSize().height + 2, m_tip);
    }

    private void hideTip() {
        if (m_flyover != null)
            m_flyover.remove();
    }
}

/*
 * Shows one small, undecorated tip window next to a component. display sizes the window from the
 * Render's width and height for the data, plus the margin on each side, clamps it to the screen
 * and shows it. remove hides it and isShowing reports it. The same window is reused on every call,
 * and m_data is replaced on each display, so repaints draw the data passed last.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * A tip window drawn by a Render. The window is built on the first display, so creating a
 * Flyover needs no display.
 */
public class Flyover {

    private Frame m_owner;
    private int m_margin;
    private Color m_background;
    private Render m_renderer;
    private Object m_data;
    private Window m_window;

    public Flyover(Frame owner, int margin, Color background, Render renderer) {
        m_owner = owner;
        m_margin = margin;
        m_background = background;
        m_renderer = renderer;
    }

    /**
     * Shows data at (x, y) relative to comp, kept on the screen.
     */
    public void display(Component comp, int x, int y, Object data) {
        // A component that is not showing has no screen location, and getLocationOnScreen would
        // throw, so nothing is shown.
        if (!comp.isShowing())
            return;
        if (m_window == null) {
            m_window = new Window(m_owner) {
                public void paint(Graphics g) {
                    Dimension d = getSize();
                    g.setColor(Color.darkGray);
                    g.drawRect(0, 0, d.width - 1, d.height - 1);
                    g.setColor(getForeground());
                    m_renderer.render(g, m_data, new Insets(m_margin, m_margin, m_margin, m_margin));
                }
            };
            // The tip never takes focus, so keys keep going to the owner's window.
            m_window.setFocusableWindowState(false);
            m_window.setBackground(m_background);
        }
        m_data = data;
        m_window.setFont(comp.getFont());
        m_window.setForeground(comp.getForeground());
        int w = m_renderer.getWidth(data) + 2 * m_margin;
        int h = m_renderer.getHeight(data) + 2 * m_margin;
        Point p = comp.getLocationOnScreen();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The window is clamped so it stays whole on the screen. With a screen 1024 wide, a window
        // 200 wide and a wanted x of 900, min(900, 824) puts it at 824.
        int sx = Math.max(0, Math.min(p.x + x, screen.width - w));
        int sy = Math.max(0, Math.min(p.y + y, screen.height - h));
        m_window.setBounds(sx, sy, w, h);
        m_window.setVisible(true);
        m_window.repaint();
    }

    public void remove() {
        if (m_window != null)
            m_window.setVisible(false);
    }

    public boolean isShowing() {
        return m_window != null && m_window.isShowing();
    }
}

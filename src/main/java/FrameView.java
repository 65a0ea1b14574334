import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Base of the program's top-level windows, and placement of windows and dialogs: centred over a
 * reference window (by default the main window), kept on the screen.
 */
public class FrameView extends Frame {
    private static Component s_reference;

    public FrameView() {
    }

    /**
     * Sets the window that autoPosition places windows over by default.
     */
    public static void setLocationReference(Component c) {
        s_reference = c;
    }

    public static void autoPosition(Window w) {
        autoPosition(w, null);
    }

    public static void autoPosition(Window w, Component reference) {
        if (reference == null || !reference.isShowing())
            reference = s_reference;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension d = w.getSize();
        int x = (screen.width - d.width) / 2;
        int y = (screen.height - d.height) / 2;
        if (reference != null && reference != w && reference.isShowing()) {
            Point p = reference.getLocationOnScreen();
            Dimension r = reference.getSize();
            x = p.x + (r.width - d.width) / 2;
            y = p.y + (r.height - d.height) / 2;
        }
        x = Math.max(0, Math.min(x, screen.width - d.width));
        y = Math.max(0, Math.min(y, screen.height - d.height));
        w.setLocation(x, y);
    }
}

import com.dec.vt.lib.EventData;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Rule;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Hashtable;
import javax.imageio.ImageIO;
import jclass.bwt.JCLabel;
import jclass.table.JCSelectEvent;
import jclass.util.JCString;

/**
 * Shared helpers: fonts, images, number and time formatting, hyperlink markup, file tests.
 */
public class Util {
    private static Font s_defaultFont, s_boldFont, s_largeBoldFont, s_textFont;
    private static Hashtable s_images = new Hashtable();

    /**
     * The saved FontSize, kept within 8..36.
     */
    public static int getDefaultFontSize() {
        int size = GlobalState.getInstance().m_savedState.getIntProperty("FontSize", 12);
        return Math.max(8, Math.min(36, size));
    }

    public static synchronized Font getDefaultFont() {
        if (s_defaultFont == null)
            s_defaultFont = new Font("Dialog", Font.PLAIN, getDefaultFontSize());
        return s_defaultFont;
    }

    public static synchronized Font getBoldFont() {
        if (s_boldFont == null)
            s_boldFont = new Font("Dialog", Font.BOLD, getDefaultFontSize());
        return s_boldFont;
    }

    public static synchronized Font getLargeBoldFont() {
        if (s_largeBoldFont == null)
            s_largeBoldFont = new Font("Dialog", Font.BOLD, getDefaultFontSize() + 2);
        return s_largeBoldFont;
    }

    public static synchronized Font getTextFont() {
        if (s_textFont == null)
            s_textFont = new Font("Monospaced", Font.PLAIN, getDefaultFontSize());
        return s_textFont;
    }

    /**
     * The image with the given id (resource images/<id>.png), fully loaded; a blank image for an
     * unknown id.
     */
    public static synchronized Image getImage(int id) {
        Integer key = Integer.valueOf(id);
        Image im = (Image) s_images.get(key);
        if (im == null) {
            URL url = Util.class.getResource("/images/" + id + ".png");
            try {
                if (url != null)
                    im = ImageIO.read(url);
            } catch (IOException e) {
                Debug.out.println("Cannot read image " + id + ": " + e);
            }
            if (im == null)
                im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            s_images.put(key, im);
        }
        return im;
    }

    public static Image getImage(int id, Component c) {
        return getImage(id);
    }

    public static void initImageButton(VTImageButton b, int imageId, String tip) {
        b.setImage(getImage(imageId));
        b.setToolTipText(tip);
    }

    /**
     * The icon id for the severity of the rule the event violated: 5 error, 7 warning, 9 other.
     */
    public static int getEventImageID(EventData e) {
        if (e.m_violatedRule == 0)
            return 9;
        RuleSetupDialog rsd = RuleSetupDialog.getInstance();
        Rule r = (Rule) rsd.getRules().elementAt(e.m_violatedRule);
        if (r == null)
            return 9;
        int flags = rsd.getTemplateForRule(r).m_templateFlags;
        return (flags & 1) != 0 ? 5 : (flags & 2) != 0 ? 7 : 9;
    }

    /**
     * Shows a modal QuestionDialog and returns the index of the button pressed (-1 if closed).
     */
    public static int showQuestionDialog(Component parent, String title, Image icon, String[] messages,
            String[] buttons, int defaultButton, long helpID) {
        Component c = parent;
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        Frame f = c != null ? (Frame) c : ControlPanel.getFrame();
        QuestionDialog q = new QuestionDialog(f, title, icon, messages, buttons, defaultButton, helpID);
        q.setVisible(true);
        int answer = q.getAnswer();
        q.dispose();
        return answer;
    }

    /**
     * Fixed point with exactly the given decimals, rounded half up, e.g. (0.004, 5) gives "0.00400".
     */
    public static String formatDouble(double v, int decimals) {
        if (Double.isNaN(v) || Double.isInfinite(v))
            return String.valueOf(v);
        return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A time in microseconds as seconds with the given decimals, e.g. (12345678, 4) gives "12.3457".
     */
    public static String formatTime(long t, int decimals) {
        return BigDecimal.valueOf(t).movePointLeft(6).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Escapes the characters JCString markup uses, so that s shows as it stands.
     */
    public static String escapeJCLabelFormating(String s) {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '[' || c == ']')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A label showing s underlined in the link colour.
     */
    public static JCLabel StringToHyperlink(String s) {
        JCLabel l = new JCLabel();
        l.setLabel(JCString.parse(l, ColorDatabase.getInstance().getDefObjectColorString() + "[UL]"
                + escapeJCLabelFormating(s)));
        return l;
    }

    /**
     * The object's name, underlined in the object's colour.
     */
    public static JCString ObjectToHyperlink(BaseData b) {
        Color c = b.color();
        return JCString.parse(null, "[color=" + c.getRed() + "-" + c.getGreen() + "-" + c.getBlue() + "][UL]"
                + escapeJCLabelFormating(b.name()));
    }

    /**
     * True when the click of e falls on the text of its cell rather than the blank rest of it.
     */
    public static boolean textClickedOn(JCSelectEvent e, ResizeableJCTable t) {
        Rectangle r = new Rectangle();
        Graphics g = t.getGraphics();
        if (g == null || !t.getBounds(e.getRow(), e.getColumn(), r))
            return true;
        Object o = t.getCell(e.getRow(), e.getColumn());
        String s = o instanceof JCString ? ((JCString) o).getString() : o instanceof String ? (String) o : null;
        int width = s == null ? r.width : g.getFontMetrics().stringWidth(s) + 4;
        g.dispose();
        Rectangle label = new Rectangle();
        if (t.getBounds(-1, 0, label))
            r.y += label.height;
        Event ev = e.getEvent();
        return ev.x >= r.x && ev.x <= r.x + width && ev.y >= r.y && ev.y < r.y + r.height;
    }

    public static boolean fileExists(EventDB db, String path) {
        try {
            return new File(db.TranslatePath(path)).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean directoryExists(EventDB db, String path) {
        try {
            return new File(db.TranslatePath(path)).isDirectory();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True on Java 1.2 and later.
     */
    public static boolean isJava2() {
        String v = System.getProperty("java.version", "");
        return !v.startsWith("1.0") && !v.startsWith("1.1");
    }
}

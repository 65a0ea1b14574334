import java.awt.Color;

/**
 * The program's colours. Object names and links use the saved "LinkColor" (an RGB int).
 */
public class ColorDatabase {
    private static ColorDatabase s_instance;
    private static final Color[] PALETTE = {
        Color.blue, Color.red, new Color(0, 128, 128), new Color(0, 128, 0), Color.magenta, Color.orange
    };

    public static synchronized ColorDatabase getInstance() {
        if (s_instance == null)
            s_instance = new ColorDatabase();
        return s_instance;
    }

    public Color getBackground() {
        return Color.lightGray;
    }

    public Color getForeground() {
        return Color.black;
    }

    public Color getTableBackground() {
        return Color.white;
    }

    public Color getTableForeground() {
        return Color.black;
    }

    public Color getTableLabel() {
        return Color.lightGray;
    }

    public Color getTextBackground() {
        return Color.white;
    }

    public Color getTextForeground() {
        return Color.black;
    }

    /**
     * Default colour of an object of the given type; every type shows in the link colour.
     */
    public Color getDefObjectColor(int type) {
        return new Color(GlobalState.getInstance().m_savedState.getIntProperty("LinkColor", 128));
    }

    public String getDefObjectColorString() {
        return getDefObjectColorString(0);
    }

    /**
     * The colour as JCString markup, e.g. "[color=0-0-128]".
     */
    public String getDefObjectColorString(int type) {
        Color c = getDefObjectColor(type);
        return "[color=" + c.getRed() + "-" + c.getGreen() + "-" + c.getBlue() + "]";
    }

    public Color getColor(int index) {
        return PALETTE[Math.max(0, Math.min(index, PALETTE.length - 1))];
    }
}

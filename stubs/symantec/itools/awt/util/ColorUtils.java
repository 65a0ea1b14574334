// Stand-in for the widget library's symantec.itools.awt.util package: border colours derived from a background.
package symantec.itools.awt.util;

import java.awt.Color;

public class ColorUtils {
    public static Color calculateHilightColor(Color c) {
        if (c == null) return null;
        return lightness(c) >= 0.90 ? darken(c, 0.10) : lighten(c, 0.60);
    }

    public static Color calculateShadowColor(Color c) {
        if (c == null) return null;
        double l = lightness(c);
        return l >= 0.90 ? darken(c, 0.25) : l <= 0.20 ? lighten(c, 0.20) : darken(c, 0.25);
    }

    private static double lightness(Color c) {
        int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
        int min = Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
        return (max + min) / 2.0 / 255;
    }

    private static Color lighten(Color c, double p) {
        return new Color(c.getRed() + (int) ((255 - c.getRed()) * p), c.getGreen() + (int) ((255 - c.getGreen()) * p),
                c.getBlue() + (int) ((255 - c.getBlue()) * p));
    }

    private static Color darken(Color c, double p) {
        return new Color((int) (c.getRed() * (1 - p)), (int) (c.getGreen() * (1 - p)), (int) (c.getBlue() * (1 - p)));
    }
}

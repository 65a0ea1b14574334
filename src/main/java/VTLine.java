/*
 * Draws a two-pixel etched rule across the full width the layout assigns: a shadow line on top and
 * a highlight line below it, both derived from the current background colour.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

import symantec.itools.awt.util.ColorUtils;

/**
 * An etched horizontal rule across the width the layout gives it.
 */
public class VTLine extends Canvas {

    public VTLine() {
    }

    public Dimension getPreferredSize() {
        // The height of 2 matches the two rows paint draws; the width of 4 only sets a floor,
        // since the layout stretches the rule.
        return new Dimension(4, 2);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        g.setColor(ColorUtils.calculateShadowColor(getBackground()));
        g.drawLine(0, 0, w - 1, 0);
        g.setColor(ColorUtils.calculateHilightColor(getBackground()));
        g.drawLine(0, 1, w - 1, 1);
    }
}

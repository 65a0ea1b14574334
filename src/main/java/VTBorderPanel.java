/*
 * Panel that paints a rectangular border of a chosen thickness, set in from its edges by an
 * offset, with an optional title drawn over the top edge. Every constructor reduces to the
 * five-argument one, which clamps the sizes and computes the insets. addNotify then picks colors
 * from the current background and widens the spacing to fit the title's font height. paint draws
 * from those values, so colors and title spacing exist only once addNotify has run.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

import symantec.itools.awt.util.ColorUtils;

/** A panel that draws a border. */
public
class VTBorderPanel extends java.awt.Panel
{
    /**
     * Offset is the gap from the panel edge to the border and inset the gap from the border to the
     * contents; both are at least 1 and grow by half the title height when a title is set.
     */
    private int    borderThickness,
                   borderOffset,
                   borderInset,
                   textHeight,
                   textWidth,
                   textYPosition;
    private Insets insets;
    private Color  shadowColor,
                   darkShadowColor,
                   textColor;
    private Style  style;
    private String title;

    /**
     * Style markers compared by identity in addNotify; any style other than PLAIN gets the shaded
     * colors.
     */
    public static final Style INSET = new Style();
    public static final Style PLAIN = new Style();

    /** Creates a nicely spaced panel with borders. */
    public
    VTBorderPanel()
    {
	this (null, 1, 1, 1, INSET);
    }

    /** Creates a nicely spaced panel with borders. */
    public
    VTBorderPanel(int borderOffset, Style style)
    {
	this (null, borderOffset, 1, 1, style);
    }

    /** Creates a nicely spaced panel with borders. */    
    public
    VTBorderPanel(String title)
    {
	this (title, 1, 1, 1, INSET);
    }

    /** Creates a nicely spaced panel with borders. */    
    public
    VTBorderPanel(String title, Style style)
    {
	this (title, 1, 1, 1, style);
    }

    /** Creates a nicely spaced panel with borders. */    
    public
    VTBorderPanel(int borderOffset, int borderInset)
    {
	this (null,  borderOffset, borderInset, 1, INSET);
    }

    /** Creates a nicely spaced panel with borders. */
    public
    VTBorderPanel(int borderOffset, int borderInset, int borderThickness)
    {
	this (null, borderOffset, borderInset, borderThickness, INSET);
    }

    /** Creates a nicely spaced panel with borders. */
    public
    VTBorderPanel(String title,
		  int borderOffset,
		  int borderInset,
		  int borderThickness,
		  Style style)
    {
	// Clamping keeps every inset positive: the default 1, 1, 1 yields insets of 3 on each side.
	if (borderOffset < 1) borderOffset = 1;
	if (borderInset < 1)  borderInset = 1;
	if (borderThickness < 0) borderThickness = 0;

	this.borderOffset = borderOffset;
	this.borderInset = borderInset;
	this.borderThickness = borderThickness;
	this.style = style;
	this.insets = computeInsets();
	if (null != title) {
	    // Pads the title with a space on each side, so the band cleared behind it leaves room
	    // around the text.
	    this.title = " " + title + " ";
	}
    }

    public
    static
    NestedBorderPanel
    createNestedBorderPanel(String title,
			    int borderOffset,
			    int borderInset,
			    int borderThickness,
			    Style style)
    {
	return new NestedBorderPanel(title, borderOffset, borderInset,
	    borderThickness, style);
    }

    private
    Insets computeInsets()
    {
	// Each side's inset is thickness plus offset plus inset, so children are laid out inside the
	// border.
	return (new Insets((borderThickness + borderOffset + borderInset),
			   (borderThickness + borderOffset + borderInset),
			   (borderThickness + borderOffset + borderInset),
			   (borderThickness + borderOffset + borderInset)));
    }

    public
    Insets getInsets()
    {
	return insets;
    }

    public
    void setTitle(String title)
    {
	// Stores the title unpadded; its width and spacing are recomputed only at the next addNotify.
	this.title = title;
    }

    private
    boolean isNearlyBlack(Color c)
    {
	// Each of the three channels must be at most 0x14.
	if (c.getGreen() <= 0x14 &&
	    c.getRed() <= 0x14 &&
	    c.getBlue() <= 0x14)
	    return true;
	else
	    return false;
    }

    public
    void addNotify()
    {
	super.addNotify();
	if (style == PLAIN) {
	    //
	    // Plain style: a single color, white on a nearly black background
	    //
	    Color backgroundColor = getBackground();
	    if (isNearlyBlack(backgroundColor)) {
		shadowColor = Color.white;
		darkShadowColor = Color.white;
	    } else {
		shadowColor = Color.black;
		darkShadowColor = Color.black;
	    }
	} else {
	    // Inset style: the highlight and shadow colors are derived from the background color.
	    shadowColor = ColorUtils.calculateHilightColor(getBackground());
	    darkShadowColor = ColorUtils.calculateShadowColor(getBackground());
	}
	FontMetrics m = getFontMetrics(getFont());
	if (textWidth != 0) {
	    // An earlier addNotify made room for the title: take it back before making it again.
	    borderOffset -= textHeight/2;
	    borderInset  -= textHeight/2;
	    textWidth = 0;
	}
	// textHeight is refreshed only after the undo step above, so the undo subtracts the height
	// that was added last time.
	textHeight = m.getMaxAscent() + m.getMaxDescent();
	if (null != title) {
	    // Moves the border down by half the text height so its top line runs through the middle of
	    // the title; with a 14-pixel font, offset and inset each grow by 7 and every inset by 14.
	    borderOffset += textHeight/2;
 	    borderInset  += textHeight/2;
	    textWidth = m.stringWidth(title);
	    textYPosition = m.getMaxAscent();
	    Color backgroundColor = getBackground();
	    if (isNearlyBlack(backgroundColor))
	    {
		textColor = Color.white;
	    } else {
		textColor = Color.black;
	    }
	}
	insets = computeInsets();
    }

    public
    void paint(Graphics gc)
    {
	// A thickness of 0 draws nothing, not even the title.
	if (borderThickness < 1) return;

	Dimension size = getSize();

	//
	// Draw top and left edges
	//
	gc.setColor(darkShadowColor);
	// Each pass draws one pixel ring further inward; top and left take the dark color and bottom
	// and right the light one, which gives the inset style its sunken look.
	for (int i = 0; i < borderThickness; i++) {
	    gc.drawLine(
		i + borderOffset,                         i + borderOffset,
		size.width - (i + 1 + borderOffset), i + borderOffset);
	    gc.drawLine(
		i + borderOffset,          i + 1 + borderOffset,
		i + borderOffset, size.height - (i + 1 + borderOffset));
	}

	//
	// Draw bottom and right edges
	//
	gc.setColor(shadowColor);
	for (int i = 1; i <= borderThickness; i++) {
	    gc.drawLine(
		i - 1 + borderOffset,             size.height - (i + borderOffset),
		size.width - (i + borderOffset),  size.height - (i + borderOffset));
	    gc.drawLine(
		size.width - (i + borderOffset),  i + borderOffset - 1,
		size.width - (i + borderOffset),  size.height - (i + borderOffset));
	}

	if (null != title) {
	    // Erases the border under the title, 10 pixels right of the border's left edge, then draws
	    // the text with its baseline at the font's max ascent so it sits in the cleared band.
	    gc.clearRect(borderOffset + borderThickness + 10, 0, textWidth, textHeight);
	    gc.setColor(textColor);
	    gc.drawString(title, borderOffset + borderThickness + 10, textYPosition);
	}
    }

    public static
    class NestedBorderPanel
	extends VTBorderPanel
    {
	/**
	 * Children go into this inner panel, which fills the center of the border layout and so lies
	 * inside the border's insets.
	 */
	private Panel innerPanel = new Panel();

	public
	NestedBorderPanel(String title,
			  int borderOffset,
			  int borderInset,
			  int borderThickness,
			  Style style)
	{
	    super(title, borderOffset, borderInset, borderThickness, style);
	    setLayout(new BorderLayout());
	    add(innerPanel, "Center");
	}

	Panel
	getNestedPanel()
	{
	    return innerPanel;
	}
    }

    //
    // Marker type for the border styles
    //
    static class Style {
    }

}  // VTBorderPanel

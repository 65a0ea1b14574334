import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import jclass.table.JCCellPosition;
import jclass.table.JCResizeCellEvent;
import jclass.table.JCResizeCellListener;
import jclass.table.JCTable;
import jclass.table.Table;
import jclass.util.JCSortInterface;
import jclass.util.JCString;
import jclass.util.JCqsort;

// This class wraps a JCTable into a scrolling class that automatically
// adjusts the column widths to always fill full width.
public class ResizeableJCTable extends VTJCTable
        implements Serializable, JCResizeCellListener, ComponentListener {
    /**
     * Logical row count set by callers. The underlying table may hold more rows, because the extra
     * ones are blank padding that fills the viewport.
     */
    int m_itemCount;

    private Hashtable m_hashTable;
    private Flyover m_flyover;

    private Rectangle m_currentCell;
    private boolean flyoverIsShowing = false;
    private boolean m_inlineFlyover = false;

    // contains index of columns which are of fixed width.
    Vector m_fixedWidthColumns = new Vector(5, 5);

    // Object used to determine if cell is empty
    private final nullObject nullObj = new nullObject();

    // Renderer for the flyovers
    private Render m_renderer = new Render() {
        public void render(Graphics g, Object obj, Insets in) {
            String s = (String) obj;
            if (g == null) return;
            FontMetrics fm = g.getFontMetrics();
            if (fm == null) return;
            g.drawString(s, in.left, in.top + fm.getMaxAscent());
        }
        // Falls back to 100 pixels while there is no Graphics, for example before the component is
        // displayed.
        public int getWidth(Object obj) {
            String s = (String) obj;
            int w = 100;
            Graphics g = getGraphics();
            if (g == null) return w;
            FontMetrics fm = g.getFontMetrics();
            if (fm == null) return w;
            return fm.stringWidth(s);
        }
        public int getHeight(Object obj) {
            // set height to "reasonable" value (20) until we can
            // determine the actual font size.
            int h = 20;
            Graphics g = getGraphics();
            if (g == null) return h;
            FontMetrics fm = g.getFontMetrics();
            if (fm == null) return h;
            return fm.getMaxAscent() + fm.getMaxDescent();
        }
    };

    // Special class which is used in the event that a null cell is trying to be sorted
    class nullObject {
        /**
         * Padding cells hold this object so they render blank. SortOrder recognises them by
         * identity, not by text.
         */
        public String toString() {
            return new String("");
        }
    }

    /**
     * The table listens to its own cell resizes and component events.
     */
    public ResizeableJCTable() {
        setLayout(null);
        addResizeCellListener(this);

        // add a change listener for the scrolling to make it resizeable.
        addComponentListener(this);
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    /**
     * Recompute column widths once shown, when the real width is known.
     */
    public void componentShown(ComponentEvent e) {
        handleResize();
    }

    public void reshape(int x, int y, int width, int height) {
        // repaint mode needs to off here, otherwise setPixelWith
        // will repaint the table before we have a chance to make
        // sure all columns are visible.  since we only want
        // repainting true when we want to switch back, we need
        // to explicitly call it.

        setRepaint(false);
        super.reshape(x, y, width, height);
        handleResize();
    }

    /**
     * Scales the non-fixed columns so they fill whatever the fixed columns and scrollbar leave.
     * For example, width 400 with no scrollbar, one fixed column of 100, and flex columns of 60
     * and 140: 300 pixels remain, so the flex columns become 60/200*300 = 90 and 140/200*300 =
     * 210.
     */
    private void handleResize() {
        setRepaint(false);
        int width = getSize().width;
        int colCount = getNumColumns();
        int colWidths[] = new int[colCount];
        int totalFixedWidth = 0;
        int totalFlexWidth = 0;
        for (int i=0; i<colCount; i++) {
            colWidths[i] = getPixelWidth(i);
            // A zero or negative width counts as 50, so the column still gets a share of the
            // space.
            if (colWidths[i] <= 0) colWidths[i] = 50;
            if (m_fixedWidthColumns.contains(new Integer(i))) {
                totalFixedWidth += colWidths[i];
            } else {
                totalFlexWidth += colWidths[i];
            }
        }
        // Reserve the scrollbar width plus a 5-pixel margin.
        if (getVertSB() != null)
            width -= (getVertSB().getSize().width + 5);
        // From here on this holds the width available to the flexible columns, not the fixed
        // total.
        totalFixedWidth = width - totalFixedWidth;
        int totalNewFlexWidth = 0;
        for (int i=0; i<colCount; i++) {
            // Now we readjust the columns.
            // First we give every column its proper percentage of the space
            // left over after the fixed width columns.
            // Then we pad the non-fixed columns with any that drift over.  So for example, if the entire
            // viewport is taken up by two columns A and B, and column A was 30% of that space,
            // and column B 70%, then A's new width would be (0.3 * viewportwidth) and
            // B's would be (0.7 * viewportwidth)
            if (!m_fixedWidthColumns.contains(new Integer(i))) {
                int newColWidth = (int) (((float) colWidths[i] / (float) (totalFlexWidth))*
                        totalFixedWidth);
                totalNewFlexWidth += newColWidth;
                setPixelWidth(i, newColWidth);
            }
        }
        // The pixels lost when each share above was truncated to an int.
        int diff = totalFixedWidth - totalNewFlexWidth;
        for (int i=colCount-1; i>=0; i--) {
            if (!m_fixedWidthColumns.contains(new Integer(i))) {
                setPixelWidth(i, getPixelWidth(i)+diff);
                break;
            }
        }

        // we don't want to overwrite the # of items if we're scrollable.
        setNumRows(m_itemCount);
        // Repaint is turned back on only after every width and the row count are set.
        setRepaint(true);
    }

    public void fixedWidthColumn(int col) {
        fixedWidthColumn(col, true);
    }

    /**
     * Adding a column twice has no effect, and removing one that is absent does nothing.
     */
    public void fixedWidthColumn(int col, boolean add) {
        if (add) {
            if (!m_fixedWidthColumns.contains(new Integer(col))) {
                m_fixedWidthColumns.addElement(new Integer(col));
            }
        } else {
            m_fixedWidthColumns.removeElement(new Integer(col));
        }
    }

    /**
     * Estimates how many rows the current height can show. If the table is empty, one row is
     * created only to measure it and then removed. For example, height 200 and row height 20 give
     * 10. A zero row height yields 2.
     */
    private int getNumRowsThatFit() {
        int height = getBounds().height;
        int rows = 0;

        // first check to see if there is any row to get information from
        boolean rowCreated = false;
        // The super call is used because this class's getNumRows reports m_itemCount, not the real
        // row count.
        if (super.getNumRows() == 0) {
            super.setNumRows(1);
            rowCreated = true;
        }

        Rectangle rect = new Rectangle();

        // select first row
        getBounds(0, 0, rect);
        int rowHeight = rect.height;
        if (rowHeight == 0)
            rows = 2;
        else
            rows = height / rowHeight;
        if (rowCreated) super.setNumRows(0);
        return rows;
    }

    /**
     * Keeps the table at least as tall as the viewport by padding with blank rows. For example,
     * with 3 items, room for 10 rows and a label row, the table gets 9 rows and rows 3 to 8 are
     * cleared.
     */
    public void setNumRows(int rows) {
        // if local copy of number of items is greater than the new # of items
        // then delete unused items (ones off bottom of screen).
        if (m_flyover != null && rows < m_itemCount) {
            // Drop flyover text for rows that no longer hold items.
            for (int i = m_itemCount-1; i > rows-1; i--) {
                removeFlyoverRow(i);
            }
        }
        m_itemCount = rows;
        // this is for horizontal scrolling
        if (getVertSBDisplay() == 2) {
            super.setNumRows(rows);
            return;
        }

        int numRowsThatFit = getNumRowsThatFit();
        // The column label row takes the space of one data row.
        if (!getColumnLabels().isEmpty()) {
            numRowsThatFit --;
        }
        if (rows >= numRowsThatFit) {
            super.setNumRows(rows);
            return;
        }
        super.setNumRows(numRowsThatFit);
        for (int i = rows; i < numRowsThatFit; i++) {
            clearRow(i);
        }
    }

    public int getNumRows() {
        return m_itemCount;
    }

    /**
     * Fills the row with the blank marker. When the table has no items at all, row 0 shows a
     * placeholder message instead.
     */
    public void clearRow(int row) {
        int colCount = getNumColumns();
        for (int i = 0; i < colCount; i++) {
            setCell(row, i, nullObj);
        }
        if (row == 0 && m_itemCount == 0) {
            setCell(0, 0, "There are none.");
        }
    }

    /**
     * With no items, only padding rows could be selected, so report nothing.
     */
    public Vector getSelectedCells() {
        if (m_itemCount == 0) return new Vector();
        return super.getSelectedCells();
    }

    public boolean deleteRows(int row, int count) {
        // This is the logical count before deleting. setNumRows then re-pads to the viewport.
        int rowCount = getNumRows();
        boolean deleted = super.deleteRows(row, count);
        // if we scroll, method calling this
        // should check that resulting row total is
        // 0 or >= the total possible scrolling
        // possible, false means that scrolling has
        // not occurred
        if (deleted) {
            // The flyover text of the rows below moves up with them.
            for (int r = row; r < rowCount; r++) {
                removeFlyoverRow(r);
                for (int i = 0; m_hashTable != null && r + count < rowCount && i < getNumColumns(); i++)
                    if (m_hashTable.get(new Point(r + count, i)) != null)
                        m_hashTable.put(new Point(r, i), m_hashTable.get(new Point(r + count, i)));
            }
            setNumRows(rowCount - count);
        } else
            setNumRows(rowCount);
        return deleted;
    }

    /**
     * Wraps the given sort so blank padding cells get a fixed order. In ascending order a padding
     * cell compares greater than any value, and in descending order it compares smaller.
     */
    class SortOrder implements JCSortInterface {
        private boolean m_ascending;
        private JCSortInterface defaultInterface;

        public SortOrder(boolean ascending, JCSortInterface si) {
            m_ascending = ascending;
            defaultInterface = si;
        }
        public final boolean compare(Object a, Object b) {
            if (a == nullObj) {
                if (m_ascending) return true;
                if (!m_ascending) return false;
            }
            if (b == nullObj) {
                if (!m_ascending) return true;
                if (m_ascending) return false;
            }
            return JCqsort.gt(a, b, defaultInterface);
        }
    }

    public boolean sortByColumn(int column, JCSortInterface theInterface,
            int direction) {
        JCSortInterface sortInterface = theInterface;
        // Only wrap when padding rows exist. Direction 0 maps to ascending and 1 to descending.
        // Any other value keeps the caller's interface.
        if ((getNumRows() < super.getNumRows())) {
            // this means there are blank cells that we need to ignore
            if (direction == 0) {
                sortInterface = new SortOrder(true, theInterface);
            } else if (direction == 1) {
                sortInterface = new SortOrder(false, theInterface);
            }
        }
        return super.sortByColumn(column, sortInterface, direction);
    }

    public void resizeCellBegin(JCResizeCellEvent evt) {
    }

    /**
     * Gives the width change to the next column so the total width stays constant. For example,
     * shrinking a column from 120 to 100 widens the next one by 20.
     */
    public void resizeCellEnd(JCResizeCellEvent evt) {
        // easy resizing
        int colCount = getNumColumns();

        int col = evt.getColumn();
        // The rightmost column has no next column to give to.
        if (col + 1 >= colCount) return;
        int curX = evt.getCurrentColumnWidth();
        int newX = evt.getNewColumnWidth();
        if (curX > newX) {
            // grow next column
            setPixelWidth(col+1, getPixelWidth(col+1)+
                    (curX-newX));
        } else {
            // shrink next column
            setPixelWidth(col+1, getPixelWidth(col+1)-
                    (newX-curX));
        }
    }

    /**
     * Passing true only records the state. The caller is responsible for displaying the flyover.
     */
    private void showFlyover(boolean show) {
        flyoverIsShowing = show;
        if (!show) {
            m_flyover.remove();
        }
    }

    /**
     * Any click hides the flyover.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        if (m_flyover != null) {
            showFlyover(false);
        }
        return super.mouseDown(evt, x, y);
    }
    public boolean mouseUp(Event evt, int x, int y) {
        if (m_flyover != null) {
            showFlyover(false);
        }
        return super.mouseUp(evt, x, y);
    }
    public boolean mouseExit(Event evt, int x, int y) {
        if (m_flyover != null) {
        if ((!m_inlineFlyover && flyoverIsShowing) ||
                    (m_inlineFlyover && !m_flyover.isShowing())) {
                // we are showing a "x of y" in which case
                // the mouse moving outside the cell removes
                // the flyover, not when it moves outside
                // the table.
                showFlyover(false);
            }
        }
        return super.mouseExit(evt, x, y);
    }

    /**
     * There are two kinds of flyover. Text registered in the hashtable appears below the pointer.
     * Cell text too wide for its cell appears over the cell, which is the inline kind.
     */
    public boolean mouseMove(Event evt, int x, int y) {
        if (m_flyover == null) return super.mouseMove(evt, x, y);

        // a flyover is already showing...
        if (flyoverIsShowing) {
            if (m_inlineFlyover) {
                // inline `x of y' flyovers are special
                // because they are displayed not after
                // moving into a cell, but after moving out
                // of it, so we only want to display the
                // flyover when they move off the edge.
                flyoverIsShowing = false;
            }
        }

        // m_currentCell holds the bounds of the cell whose flyover is showing.
        if (flyoverIsShowing) {
            // see if we have moved out of that cell
            if (m_currentCell.contains(x, y))
                // if we have not moved out of that cell,
                // don't do anything if we have moved
                return super.mouseMove(evt, x, y);

            // if we HAVE moved out of that cell...
            // get rid of the current flyover
            showFlyover(false);
        }

        // no flyover is showing, we are not cursoring over
        // another cell
        if (!flyoverIsShowing) {
            if (evt == null) return super.mouseMove(evt, x, y);
            // see if we are on a valid cell
            JCCellPosition cellPosition = eventToCell(evt);
            if (cellPosition == null) return super.mouseMove(evt, x, y);

            // Hashtable keys use x for the row and y for the column, matching the add methods.
            Point cell = new Point(cellPosition.row, cellPosition.column);
            // get the information from the hashtable for our current location
            String t = (String) m_hashTable.get(cell);
            // if there is nothing in the hashtable, get the info directly from
            // the row.
            if (t == null) {
                Object o = getCell(cellPosition.row, cellPosition.column);
                if (o != null) {
                    // Each cast that does not match throws ClassCastException and is ignored. A
                    // String cell overwrites the result of the first attempt. The blank marker
                    // matches neither, so t stays null and no flyover appears.
                    try {
                        t = ((JCString) o).getString();
                    } catch (RuntimeException e) {
                    }
                    try {
                        t = (String) o;
                    } catch (RuntimeException e) {
                    }
                }
                if (t == null) return super.mouseMove(evt, x, y);

                // if we are on a real cell...
                if (getBounds(cell.x, cell.y, m_currentCell)) {
                    // figure out if we need the flyover
                    Graphics g = getGraphics();
                    int length = g.getFontMetrics().stringWidth(t);
                    g.dispose();

                    // the -5 was determined arbitrarily
                    if (length > m_currentCell.width-5) {
                        // Show inline only when the text is wider than the cell minus 5 pixels.
                        flyoverIsShowing = true;

                        Rectangle rect = new Rectangle();
                        // Shift down by the height getBounds reports for row -1, when it reports
                        // one.
                        if (getBounds(-1, 0, rect)) {
                            m_currentCell.y += rect.height;
                        }
                        m_flyover.display(this, m_currentCell.x,
                                m_currentCell.y+1, t);
                        m_inlineFlyover = true;
                    }
                }
            } else {
                if (t != null) {
                    if (getBounds(cell.x, cell.y, m_currentCell)) {
                        flyoverIsShowing = true;

                        Rectangle rect = new Rectangle();
                        if (getBounds(-1, 0, rect)) {
                            m_currentCell.y += rect.height;
                        }
                        // Placed 5 pixels below the pointer, offset by the cell height.
                        m_flyover.display(this, x, y + m_currentCell.height + 5, t);
                        m_inlineFlyover = false;
                    }
                }
            }
        }
        return super.mouseMove(evt, x, y);
    }

    // method used to initiate flyovers
    public void initiateFlyovers() {
        if (m_flyover != null) return;

        m_currentCell = new Rectangle();
        ColorDatabase cd = ColorDatabase.getInstance();
        Color c = cd.getTableBackground();
        m_flyover = new Flyover(ControlPanel.getInstance(), 3, c, m_renderer);
        m_hashTable = new Hashtable();
    }

    public void addFlyoverCell(int row, int col, String info) {
        if (m_flyover == null) return;
        // Positions that Table.isCell rejects are not stored.
        if (Table.isCell(row, col)) {
            Point cell = new Point(row, col);
            m_hashTable.put(cell, info);
        }
    }

    public void addFlyoverRow(int row, String info) {
        if (m_flyover == null) return;
        int colCount = getNumColumns();
        for (int i=0; i<colCount; i++) {
            Point cell = new Point(row, i);
            m_hashTable.put(cell, info);
        }
    }

    /**
     * Only rows that exist now, up to m_itemCount, get the text.
     */
    public void addFlyoverCol(int col, String info) {
        if (m_flyover == null) return;
        for (int i=0; i<m_itemCount; i++) {
            Point cell = new Point(i, col);
            m_hashTable.put(cell, info);
        }
    }

    private void removeFlyoverRow(int row) {
        if (m_flyover == null) return;
        if (m_hashTable == null) return;
        int colCount = getNumColumns();
        for (int i=0; i<colCount; i++) {
            Point cell = new Point(row, i);
            m_hashTable.remove(cell);
        }
    }
}

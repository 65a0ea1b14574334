// Stand-in for the widget library's jclass.table package: a scrolling table of cells with column labels, sorting and events.
package jclass.table;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import jclass.util.JCSortInterface;
import jclass.util.JCString;
import jclass.util.JCqsort;

/**
 * Row/column -998 means all (the label row included), row -1 the column labels. Alignment 0..8
 * (a / 3 top/middle/bottom, a % 3 left/centre/right); border types 0 none, 1/2 etched in/out,
 * 3/6 in, 4/7 out, 5 plain; border sides mask 1 left, 2 top, 4 bottom, 8 right; datatypes 2-4
 * numeric, 5 text; scrollbar display 0 as needed, 1 always, 2 never.
 */
public class Table extends Panel {
    private static final int ALL = -998, SBW = 16;

    private static final class Row {
        Object[] values = new Object[0], userdata = new Object[0];
        Object key;
    }

    private final Vector<Row> data = new Vector<>();
    private final Hashtable<String, Object> attrs = new Hashtable<>();
    private final Vector<String> labels = new Vector<>();
    private final Vector<JCSelectListener> selectListeners = new Vector<>();
    private final Vector<JCCellValueListener> valueListeners = new Vector<>();
    private final Vector<JCResizeCellListener> resizeListeners = new Vector<>();
    /**
     * This stub has only a vertical scrollbar. Columns wider than the panel are clipped at cellW
     * rather than scrolled, whereas the library's table can also scroll horizontally.
     */
    private final Scrollbar vsb = new Scrollbar(Scrollbar.VERTICAL);
    private int[] widths = new int[0];
    private int rows, top, sbMode, sbOffset, selRow = -1, selCol, resizeCol = -1, resizeOld;
    private boolean repaintOn = true, dbl, inValue;
    private Color selBg;
    private Image buf;

    public Table() {
        setLayout(null);
        vsb.setVisible(false);
        vsb.setSize(SBW, 0);
        add(vsb);
        vsb.addAdjustmentListener(e -> {
            top = e.getValue();
            repaint();
        });
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public static boolean isCell(int row, int column) {
        return row >= 0 && column >= 0;
    }

    private void changed() {
        if (repaintOn && !inValue) repaint();
    }

    // ---- structure and values; the store is independent of the shown row count
    public int getNumColumns() {
        return widths.length;
    }

    public void setNumColumns(int n) {
        int[] w = new int[Math.max(0, n)];
        for (int i = 0; i < w.length; i++) w[i] = i < widths.length ? widths[i] : 80;
        widths = w;
        changed();
    }

    public int getNumRows() {
        return rows;
    }

    public void setNumRows(int n) {
        rows = Math.max(0, n);
        if (selRow >= rows) selRow = -1;
        layoutSB();
        changed();
    }

    public boolean deleteRows(int row, int count) {
        if (row < 0 || row >= rows || count <= 0) return false;
        count = Math.min(count, rows - row);
        for (int i = 0; i < count && row < data.size(); i++) data.remove(row);
        rows -= count;
        selRow = -1;
        layoutSB();
        changed();
        return true;
    }

    public int getPixelWidth(int col) {
        return col >= 0 && col < widths.length ? widths[col] : 0;
    }

    public void setPixelWidth(int col, int width) {
        if (col < 0 || col >= widths.length) return;
        widths[col] = width;
        changed();
    }

    public int getCharWidth(int col) {
        int z = fm().charWidth('0');
        return z > 0 ? getPixelWidth(col) / z : 0;
    }

    private Row row(int r) {
        while (data.size() <= r) data.add(new Row());
        return data.get(r);
    }

    private static Object[] put(Object[] a, int c, Object o) {
        if (c >= a.length) a = Arrays.copyOf(a, c + 1);
        a[c] = o;
        return a;
    }

    private static Object at(Object[] a, int c) {
        return c >= 0 && c < a.length ? a[c] : null;
    }

    public void setCell(int row, int col, Object value) {
        if (!isCell(row, col)) return;
        Row w = row(row);
        w.values = put(w.values, col, value);
        changed();
    }

    public Object getCell(int row, int col) {
        return row >= 0 && row < data.size() ? at(data.get(row).values, col) : null;
    }

    public void setUserdata(int row, int col, Object o) {
        if (!isCell(row, col)) return;
        Row w = row(row);
        w.userdata = put(w.userdata, col, o);
    }

    public Object getUserdata(int row, int col) {
        return row >= 0 && row < data.size() ? at(data.get(row).userdata, col) : null;
    }

    public void clearCells() {
        for (Row w : data) Arrays.fill(w.values, null);
        changed();
    }

    /** A Vector of row Vectors; null clears every value. */
    public void setCells(Vector rowsOfValues) {
        clearCells();
        if (rowsOfValues == null) return;
        for (int r = 0; r < rowsOfValues.size(); r++) {
            Vector rv = (Vector) rowsOfValues.get(r);
            for (int c = 0; c < rv.size(); c++) setCell(r, c, rv.get(c));
        }
    }

    public void setColumnLabels(String[] l) {
        setColumnLabels(l == null ? null : new Vector<Object>(Arrays.asList(l)));
    }

    public void setColumnLabels(Vector l) {
        labels.clear();
        if (l != null) for (Object o : l) labels.add(o == null ? "" : o.toString());
        layoutSB();
        changed();
    }

    public Vector getColumnLabels() {
        return labels;
    }

    // ---- attributes
    private void setAttr(String k, int r, int c, Object v) {
        if (v == null) attrs.remove(k + r + "," + c);
        else attrs.put(k + r + "," + c, v);
        changed();
    }

    private Object getAttr(String k, int r, int c, Object d) {
        Object o;
        if ((o = attrs.get(k + r + "," + c)) != null || (o = attrs.get(k + r + "," + ALL)) != null
                || (o = attrs.get(k + ALL + "," + c)) != null || (o = attrs.get(k + ALL + "," + ALL)) != null) return o;
        return d;
    }

    public void setBackground(int row, int col, Color c) {
        setAttr("b", row, col, c);
    }

    public void setAlignment(int row, int col, int a) {
        setAttr("a", row, col, a);
    }

    public void setBorderType(int row, int col, int type) {
        setAttr("t", row, col, type);
    }

    public void setBorderSides(int row, int col, int sides) {
        setAttr("s", row, col, sides);
    }

    public void setDatatype(int row, int col, int type) {
        setAttr("d", row, col, type);
    }

    public void setSelectedBackground(Color c) {
        selBg = c;
        changed();
    }

    // ---- display
    public void setRepaint(boolean on) {
        repaintOn = on;
        if (on) {
            layoutSB();
            repaint();
        }
    }

    public void setDoubleBuffer(boolean on) {
        dbl = on;
    }

    public void setVertSBDisplay(int mode) {
        sbMode = mode;
        layoutSB();
        changed();
    }

    public int getVertSBDisplay() {
        return sbMode;
    }

    public void setVertSBOffset(int px) {
        sbOffset = px;
        changed();
    }

    /** The vertical scrollbar, null when it is never shown. */
    public Scrollbar getVertSB() {
        return sbMode == 2 ? null : vsb;
    }

    private FontMetrics fm() {
        Font f = getFont();
        return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
    }

    private int rowH() {
        return fm().getHeight() + 6;
    }

    private int labelH() {
        return labels.isEmpty() ? 0 : fm().getHeight() + 8;
    }

    private int colX(int c) {
        int x = 0;
        for (int i = 0; i < c && i < widths.length; i++) x += Math.max(0, widths[i]);
        return x;
    }

    private int colAt(int x) {
        for (int c = 0, e = 0; c < widths.length; c++) {
            e += Math.max(0, widths[c]);
            if (x < e) return x >= 0 ? c : -1;
        }
        return -1;
    }

    /** The column whose right edge is within 3 pixels of x, or -1. */
    private int edgeAt(int x) {
        for (int c = 0, e = 0; c < widths.length; c++) {
            e += Math.max(0, widths[c]);
            if (Math.abs(x - e) <= 3) return c;
        }
        return -1;
    }

    private int cellW() {
        return getSize().width - (vsb.isVisible() ? SBW + sbOffset : 0);
    }

    private void layoutSB() {
        Dimension s = getSize();
        int lh = labelH(), cap = Math.max(1, (s.height - lh) / rowH());
        boolean on = sbMode == 1 || sbMode == 0 && rows > cap;
        top = on ? Math.max(0, Math.min(top, rows - cap)) : 0;
        vsb.setBounds(s.width - SBW, lh, SBW, Math.max(0, s.height - lh));
        if (on) {
            vsb.setValues(top, cap, 0, rows);
            vsb.setBlockIncrement(cap);
        }
        if (vsb.isVisible() != on) vsb.setVisible(on);
    }

    public void reshape(int x, int y, int w, int h) {
        super.reshape(x, y, w, h);
        layoutSB();
    }

    public void doLayout() {
        layoutSB();
    }

    public Dimension getPreferredSize() {
        return new Dimension(colX(widths.length) + (sbMode == 2 ? 0 : SBW + sbOffset),
                labelH() + (sbMode == 2 ? rows : Math.min(rows, 10)) * rowH());
    }

    /**
     * The cell's rectangle; for data rows relative to the cell area (y 0 = the first visible row,
     * below the labels). True when the cell is on screen (for row -1: when there are labels).
     */
    public boolean getBounds(int row, int col, Rectangle r) {
        r.setBounds(colX(col), row < 0 ? 0 : (row - top) * rowH(), Math.max(0, getPixelWidth(col)), row < 0 ? labelH() : rowH());
        boolean col_ok = col >= 0 && col < widths.length && r.x < cellW();
        if (row < 0) return row == -1 && col_ok && !labels.isEmpty();
        return col_ok && row >= top && row < rows && r.y < getSize().height - labelH();
    }

    /** The data cell under the event's table-relative point, or null. */
    public JCCellPosition eventToCell(Event e) {
        int y = e.y - labelH(), c = colAt(e.x), r = y < 0 ? -1 : top + y / rowH();
        return r >= 0 && r < rows && c >= 0 && e.x < cellW() ? new JCCellPosition(r, c) : null;
    }

    // ---- painting
    public void update(Graphics g) {
        Dimension s = getSize();
        if (!dbl || s.width <= 0 || s.height <= 0) {
            super.update(g);
            return;
        }
        if (buf == null || buf.getWidth(null) != s.width || buf.getHeight(null) != s.height) buf = createImage(s.width, s.height);
        Graphics o = buf.getGraphics();
        o.setColor(getBackground());
        o.fillRect(0, 0, s.width, s.height);
        paint(o);
        o.dispose();
        g.drawImage(buf, 0, 0, this);
    }

    public void paint(Graphics g) {
        Font f = getFont();
        g.setFont(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
        int h = getSize().height, lh = labelH(), rh = rowH(), cw = cellW();
        g.setColor(getBackground());
        g.fillRect(0, 0, cw, h);
        for (int c = 0; lh > 0 && c < widths.length; c++) {
            cell(g, -1, c, new Rectangle(colX(c), 0, Math.max(0, widths[c]), lh), c < labels.size() ? labels.get(c) : "", cw);
        }
        for (int r = top, y = lh; r < rows && y < h; r++, y += rh) {
            for (int c = 0; c < widths.length; c++) {
                Object v = getCell(r, c);
                if (v == null && !valueListeners.isEmpty()) {
                    inValue = true;
                    try {
                        JCValueEvent e = new JCValueEvent(this, r, c);
                        for (JCCellValueListener l : new Vector<>(valueListeners)) l.cellValue(e);
                    } finally {
                        inValue = false;
                    }
                    v = getCell(r, c);
                }
                cell(g, r, c, new Rectangle(colX(c), y, Math.max(0, widths[c]), rh), v, cw);
            }
        }
    }

    private static Color shade(Color c, int pct) {
        return new Color(c.getRed() * pct / 100, c.getGreen() * pct / 100, c.getBlue() * pct / 100);
    }

    private void cell(Graphics g, int r, int c, Rectangle b, Object v, int cw) {
        if (b.x >= cw || b.width <= 0) return;
        Graphics h = g.create();
        h.clipRect(b.x, b.y, Math.min(b.width, cw - b.x), b.height);
        Color bg = (Color) getAttr("b", r, c, r < 0 ? shade(getBackground(), 90) : getBackground());
        if (r >= 0 && r == selRow && c == selCol) bg = selBg != null ? selBg : shade(bg, 80);
        h.setColor(bg);
        h.fillRect(b.x, b.y, b.width, b.height);
        border(h, b, (Integer) getAttr("t", r, c, r < 0 ? 4 : 1), (Integer) getAttr("s", r, c, 15), bg);
        int a = (Integer) getAttr("a", r, c, r < 0 ? 4 : 3), ha = a % 3, va = a / 3;
        Rectangle in = new Rectangle(b.x + 3, b.y + 2, b.width - 6, b.height - 4);
        h.setColor(getForeground());
        if (v instanceof Image) {
            Image i = (Image) v;
            h.drawImage(i, in.x + (in.width - i.getWidth(this)) * ha / 2, in.y + (in.height - i.getHeight(this)) * va / 2, this);
        } else if (v != null) {
            JCString s = v instanceof JCString ? (JCString) v : new JCString(v.toString());
            Dimension d = s.getSize(this, h.getFont());
            s.draw(this, h, new Rectangle(in.x + (in.width - d.width) * ha / 2, in.y + (in.height - d.height) * va / 2, d.width, d.height), ha);
        }
        h.dispose();
    }

    private void border(Graphics h, Rectangle b, int type, int sides, Color bg) {
        if (type <= 0 || type > 7) return;
        boolean out = type == 2 || type == 4 || type == 7;
        Color d = type == 5 ? getForeground() : bg.darker(), l = type == 5 ? d : bg.brighter();
        Color tl = out ? l : d, br = out ? d : l;
        int x0 = b.x, y0 = b.y, x1 = x0 + b.width - 1, y1 = y0 + b.height - 1;
        if (type < 3) {
            sides(h, sides, tl, x0, y0, x1 - 1, y1 - 1);
            sides(h, sides, br, x0 + 1, y0 + 1, x1, y1);
        } else {
            sides(h, sides & 3, tl, x0, y0, x1, y1);
            sides(h, sides & 12, br, x0, y0, x1, y1);
        }
    }

    private static void sides(Graphics h, int s, Color c, int x0, int y0, int x1, int y1) {
        h.setColor(c);
        if ((s & 1) != 0) h.drawLine(x0, y0, x0, y1);
        if ((s & 2) != 0) h.drawLine(x0, y0, x1, y0);
        if ((s & 4) != 0) h.drawLine(x0, y1, x1, y1);
        if ((s & 8) != 0) h.drawLine(x1, y0, x1, y1);
    }

    // ---- sorting and selection
    /** Stable sort of the shown rows by column col (whole rows move, userdata too); direction 0 ascending, 1 descending. */
    public boolean sortByColumn(int col, JCSortInterface si, int direction) {
        if (rows < 2) return true;
        row(rows - 1);
        Row[] a = data.subList(0, rows).toArray(new Row[0]);
        int dt = (Integer) getAttr("d", 0, col, -1);
        for (Row w : a) w.key = key(at(w.values, col), dt);
        sort(a, new Row[a.length], 0, a.length, si, direction == 1);
        for (int i = 0; i < a.length; i++) data.set(i, a[i]);
        selRow = -1;
        changed();
        return true;
    }

    private static Object key(Object o, int dt) {
        if (dt >= 2 && dt <= 4 && (o instanceof String || o instanceof JCString)) {
            try {
                return Double.valueOf(o.toString().trim());
            } catch (NumberFormatException e) {
                return o;
            }
        }
        return dt == 5 && o instanceof Number ? o.toString() : o;
    }

    private static void sort(Row[] a, Row[] t, int lo, int hi, JCSortInterface si, boolean desc) {
        if (hi - lo < 2) return;
        int m = (lo + hi) >>> 1, i = lo, j = m, k = lo;
        sort(a, t, lo, m, si, desc);
        sort(a, t, m, hi, si, desc);
        while (i < m && j < hi) {
            boolean after = desc ? JCqsort.gt(a[j].key, a[i].key, si) : JCqsort.gt(a[i].key, a[j].key, si);
            t[k++] = after ? a[j++] : a[i++];
        }
        while (i < m) t[k++] = a[i++];
        while (j < hi) t[k++] = a[j++];
        System.arraycopy(t, lo, a, lo, hi - lo);
    }

    public Vector getSelectedCells() {
        Vector<JCCellPosition> v = new Vector<>();
        if (selRow >= 0 && selRow < rows) v.add(new JCCellPosition(selRow, selCol));
        return v;
    }

    public void addSelectListener(JCSelectListener l) {
        selectListeners.add(l);
    }

    public void addCellValueListener(JCCellValueListener l) {
        valueListeners.add(l);
    }

    public void addResizeCellListener(JCResizeCellListener l) {
        resizeListeners.add(l);
    }

    // ---- mouse: new-style events are handed to the old-style methods subclasses override
    protected void processMouseEvent(MouseEvent e) {
        dispatchOld(e);
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        dispatchOld(e);
        super.processMouseMotionEvent(e);
    }

    private void dispatchOld(MouseEvent e) {
        int x = e.getX(), y = e.getY(), ex = e.getModifiersEx(), b = e.getButton(), m = 0, id;
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED: id = Event.MOUSE_DOWN; break;
            case MouseEvent.MOUSE_RELEASED: id = Event.MOUSE_UP; break;
            case MouseEvent.MOUSE_MOVED: id = Event.MOUSE_MOVE; break;
            case MouseEvent.MOUSE_DRAGGED: id = Event.MOUSE_DRAG; break;
            case MouseEvent.MOUSE_ENTERED: id = Event.MOUSE_ENTER; break;
            case MouseEvent.MOUSE_EXITED: id = Event.MOUSE_EXIT; break;
            default: return;
        }
        if ((ex & InputEvent.SHIFT_DOWN_MASK) != 0) m |= Event.SHIFT_MASK;
        if ((ex & InputEvent.CTRL_DOWN_MASK) != 0) m |= Event.CTRL_MASK;
        if ((ex & (InputEvent.META_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0 || b == MouseEvent.BUTTON3) m |= Event.META_MASK;
        if ((ex & (InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK)) != 0 || b == MouseEvent.BUTTON2) m |= Event.ALT_MASK;
        Event ev = new Event(this, e.getWhen(), id, x, y, 0, m);
        ev.clickCount = e.getClickCount();
        switch (id) {
            case Event.MOUSE_DOWN: mouseDown(ev, x, y); break;
            case Event.MOUSE_UP: mouseUp(ev, x, y); break;
            case Event.MOUSE_MOVE: mouseMove(ev, x, y); break;
            case Event.MOUSE_DRAG: mouseDrag(ev, x, y); break;
            case Event.MOUSE_ENTER: mouseEnter(ev, x, y); break;
            default: mouseExit(ev, x, y);
        }
    }

    /** A label edge starts a column resize; a label or cell press fires selectBegin/selectEnd. */
    public boolean mouseDown(Event ev, int x, int y) {
        int lh = labelH(), c = colAt(x), r = y < lh ? -1 : top + (y - lh) / rowH();
        if (y < lh && (resizeCol = edgeAt(x)) >= 0) {
            resizeOld = widths[resizeCol];
            JCResizeCellEvent re = new JCResizeCellEvent(this, resizeCol, resizeOld, resizeOld);
            for (JCResizeCellListener l : new Vector<>(resizeListeners)) l.resizeCellBegin(re);
            return true;
        }
        // A press here can only select one cell. This stub has no cell editing, which the
        // library's table offers.
        if (c < 0 || x >= cellW() || r >= rows) return true;
        JCSelectEvent se = new JCSelectEvent(this, r, c, ev, 1);
        for (JCSelectListener l : new Vector<>(selectListeners)) l.selectBegin(se);
        if (se.getAllowSelection() && r >= 0) {
            selRow = r;
            selCol = c;
            repaint();
        }
        for (JCSelectListener l : new Vector<>(selectListeners)) l.selectEnd(se);
        return true;
    }

    public boolean mouseDrag(Event ev, int x, int y) {
        if (resizeCol < 0 || resizeCol >= widths.length) return false;
        widths[resizeCol] = Math.max(5, x - colX(resizeCol));
        repaint();
        return true;
    }

    public boolean mouseUp(Event ev, int x, int y) {
        if (resizeCol < 0) return false;
        int c = resizeCol;
        resizeCol = -1;
        if (c >= widths.length) return true;
        JCResizeCellEvent re = new JCResizeCellEvent(this, c, resizeOld, widths[c]);
        for (JCResizeCellListener l : new Vector<>(resizeListeners)) l.resizeCellEnd(re);
        repaint();
        return true;
    }

    public boolean mouseMove(Event ev, int x, int y) {
        int t = y < labelH() && edgeAt(x) >= 0 ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
        if (getCursor().getType() != t) setCursor(Cursor.getPredefinedCursor(t));
        return false;
    }

    public boolean mouseExit(Event ev, int x, int y) {
        setCursor(Cursor.getDefaultCursor());
        return false;
    }
}

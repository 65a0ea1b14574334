/*
 * Lists every object of one type from the event database in a four-column table and reacts to
 * clicks on it. refresh() loads the object ids into m_objects and sets the row count. The table
 * then asks for row values through cellValue(), which fills the row from the object looked up in
 * VTDatabase. Each filled row keeps its BaseData as the userdata of column 0, and the click
 * handlers read it back from there. Clicking a header fills every row that is still empty and then
 * sorts. Clicking a name opens the object's attribute window or a popup, and for type 20 the
 * column 3 cell shows the object's source.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

public class ObjectBrowserPanel extends VTBorderPanel
implements JCSelectListener, JCCellValueListener {

  protected EventDB         m_edb;
  protected VTDatabase      m_vtdb;
  protected GlobalState     m_global;
  /**
   * Null until refresh() succeeds. getObject(int) reads ids from this array by index, while
   * getObject(int, int) reads the userdata stored on a filled row.
   */
  protected long[]          m_objects;   // object ids
  protected ObjectPopup     m_popup;

  ResizeableJCTable   m_table;

  /* private */
  private boolean      m_sortAscending;
  private int          m_objectType;

  public ObjectBrowserPanel (int object_type, String[] col_labels) {
    super();

    m_objectType = object_type;
    /* BEGIN LAYOUT */
    setLayout(new BorderLayout(0,0));
    setBounds(1,1,441,315);
    m_table = new ResizeableJCTable();
    add("Center", m_table);
    /* END LAYOUT */

    m_edb = ProgramModel.getInstance().getEventDB();
    m_vtdb = VTDatabase.getInstance();
    m_global = GlobalState.getInstance();

    // setupTable() uses m_table, so it must run after the table is created above.
    m_popup = setupTable(col_labels);
  }

  private ObjectPopup setupTable(String[] col_labels) {
    m_table.setNumColumns(col_labels.length);
    m_table.setColumnLabels(col_labels);
    m_table.setDoubleBuffer(true);
    m_table.setBorderSides(-998, -998, 8);
    m_table.setVertSBOffset(1);
    m_table.setPixelWidth(0, 100);
    m_table.setDatatype(-998, 0, 5);
    m_table.setPixelWidth(1, 40);
    // Column 1 holds the numeric id and keeps its 40-pixel width; the other three columns keep
    // their set widths without this call.
    m_table.fixedWidthColumn(1);
    m_table.setDatatype(-998, 1, 4);
    m_table.setPixelWidth(2, 80);
    m_table.setDatatype(-998, 2, 5);
    m_table.setPixelWidth(3, 120);
    m_table.setDatatype(-998, 3, 5);
    m_table.addSelectListener(this);
    m_table.addCellValueListener(this);
    return new ObjectPopup(m_table, true, true, false);
  }

  /**
   * Repaint is off while the list is rebuilt, so the cleared table is not drawn half-built.
   */
  public void refresh () {
    m_table.setRepaint(false);

    // rebuild object list.

    int flags = 0;

    // Saved options become a bit mask: ShowSystemEvents adds 1 and ShowDeletedObjects adds 2, so
    // both set gives 3.
    if (m_global.m_savedState.getBooleanProperty ("ShowSystemEvents", false))
      flags |= 1;

    if (m_global.m_savedState.getBooleanProperty ("ShowDeletedObjects", false))
      flags |= 2;

    try {
      // Clearing the cells first means no row keeps values from the previous list; rows are filled
      // again through cellValue().
      m_table.setCells(null);
      m_objects = m_edb.ObjectGetAll(m_objectType, flags);
      m_table.setNumRows(m_objects.length);
    }
    catch (BadValueException e) {
      // On failure the assignment above never happens, so m_objects keeps the old ids while the
      // table shows no rows.
      m_table.setNumRows(0);
    }

    m_table.setRepaint(true);
  }

  /**
   * Reuses the object's open attribute window if there is one. It does nothing for a row that has
   * not been filled yet, because its userdata is still null.
   */
  void openAttributeWindow(int row, boolean autoPopulate) {
    BaseData  bda = getObject(row, 0);
    if (bda == null) return;

    FrameView  existingWin = bda.getAttributeWindow();

    if (existingWin == null) {
      existingWin = bda.createAttributeWindow();
    }

    existingWin.setVisible(true);
  }

  /**
   * Returns null for an index past the end, or when VTDatabase no longer knows the id.
   * populateRow() then clears that row.
   */
  BaseData getObject(int index) {
    if (index >= m_objects.length)
      return null;
    long id = m_objects[index];
    BaseData bda = null;
    try {
      bda = m_vtdb.getObject(id, m_objectType);
    }
    catch (NoSuchObjectException e) {
    }

    return bda;
  }

  /**
   * Only column 0 carries userdata; populateRow() sets it there.
   */
  BaseData getObject(int row, int col) {
    return (BaseData)m_table.getUserdata(row, col);
  }

  /*------------------------------------------------------------------------------
   * Select Listener Methods
   *------------------------------------------------------------------------------
   */
  public void selectBegin(JCSelectEvent ev) {

    if (ev.getStateChange() == 2) //ignore deselects
      return;

    // ignore off table headings
    if (m_objects == null || m_objects.length == 0)
      return;
    // Header clicks arrive as row -1 and pass this check into the sort branch below.
    int r = ev.getRow();
    if (r >= m_objects.length)
      return;

    // sort headings.
    if (ev.getRow() == -1) {
      // The second click of a double click arrives with clickCount 2. It is ignored so a double
      // click sorts only once.
      if (ev.getEvent().clickCount >= 2)
        return;

      //set the cursor to waitcursor
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Rows are filled lazily, so every empty row is filled first, from the last row up to 0;
      // otherwise the sort would run over blank cells.
      r=m_table.getNumRows() - 1;
      while(r>=0) {
        if (m_table.getCell(r,0)==null)
          populateRow (r);
        r--;
      }
      if (m_sortAscending) {
        m_table.sortByColumn(ev.getColumn(), null, 0);
        m_sortAscending = false;
      } else {
        m_table.sortByColumn(ev.getColumn(), null, 1);
        m_sortAscending = true;
      }
      setCursor(Cursor.getDefaultCursor());
      return;
    }

    /*
     * The name column calls up the object's attribute window.
     * For source objects the type column shows the source.
     */

    boolean isSourceObject = false;
    // For type 20, a click in column 3 is handled as a source request instead of being ignored.
    if (m_objectType == 20) {
      if (ev.getColumn() == 3)
        isSourceObject = true;
    }

    if (ev.getColumn() > 0 && !isSourceObject)
      return;
    if (!Util.textClickedOn(ev, m_table))
      return;

    Event awtev = ev.getEvent();

    if (isSourceObject) {
      // With meta or alt held, a source click does nothing.
      if ((awtev.modifiers & (Event.META_MASK | Event.ALT_MASK)) == 0) {
        try {
          // The object's start routine address is mapped to a location. If it has no source, a
          // message is shown; any exception on the way is reported through MessageHandler.
          long address = ProgramModel.getInstance().getEventDB().ObjectGetStartRoutineAddress(getObject(r, 0));
          Location loc = ProgramModel.getInstance().getEventDB().AddressGetLocation(address);
          if (loc.hasSource() == false) {
            MessageHandler.getInstance().handleMessage(this,
                                                       new Message (1, "AddressHasNoSource", true), null);
            return;
          }
          SourceView.getInstance().showSource(loc);
        }
        catch (Exception e) {
          MessageHandler.getInstance().handleMessage(this,
                                                     new Message(1, e), null);
        }
        return;
      }
    } else {
      // Meta-click opens the popup at the click point for the row's object.
      if ((awtev.modifiers & Event.META_MASK) != 0) {
        m_popup.show (m_table, awtev.x, awtev.y, getObject(r,0));
        return;
      }

      // default action is to open object's attr window
      openAttributeWindow(r, false);
    }
  }

  public void selectEnd(JCSelectEvent ev) {
  }

  /*--------------------------------------------------------------------------
   * Cell Value Listerner method
   *--------------------------------------------------------------------------
   */

  public void cellValue(JCValueEvent ev) {
    // The table calls this when it needs a row's values; the whole row is filled at once.
    populateRow(ev.getRow());
  }

  private void populateRow (int r) {
    if (m_objects == null)
      return;
    BaseData bda = getObject(r);
    if (bda == null) {
      m_table.clearRow(r);
      return;
    }
    // The object is stored on column 0 so click handlers can get it back without the id array.
    m_table.setUserdata(r, 0, bda);
    m_table.setCell (r, 0, bda.bestName());
    m_table.setCell (r, 1, new Long(bda.id()));
    m_table.setCell (r, 2, bda.variableName());
    // Type 20 shows a JCString made of the object's color and its type text.
    if (m_objectType == 20) {
      JCString jcs = new JCString ("");
      jcs.add (bda.color());
      jcs.add (bda.objectType());
      m_table.setCell (r, 3, jcs);
    } else {
      m_table.setCell (r, 3, bda.objectType());
    }
  }
}

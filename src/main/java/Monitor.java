/*
 * Lists the threads, mutexes, condition variables or read-write locks whose chosen statistic
 * passes a comparison against a typed value, and shows each one's statistic, state or wait object,
 * and time in a sortable table. The combos write only the pending *Temp fields. itemStateChanged,
 * startButton_Action and updateNow, which ViewHandler broadcasts call, copy those fields into the
 * committed ones and then run updateTable. updateTable queries EventDB, sizes the table and fills
 * the totals. Rows are filled later, one at a time, through cellValue and updateTableRow, which
 * look up objects and relations in VTDatabase. The constructor registers the window with
 * ViewHandler; shutdown unregisters it and cancels the statistic event request.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectStatistics;
import com.dec.vt.lib.Relationship;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellValueListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCValueEvent;
import jclass.util.JCString;

/**
 * Acts as its own listener: table selections drive sorting, popups and attribute windows, combo
 * changes re-run the query, and cell value requests fill rows on demand.
 */
public class Monitor
        extends FrameView
        implements ViewInterface, JCSelectListener, ItemListener, JCCellValueListener {

    /**
     * Source of both the statistic names offered in the combo and the filtered object lists.
     */
    protected EventDB m_edb;
    protected VTDatabase m_vtdb;
    /**
     * One entry per table row from the latest query, read by updateTableRow, updateTotals and
     * getObject; reset sets it to null.
     */
    protected ObjectStatistics m_values[];

    /**
     * Each setting is a pair: the *Temp field holds the combo choice and the plain field is what
     * the table code reads. The pairs are copied over together. 20 is the type the object combo
     * maps its first entry to.
     */
    protected int m_type = 20,
            m_typeTemp = 20;

    /**
     * Indexed by m_statIndex; the selected name is passed both to the query and to
     * ControlPanel.statMonitor.
     */
    String m_statNames[],
            m_statNamesTemp[];

    private int m_numStats = 0,
            m_numStatsTemp = 0;

    protected int m_statIndex = 0,
            m_statIndexTemp = 0;

    /**
     * 4 is the code itemStateChanged gives the ">=" entry, which createOperPanel preselects, so
     * the combo and the committed operator agree at start.
     */
    protected byte m_operator = 4,
            m_operatorTemp = 4;

    private VTHelp m_vtHelp = VTHelp.getInstance();


// GUI widgets:

    Choice m_objectCombo;
    Choice m_statCombo;
    Choice m_operCombo;
    TextField m_text;

    int m_width,
            m_height;

    ResizeableJCTable m_table;

    VTBorderPanel m_centerPanel;

    ObjectPopup m_popup;
    ObjectPopup m_popupWithRelations;

    /**
     * Flipped on every header sort; it starts false, so the first sort passes direction 1.
     */
    boolean m_sortAscending;
    /**
     * Cleared while a combo change swaps the settings, so cellValue requests do not fill rows from
     * stale m_values; updateTable sets it back to true.
     */
    boolean m_updateTable = true;

    /**
     * Makes addNotify add the frame insets to the size and component positions just once.
     */
    boolean fComponentsAdjusted = false;
    ButtonPanel buttonPanel;
    Button helpButton;
    Button newButton;
    Button dismissButton;
    Panel bottomPanel;
    Label objectCountLabelLabel;
    Label totalLabelLabel;
    Label objectCountNumberLabel;
    Label totalNumberLabel;


    public Monitor(int type) {

        // A type of 0 keeps the default object type (threads):
        if (type != 0) {
            // The type is written to both fields of the pair so the committed and pending type
            // agree before any panel is built.
            m_type = type;
            m_typeTemp = type;
        }

        // Get reference to element database:
        ProgramModel pm = ProgramModel.getInstance();
        m_edb = pm.getEventDB();
        m_vtdb = VTDatabase.getInstance();

        // Create the UI:

        setLayout(new BorderLayout(0, 0));
        // The 775 by 325 size is the content area; addNotify later grows the frame by its insets.
        setVisible(false);
        m_width = 775;
        m_height = 325;
        setSize(m_width, m_height);


        VTBorderPanel.NestedBorderPanel objectPanel =
                new VTBorderPanel.NestedBorderPanel(null, 10, 5, 1, VTBorderPanel.INSET);

        Container nestedPanel = objectPanel.getNestedPanel();
        GridBagLayout layout = new GridBagLayout();
        nestedPanel.setLayout(layout);
        add(objectPanel, "North");

        Panel objectTypePanel = createObjectPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        layout.setConstraints(objectTypePanel, gbc);
        nestedPanel.add(objectTypePanel);


        // populateStatPanel overwrites this with the number of statistic names found for the type.
        m_numStatsTemp = 0;

        // Builds the statistic combo and, through populateStatPanel, fills m_statNamesTemp,
        // m_numStatsTemp and m_statIndexTemp for m_type.
        Panel statPanel = createStatPanel(m_type);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        layout.setConstraints(statPanel, gbc);
        nestedPanel.add(statPanel);

        Panel operPanel = createOperPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        layout.setConstraints(operPanel, gbc);
        nestedPanel.add(operPanel);

        Panel valuePanel = createValuePanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        layout.setConstraints(valuePanel, gbc);
        nestedPanel.add(valuePanel);


        // Take over the statistic settings made by createStatPanel():
        m_statIndex = m_statIndexTemp;
        m_statNames = m_statNamesTemp;
        m_numStats = m_numStatsTemp;
        // The copy just above has to come before createCenterTable, because createTable picks its
        // column labels from m_numStats and m_type.
        m_centerPanel = new VTBorderPanel(5, 1);
        m_centerPanel.setLayout(new BorderLayout(0, 0));
        add("Center", m_centerPanel);
        // Two-row footer: row 0 shows the plural type name and the object count, row 1 the
        // statistic total or max; updateTotals fills both.
        bottomPanel = new Panel();
        bottomPanel.setLayout(new GridBagLayout());
        objectCountLabelLabel = new Label();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 10, 0, 0);
        ((GridBagLayout) (bottomPanel.getLayout())).setConstraints(objectCountLabelLabel, gbc);
        bottomPanel.add(objectCountLabelLabel);
        objectCountNumberLabel = new Label();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        ((GridBagLayout) (bottomPanel.getLayout())).setConstraints(objectCountNumberLabel, gbc);
        bottomPanel.add(objectCountNumberLabel);
        totalLabelLabel = new Label();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 10, 0, 0);
        ((GridBagLayout) (bottomPanel.getLayout())).setConstraints(totalLabelLabel, gbc);
        bottomPanel.add(totalLabelLabel);
        totalNumberLabel = new Label();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        ((GridBagLayout) (bottomPanel.getLayout())).setConstraints(totalNumberLabel, gbc);
        bottomPanel.add(totalNumberLabel);
        add("South", bottomPanel);
        dismissButton = new Button("Dismiss");
        newButton = new Button("New View");
        helpButton = new Button("Help");
        buttonPanel = new ButtonPanel(dismissButton, newButton, helpButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.weightx = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 200);
        ((GridBagLayout) (bottomPanel.getLayout())).setConstraints(buttonPanel, gbc);
        bottomPanel.add(buttonPanel);
        ColorDatabase colorDB = ColorDatabase.getInstance();


        setBackground(colorDB.getBackground());
        setForeground(colorDB.getForeground());
        setFont(Util.getDefaultFont());
        // Object Monitor
        setTitle("Monitor");

        // m_text and the combos exist by now, so the listener registration below and the first
        // updateNow can use them.
        createCenterTable();

        // Register listener interfaces:

        this.addWindowListener(new SymWindow(this));

        // One handler serves New View, Dismiss and Enter in the value field, telling them apart by
        // event source.
        SymAction lSymAction = new SymAction();
        newButton.addActionListener(lSymAction);
        dismissButton.addActionListener(lSymAction);
        m_text.addActionListener(lSymAction);
        // Help button
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                VTHelp vtHelp = VTHelp.getInstance();
                vtHelp.display(540L);
            }
        });

        // Register to receive update events from control panel:
        ViewHandler vh = ViewHandler.getInstance();

        // From now on ViewHandler broadcasts reach updateNow until shutdown unregisters this
        // window.
        vh.register(this);


        // Retrieve and print the requested data:
        updateNow(0, null, 0);
    }


    // Will be called from ViewHandler.broadcast():
    public void updateNow(int action, EventData e, int eventState) {
        // Commits every pending setting before re-querying, so a broadcast also applies choices
        // not yet committed.
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;

        Debug.out.println("Monitor: updateNow called");

        // Guards the call made before the table is built; updateTable needs m_table.
        if (m_table == null)
            return;


        updateTable();
    }

    // Called when resetting element database.
    public void reset() {
        // Drops the old rows; updateTable then re-queries when a statistic is set.
        m_values = null;
        updateTable();
    }

    public void refresh() {
        updateTable();
    }

    void createCenterTable() {
        // Replacing the table removes the old one from the panel first, so only one table sits in
        // the center.
        if (m_table != null) {
            m_centerPanel.remove(m_table);
        }
        m_table = createTable();
        m_centerPanel.add("Center", m_table);
        m_centerPanel.invalidate();
        m_table.invalidate();
        // Both popups are rebuilt to bind to the new table; the second variant is used when the
        // clicked cell carries a relation event.
        m_popup = new ObjectPopup(m_table, true, false, false);
        m_popupWithRelations = new ObjectPopup(m_table, true, false, true);
    }

    ResizeableJCTable createTable() {
        ResizeableJCTable table = new ResizeableJCTable();

        Vector v = new Vector();
        v.addElement("Name");

        // The label list follows the column order updateTableRow writes; itemStateChanged builds
        // the same list and must stay in step with it.
        if (m_numStats != 0)
            v.addElement("Statistic");

        if (m_type == 20)
            v.addElement("State");
        else if (m_type == 19)
            v.addElement("Waiters");
        else
            v.addElement("Held by");

        v.addElement("Time");
        table.setNumColumns(4);
        table.setColumnLabels(v);
        table.setBorderSides(-998, -998, 8);
        table.setDoubleBuffer(true);

        // Columns 1 and 3, the statistic and the time, are fixed width; name and state keep 100
        // pixels as a start width.
        table.setPixelWidth(0, 100);
        table.setPixelWidth(1, 80);
        table.fixedWidthColumn(1);
        table.setPixelWidth(2, 100);
        table.setPixelWidth(3, 100);
        table.fixedWidthColumn(3);

        // Selection events drive sorting and popups; cell value events fill rows lazily through
        // cellValue.
        table.addSelectListener(this);
        table.addCellValueListener(this);

        return table;
    }


    void updateTable() {

        // With no statistic names for the type there is nothing to query, and the table keeps its
        // old contents.
        if (m_numStats == 0)
            return;
        if (m_statIndex > m_numStats)
            return;

        // First get the flags for ObjectGetAllBy...():
        int flags = 0;

        // Flag bits: 1 for ShowSystemEvents, 2 for ShowDeletedObjects; with both properties set
        // flags becomes 3.
        if (GlobalState.getInstance().m_savedState.getBooleanProperty("ShowSystemEvents", false))
            flags = 1;

        if (GlobalState.getInstance().m_savedState.getBooleanProperty("ShowDeletedObjects", false))
            flags |= 2;


        // Get the objects we want with our condition:
        try {
            // The database applies the filter: objects of m_type whose named statistic compares to
            // the trimmed text by m_operator.
            m_values = m_edb.ObjectGetAllByStatistic(
                    m_type,
                    m_statNames[m_statIndex],
                    m_operator,
                    this.m_text.getText().trim(), // m_text is the value field.
                    flags);
        } catch (BadValueException e) {
            // A rejected query empties the table instead of leaving the previous rows.
            m_values = new ObjectStatistics[0];
            m_table.setNumRows(0);
        }

        // Repaint stays off while the row count changes and cells are cleared, and is switched
        // back on once the totals are set.
        m_table.setRepaint(false);

        m_table.setNumRows(m_values.length);

        // Clear all table cells: (set all to null...)
        m_table.clearCells();


        // Re-enables row filling after a combo change had cleared the flag.
        m_updateTable = true;
        updateTotals();


        m_table.setRepaint(true);
    }

    private void updateTotals() {
        // get type name and +s
        String typeName = StaticMethodsForRuleText.getObjectTypeNamePlural(m_type);
        objectCountLabelLabel.setText(typeName + ":");
        objectCountLabelLabel.invalidate();
        // number of active objects
        Integer n = new Integer(m_values.length);
        objectCountNumberLabel.setText(n.toString());
        objectCountNumberLabel.invalidate();
        // Either total or max:
        boolean isMax = m_statNames[m_statIndex].endsWith(", max");
        if (isMax) {
            totalLabelLabel.setText("Statistic max:");
        } else {
            totalLabelLabel.setText("Statistic total:");
        }
        totalLabelLabel.invalidate();
        // The total starts at 0. Example: two rows of attribute type -5 with m_long 150 and 250
        // sum to 1.5 + 2.5 = 4.0 and print with 2 digits. numDigits follows the last recognised
        // attribute type and stays 5 if none is found.
        double total = 0;
        int numDigits = 5;
        for (int i = 0; i < m_values.length; i++) {
            Attribute attr = m_values[i].m_attr;
            if (attr != null) {
                switch (attr.m_type) {
                    case -6:
                        // Type -6 values are scaled by 1/100000, -5 by 1/100, and 4 or 5 are used
                        // as they are, the same scaling updateTableRow shows per row.
                        total = getSummary(isMax, total, attr.m_long / 100000.0);
                        break;
                    case -5:
                        total = getSummary(isMax, total, attr.m_long / 100.0);
                        numDigits = 2;
                        break;
                    case 4:
                    case 5:
                        total = getSummary(isMax, total, 1.0 * attr.m_long);
                        numDigits = 0;
                        break;
                    default:
                        break;
                }
            } // if
        } // for
        totalNumberLabel.setText(Util.formatDouble(total, numDigits));
        totalNumberLabel.invalidate();
        validate();
    }

    /**
     * Folds one value into the running result: for total 2 and value 3 the sum is 5 and the max is
     * 3.
     */
    private double getSummary(boolean isMax, double total, double value) {
        if (isMax) {
            return Math.max(total, value);
        } else {
            return total + value;
        }
    }

    /**
     * Resolves a row to its object through the row's sequence number and the current type; null
     * past the last row or when the database lacks the object.
     */
    BaseData getObject(int row) {
        if (row >= m_values.length) // we're beyond the last row.
            return null;

        ObjectStatistics entry = m_values[row];

        BaseData obj = null;

        try {
            // A missing object leaves obj null, which makes updateTableRow clear the row.
            obj = m_vtdb.getObject(entry.m_seqNum, m_type);
        } catch (NoSuchObjectException e) {
        }

        return obj;
    }

    /**
     * Column 0 userdata is the BaseData itself; column 2 userdata is the Relationship written by
     * updateTableRow, resolved here to the related object.
     */
    BaseData getObject(ResizeableJCTable table, int row, int col) {
        Object obj = table.getUserdata(row, col);
        if (obj == null)
            return null;

        if (obj instanceof BaseData) {
            return (BaseData) obj;
        } else {
            // Any userdata that is not BaseData is taken to be a Relationship, the only other kind
            // updateTableRow stores.
            Relationship rel = (Relationship) obj;

            try {
                return m_vtdb.getObject(rel.m_seqNum, rel.m_type);
            } catch (NoSuchObjectException e) {
                // Create a shell:
                return new BaseData(rel.m_seqNum, rel.m_type);
            }
        }
    }

    @Override
    public void cellValue(JCValueEvent e) {
        updateTableRow(e.getRow());
    }


    // Returns the event number of a cell or 0 if none:
    long getRelationEvent(ResizeableJCTable table, int row, int col) {
        // Nonzero only for a column 2 cell holding a Relationship; selectBegin uses it to choose
        // the popup with relations.
        Object obj = table.getUserdata(row, col);
        if (obj == null) {
            return 0;
        }

        if (obj instanceof BaseData) {
            return 0;
        } else {
            Relationship rel = (Relationship) obj;
            return rel.m_eventNum;
        }
    }


    void updateTableRow(int row) {

        // Skipped while a combo change is in progress; see m_updateTable.
        if (!m_updateTable)
            return;

        BaseData thisObj = getObject(row);

        // Rows past the query result, or whose object cannot be found, are cleared so no stale
        // text remains.
        if (row >= m_values.length || thisObj == null) {
            m_table.clearRow(row);
            return;
        }


        // First column -> Name:
        m_table.setUserdata(row, 0, thisObj);
        m_table.setCell(row, 0, thisObj.bestName());

        // Second column maybe -> PerformanceData value:
        Attribute attr = m_values[row].m_attr;

        // Column 1 shows the statistic value, scaled the same way as in updateTotals.
        if (attr != null) {
            switch (attr.m_type) {
                case -6:
                    // Filling row 0 also sets the datatype used for column 1, chosen by that row's
                    // attribute type; other rows leave it as it is.
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 2);
                    m_table.setCell(row, 1, new Double(attr.m_long / 100000.0));
                    break;

                case -5:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 2);
                    m_table.setCell(row, 1, new Double(attr.m_long / 100.0));
                    break;

                case 4:  // fall-thru
                case 5:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 4);
                    m_table.setCell(row, 1, new Long(attr.m_long));
                    break;

                default:
                    if (row == 0)
                        m_table.setDatatype(-998, 1, 5);
                    m_table.setCell(row, 1, attr.m_string);
                    break;
            }
        }

        // Third (or second) column -> state or wait object + time:
        boolean hasWait = false;
        // The relations are scanned for the first one isWaitRelationship accepts; it fills columns
        // 2 and 3, and later ones are ignored.
        Relationship[] rels = m_values[row].m_relations;

        if (rels != null && rels.length > 0) {
            String objectName = null;
            Color objectColor = null;

            for (int j = 0; j < rels.length; j++) {
                BaseData relObj;
                String relName;
                Color relColor;
                try {
                    // The name and color come from the related object when the database has it.
                    relObj = m_vtdb.getObject(rels[j].m_seqNum, rels[j].m_type);
                    relName = relObj.name();
                    relColor = relObj.color();
                } catch (NoSuchObjectException e) {
                    // A related object missing from the database gets no color and a placeholder
                    // name, or the row's state text for type -8.
                    relColor = null;
                    relName = "Unknown Object";
                    if (rels[j].m_type == -8) {
                        relName = "Kernel";
                        relName = m_values[row].m_state;
                    }
                }


                // Each relation's time is formatted up front, even though only the chosen one is
                // shown.
                String sTime = Util.formatTime(rels[j].m_time, 1);

                // The wait rule depends on the object type; see isWaitRelationship.
                if (isWaitRelationship(rels[j].m_relationType)) {
                    JCString JCSname = new JCString();
                    // The "Blocked on " prefix is used only in thread listings.
                    if (m_type == 20)
                        JCSname.add("Blocked on ");

            /*
               A condition variable with several waiters does not
               list them.
               */
                    if (thisObj.type() == 19 && rels.length != 1) {
                        // No single waiter is named here, so the time column is left blank.
                        JCSname.add("Multiple ...");
                        m_table.setCell(row, 2, JCSname);
                        m_table.setCell(row, 3, "");
                        // No time to display...


                    } else {
                        if (relColor != null)
                            JCSname.add(relColor);
                        JCSname.add(relName);

                        // Type -8 relations get no userdata, so clicking their cell opens no
                        // window; others keep the Relationship for getObject and getRelationEvent.
                        if (rels[j].m_type == -8)
                            m_table.setUserdata(row, 2, null);
                        else
                            m_table.setUserdata(row, 2, rels[j]);
                        m_table.setCell(row, 2, JCSname);
                        m_table.setCell(row, 3, sTime);
                    }

                    // Stops at the first wait relationship; the state fallback below then does not
                    // run.
                    hasWait = true;
                    break;
                }
            } // for

        } // if


        if (!hasWait) {
            // Display state, delete wait info from last update:
            m_table.setCell(row, 2, m_values[row].m_state);
            m_table.setCell(row, 3, "");
            // Clearing userdata makes a later click on this row's column 2 resolve to no object.
            m_table.setUserdata(row, 2, null);
        }

    }


    /**
     * Which relation type counts as a wait depends on the listed type: 8 for type 20, 1 for type
     * 19, and 2 or 4 for the other types.
     */
    boolean isWaitRelationship(int relType) {
        if (m_type == 20) {
            if (relType == 8) {
                return true;
            } else {
                return false;
            }
        } else if (m_type == 19) {
            if (relType == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            if (relType == 2 || relType == 4) {
                return true;
            } else {
                return false;
            }
        }
    }

    private Panel createObjectPanel() {
        Panel p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        p.add(new Label("Object:", Label.RIGHT));

        m_objectCombo = new Choice();
        m_objectCombo.addItem("Thread");
        m_objectCombo.addItem("Mutex");
        m_objectCombo.addItem("Condition Variable");
        m_objectCombo.addItem("Read-Write Lock");
        m_objectCombo.addItemListener(this);
        try {
            // Maps the type to its combo entry, the reverse of itemStateChanged: 18 to 1, 19 to 2,
            // 22 to 3, anything else to 0.
            m_objectCombo.select(m_type == 18 ? 1 : m_type == 19 ? 2 : m_type == 22 ? 3 : 0);
        } catch (IllegalArgumentException e) {
        }
        p.add(m_objectCombo);

        return p;
    }


    /**
     * Handles all three combos: it records the choice in the pending fields, commits them,
     * relabels the table and re-queries through updateNow.
     */
    public void itemStateChanged(ItemEvent e) {
        // A Choice also reports deselection; only the selection of the new entry is handled.
        if (e.getStateChange() == ItemEvent.DESELECTED)
            return;

        // Stop updating table immediately:
        m_updateTable = false;
        // Repaint is switched back on by updateTable once the new rows are sized.
        m_table.setRepaint(false);

        Choice c = (Choice) e.getSource();
        int index = c.getSelectedIndex();

        if (c == m_objectCombo) {
            // The user has selected a new object type:
            switch (index) {
                // Entry order matches createObjectPanel: thread 20, mutex 18, condition variable
                // 19, read-write lock 22.
                case 0:
                    m_typeTemp = 20;
                    break;
                case 1:
                    m_typeTemp = 18;
                    break;
                case 2:
                    m_typeTemp = 19;
                    break;
                case 3:
                    m_typeTemp = 22;
                    break;
            }
            // Index 0 is the fallback; populateStatPanel can replace it with the type's default
            // statistic.
            m_statIndexTemp = 0;
            // Stop requesting events on the current statistic, as a new statistic does:
            ControlPanel.getInstance().statMonitor(m_statNames[m_statIndex], 0);
            // Loads the new type's statistic names into the combo and the pending fields.
            populateStatPanel(m_typeTemp);

        } else if (c == m_statCombo) {
            // The user has selected a new statistic:

            // Stop requesting events on current statistic:
            ControlPanel cp = ControlPanel.getInstance();
            // Events for the old statistic are cancelled before the new one is requested, using
            // the mask for the committed type.
            cp.statMonitor(m_statNames[m_statIndex], 0);

            // Set the new statistics:
            m_statIndexTemp = index;

            // Request events on new statistic:
            cp.statMonitor(
                    m_statNames[index],
                    cp.statGetMaskFromType(m_type));

        } else if (c == m_operCombo) {
            // The user has selected a new operator:
            switch (index) {
                // Maps combo entries to operator codes: ">" 3, ">=" 4, "<" 2, "<=" 5, "==" 1.
                case 0:
                    m_operatorTemp = 3;
                    break;
                case 1:
                    m_operatorTemp = 4;
                    break;
                case 2:
                    m_operatorTemp = 2;
                    break;
                case 3:
                    m_operatorTemp = 5;
                    break;
                case 4:
                    m_operatorTemp = 1;
                    break;
            }
        }

        // Commits here so the header labels below use the new type and statistic count.
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;


        // Change table headers to match new statistic:
        Vector v = new Vector();
        // The same label rules as createTable, so the headers match the columns updateTableRow
        // writes.
        v.addElement("Name");
        if (m_numStats != 0)
            v.addElement("Statistic");
        if (m_type == 20)
            v.addElement("State");

        else if (m_type == 19)
            v.addElement("Waiters");
        else
            v.addElement("Held by");

        v.addElement("Time");

        // Reset the table headers:
        m_table.setColumnLabels(v);

        // This resets the data into the table:
        updateNow(0, null, 0);
    }

    /**
     * Swaps the statistic combo to the names the database gives for the type and records the
     * names, their count and a default index in the pending fields.
     */
    private void populateStatPanel(int type) {
        String names[] = {};

        int oldCombo = m_statCombo.getItemCount();

        // Determine how many statistics this object has:
        try {
            // A BadValueException leaves names empty, which the count check below handles.
            names = m_edb.ObjectGetStatisticNames(
                    type,
                    18);
        } catch (BadValueException e) {
        }

        // The count is stored even when it is zero, as when the database refuses the type. In
        // that case the combo and m_statNamesTemp keep the previous type's names, and updateTable
        // does nothing while the committed count is zero.
        m_numStatsTemp = names.length;
        if (m_numStatsTemp == 0) {
            return;
        }


        // New names are appended before the old ones are removed, so the combo is not empty during
        // the swap.
        for (int i = 0; i < names.length; i++) {
            m_statCombo.addItem(names[i]);
        }

        int i;
        // Removing index 0 as often as there were old items drops just those. Example: 3 old and 5
        // new items give 8, and three removals leave the 5 new ones.
        for (i = 0; i < oldCombo; i++)
            m_statCombo.remove(0);


        // Each type gets a default statistic picked by name, and the pending index follows the
        // resulting selection.
        if (type == 20) {
            m_statCombo.select("CPU Time");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (type == 18) {
            m_statCombo.select("Number of locks");
            m_statIndexTemp = m_statCombo.getSelectedIndex();

        } else if (type == 19) {
            m_statCombo.select("Number of waits");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        } else if (type == 22) {
            m_statCombo.select("Number of locks");
            m_statIndexTemp = m_statCombo.getSelectedIndex();
        }

        // The names are stored only after the combo is rebuilt, so the indexes in the combo and in
        // m_statNamesTemp line up.
        m_statNamesTemp = names;

        // On the first call from createStatPanel the combo has no parent yet, so the font is
        // copied only on later swaps.
        if (m_statCombo.getParent() != null)
            m_statCombo.setFont(m_statCombo.getParent().getFont());
    }

    /**
     * populateStatPanel runs before the combo is added to the panel.
     */
    private Panel createStatPanel(int type) {
        Panel p = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 0));


        p.add(new Label("Statistic:", Label.RIGHT));

        m_statCombo = new Choice();
        m_statCombo.addItemListener(this);
        populateStatPanel(type);
        // The extra entry is present while the combo is added to the panel and is removed right
        // after, so it never appears in the list.
        m_statCombo.add("Number of trylock failures"); // Dummy entry
        p.add(m_statCombo);
        m_statCombo.remove(m_statCombo.getItemCount() - 1);

        return p;
    }


    private Panel createOperPanel() {
        Panel p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        p.add(new Label("Comparison:", Label.RIGHT));

        m_operCombo = new Choice();
        m_operCombo.addItem(">");
        m_operCombo.addItem(">=");
        m_operCombo.addItem("<");
        m_operCombo.addItem("<=");
        m_operCombo.addItem("==");
        m_operCombo.addItemListener(this);
        p.add(m_operCombo);
        try {
            // Entry 1, ">=", matches the default operator code 4.
            m_operCombo.select(1);
        } catch (IllegalArgumentException e) {
        }

        return p;
    }

    private Panel createValuePanel() {
        Panel p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
        p.add(new Label("Value:", Label.RIGHT));

        // The text is sent trimmed to the query as the comparison value; Enter in this field
        // re-runs the query through startButton_Action.
        m_text = new TextField("0", 6);
        m_text.setBackground(ColorDatabase.getInstance().getTextBackground());
        m_text.setForeground(ColorDatabase.getInstance().getTextForeground());
        p.add(m_text);

        return p;
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * A single click on a header sorts by that column. Right-clicking text opens a popup. Clicking
     * a name or a column 2 cell opens that object's attribute window.
     */
    @Override
    public void selectBegin(JCSelectEvent e) {

        // Selections with state change 2 are ignored.
        if (e.getStateChange() == 2)
            return;

        // Row -1 is the header; double clicks do not sort.
        if (e.getRow() == -1
                && e.getEvent().clickCount < 2) {
            // Sort the listing:
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Set all rows (needed for sort):
            for (int row = m_table.getNumRows() - 1; row >= 0; row--) {
                // Rows never shown are still empty, so they are filled first; the sort works on
                // cell contents.
                if (m_table.getCell(row, 0) == null)
                    updateTableRow(row);
            }

            // The direction argument alternates between 1 and 0 on each header click.
            if (m_sortAscending) {
                m_table.sortByColumn(e.getColumn(), null, 0);
                m_sortAscending = false;
            } else {
                m_table.sortByColumn(e.getColumn(), null, 1);
                m_sortAscending = true;
            }

            this.setCursor(Cursor.getDefaultCursor());

        }

        // Clicks that do not land on text in a cell end here, which covers the header click after
        // sorting.
        if (!(Util.textClickedOn(e, m_table))) {
            return;
        }

        // Pop up a submenu for objects:
        Event evt = e.getEvent();
        int row = e.getRow();
        int col = e.getColumn();

        // If clicked past the last row, do not do popup.
        if (row >= m_values.length) {
            return;
        }

        // In AWT 1.0 events, META_MASK marks a right mouse button click.
        if ((evt.modifiers & Event.META_MASK) != 0) {
            BaseData obj = getObject(m_table, row, col);

            long relEvent = getRelationEvent(m_table, row, col);

            ObjectPopup menu = m_popup;
            // A cell holding a relation with an event number gets the popup that offers the
            // relation.
            if (relEvent != 0) {
                menu = m_popupWithRelations;
                menu.setRelationEvent(relEvent);
            }

            if (obj != null) {
                menu.show(m_table, evt.x, evt.y, obj);
            }
            return;
        } else if (col == 0 && e.getStateChange() != 2) {
            // Column 0 userdata is always the BaseData set by updateTableRow.
            BaseData obj = (BaseData) m_table.getUserdata(row, 0);
            if (obj != null) {
                FrameView win = obj.getAttributeWindow();
                if (win == null) {
                    win = obj.createAttributeWindow();
                }
                win.setVisible(true);
            }
        }

        // Column 2 opens the related object's window; a missing object gets a shell BaseData from
        // getObject.
        if (col == 2 && e.getStateChange() != 2) {

            BaseData obj = getObject(m_table, row, col);
            if (obj != null) {
                FrameView win = obj.getAttributeWindow();
                if (win == null) {
                    win = obj.createAttributeWindow();
                }
                win.setVisible(true);
            }
        }
    }


    @Override
    public void selectEnd(JCSelectEvent e) {
    }

    /**
     * The size set in the constructor is the content area, so the frame is enlarged by its insets
     * and every component is shifted past the top-left insets.
     */
    public void addNotify() {

        // The size is read before super.addNotify, which creates the peer and makes the insets
        // available.
        Dimension d = getSize();
        super.addNotify();
        if (fComponentsAdjusted)
            return;

        // Adjust the size of the frame
        setSize(
                getInsets().left + getInsets().right + d.width,
                getInsets().top + getInsets().bottom + d.height);

        // Adjust the components within the frame
        Component components[] = this.getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    /**
     * Closing the window unregisters it and cancels its statistic request, as Dismiss does.
     */
    void Monitor_WindowClosing(WindowEvent event) {

        shutdown();
    }

    /**
     * Reached by Enter in the value field: it commits the pending settings, rebuilds the table and
     * popups, and re-queries.
     */
    void startButton_Action(ActionEvent event) {

        // Start button
        m_statIndex = m_statIndexTemp;
        m_operator = m_operatorTemp;
        m_type = m_typeTemp;
        m_numStats = m_numStatsTemp;
        m_statNames = m_statNamesTemp;

        createCenterTable();
        updateNow(0, null, 0);

    }

    void cancelButton_Action(ActionEvent event) {

        shutdown();
    }

    /**
     * Each New View opens an independent Monitor with the default type and its own ViewHandler
     * registration.
     */
    void newButton_Action(ActionEvent event) {
        (new Monitor(0)).setVisible(true);
    }

    /**
     * Needs m_statNames and m_statIndex to name the statistic whose event request is cancelled.
     */
    public void shutdown() {
        // Cancel the statistic request:
        ControlPanel.getInstance().statMonitor(m_statNames[m_statIndex], 0);

        // Unregister from ViewHandler:
        ViewHandler.getInstance().unregister(this);
        this.dispose();
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    /**
     * Dispatches on the event source; other sources are ignored.
     */
    class SymAction implements java.awt.event.ActionListener {

        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == newButton)
                newButton_Action(event);
            else if (object == m_text)
                startButton_Action(event);
            else if (object == dismissButton)
                cancelButton_Action(event);
        }
    }

    static class SymWindow extends WindowAdapter {
        private Monitor adaptee;

        public void windowClosing(WindowEvent e) {
            Object object = e.getSource();
            // Acts only on events from the Monitor it was built for.
            if (object == adaptee)
                adaptee.Monitor_WindowClosing(e);
        }

        SymWindow(Monitor adaptee) {
            this.adaptee = adaptee;
        }
    }
}

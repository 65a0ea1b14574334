/*
 * Builds a frame with one object's details: a header with its name, start routine, variable and
 * two event links, and a three-column table of attributes, statistics and relations. load reads
 * everything from the current BaseData. It runs from the constructor, from newObject and from
 * updates while the window is showing. Per-row table userdata keeps the Attribute or Relationship
 * and the related BaseData, and selectBegin reads these back on clicks. The window registers with
 * ViewHandler for reset and update calls; shutdown unregisters it and releases the object's link
 * to it, and subclasses supply the wait mask, wait label and help id.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.Relationship;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;

/**
 * One object's attributes, statistics and relations. An unpinned window is reused for other
 * objects of its type; a pinned one stays with its type and id, also across runs.
 */
abstract class AttributeWindow extends FrameView implements ViewInterface, JCSelectListener {
	/**
	 * Object shown; newObject switches it, and while this window owns the object, the object's
	 * m_attributeWindow points back here.
	 */
	private BaseData m_object;
	private boolean m_pinned;
	private boolean m_stale;	// pinned across a reset: rebind to the new run's object
	private int m_waitMask;
	private String m_waitLabel;
	private long m_helpId;
	private JCLabel m_nameLabel = new JCLabel("");
	/**
	 * Null when the object has no type label; no routine row is built then, and load skips it.
	 */
	JCLabel m_routine;
	private Label m_variable = new Label();
	private JCLabel m_created = new JCLabel("");
	private JCLabel m_last = new JCLabel("");
	/**
	 * Column 0 userdata holds the Attribute for statistic rows or the Relationship for relation
	 * rows; column 1 userdata holds the related BaseData, or null.
	 */
	private ResizeableJCTable m_table = new ResizeableJCTable();
	/**
	 * Menu for the object itself, opened from its name; m_relationPopup sits on the table and
	 * serves related objects, with the relation's event number set first.
	 */
	private ObjectPopup m_popup;
	private ObjectPopup m_relationPopup;
	private VTImageButton pinnedButton = new VTImageButton();
	private Button dismissButton = new Button("Dismiss");
	private Button helpButton = new Button("Help");

	/** Relations whose type is in waitMask are labelled waitLabel. */
	protected AttributeWindow(BaseData obj, int waitMask, String waitLabel, long helpId) {
		m_object = obj;
		m_waitMask = waitMask;
		m_waitLabel = waitLabel;
		m_helpId = helpId;
		setVisible(false);
		setSize(440, 400);
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		Panel header = new Panel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		header.add(m_nameLabel, c);
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 5, 5, 5);
		// Icon index 17 is the unpinned look; pinnedButton_Action swaps between it and 16.
		Util.initImageButton(pinnedButton, 17, "Pin to keep this object in this window");
		header.add(pinnedButton, c);
		// The name and pin button take the first row, so the labelled rows start at 1; the routine
		// row appears only when the object has a type label.
		int row = 1;
		if (obj.objectTypeLabel() != null)
			addRow(header, row++, obj.objectTypeLabel(), m_routine = new JCLabel(""));
		addRow(header, row++, "Variable: ", m_variable);
		addRow(header, row++, "Created: ", m_created);
		addRow(header, row, "Last event: ", m_last);
		add("North", header);

		m_table.setNumColumns(3);
		m_table.setColumnLabels(new String[] { "Attribute", "Value", "Time" });
		m_table.setPixelWidth(0, 140);
		m_table.setPixelWidth(1, 180);
		m_table.setPixelWidth(2, 70);
		m_table.addSelectListener(this);
		add("Center", m_table);
		add("South", new ButtonPanel(dismissButton, helpButton));

		m_popup = new ObjectPopup(this, true, true, false);
		m_relationPopup = new ObjectPopup(m_table, true, true, true);
		SymMouse links = new SymMouse();
		m_nameLabel.addMouseListener(links);
		m_created.addMouseListener(links);
		m_last.addMouseListener(links);
		SymAction action = new SymAction();
		pinnedButton.addActionListener(action);
		dismissButton.addActionListener(action);
		helpButton.addActionListener(action);
		addWindowListener(new SymWindow(this));
		// Data is loaded before the window registers, so it is already filled when ViewHandler
		// first calls updateNow or reset on it.
		load();
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	/**
	 * Puts a bold name label in column 0 and the value in column 1 of the given row; only the
	 * value takes spare width.
	 */
	static void addRow(Panel p, int row, String name, Component value) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 2, 5);
		Label l = new Label(name);
		l.setFont(Util.getBoldFont());
		p.add(l, c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(value, c);
	}

	/** The start routine as shown; threads make it a link. */
	protected Object routineText(String routine) {
		return routine;
	}

	/**
	 * Event number 0 becomes the plain text unknown; any other number becomes underlined markup in
	 * the object colour, for example 42 gives an underlined event 42 that SymMouse acts on when
	 * clicked.
	 */
	private Object eventLink(long eventNum) {
		if (eventNum == 0)
			return "unknown";
		return JCString.parse(this, ColorDatabase.getInstance().getDefObjectColorString() + "[UL]event " + eventNum);
	}

	/** A statistic or attribute value scaled by its type (see Monitor). */
	private static String value(Attribute a) {
		// Types -6 and -5 hold fixed-point values in m_long: 123456 is formatted to 5 places as
		// 1.23456 for -6, and to 2 places as 1234.56 for -5. Types 4 and 5 show m_long unchanged,
		// and every other type shows m_string with line breaks turned into commas, or an empty
		// string when it is null.
		switch (a.m_type) {
		case -6:
			return Util.formatDouble(a.m_long / 100000.0, 5);
		case -5:
			return Util.formatDouble(a.m_long / 100.0, 2);
		case 4:
		case 5:
			return Long.toString(a.m_long);
		}
		return a.m_string == null ? "" : a.m_string.replace("\n", ", ");
	}

	/**
	 * Writes one row per attribute from row onward and returns the next free row. Statistics keep
	 * their Attribute in column 0 userdata so a click can graph them. Column 1 userdata is set to
	 * null so selectBegin never treats these rows as related objects.
	 */
	private int addAttributes(int row, Attribute[] attrs, boolean statistics) {
		for (int i = 0; i < attrs.length; i++, row++) {
			m_table.setCell(row, 0, attrs[i].m_name);
			m_table.setCell(row, 1, value(attrs[i]));
			m_table.setUserdata(row, 0, statistics ? attrs[i] : null);
			m_table.setUserdata(row, 1, null);
		}
		return row;
	}

	/** Reads the object's data into the window. */
	private void load() {
		BaseData o = m_object;
		setTitle(o.typeName(false) + ": " + o.name());
		m_nameLabel.setLabel(o.bestName());
		if (m_routine != null)
			m_routine.setLabel(routineText(o.startRoutine()));
		m_variable.setText(o.variableName());
		m_created.setLabel(eventLink(o.creationEventNum()));
		m_last.setLabel(eventLink(o.lastUpdateEventNum()));

		// Repaint stays off while the table is rebuilt and is turned on only after the row count
		// is set, so the table is never drawn half-filled.
		m_table.setRepaint(false);
		m_table.setCells(null);
		int row = 0;
		try {
			// The call order fixes the row layout: attributes, then statistics, then relations.
			row = addAttributes(row, o.getAttributes(), false);
			row = addAttributes(row, o.getStatistics(), true);
			Relationship[] rels = o.getRelations();
			for (int i = 0; i < rels.length; i++, row++) {
				Relationship r = rels[i];
				BaseData other = null;
				// A related object missing from the database leaves other null; the row then reads
				// Kernel for type -8, or Unknown Object otherwise, and column 1 holds no object.
				try {
					other = VTDatabase.getInstance().getObject(r.m_seqNum, r.m_type);
				} catch (NoSuchObjectException e) {
				}
				m_table.setCell(row, 0, (m_waitMask & r.m_relationType) != 0 ? m_waitLabel : "Related to");
				m_table.setCell(row, 1, other != null ? other.bestName() : r.m_type == -8 ? "Kernel" : "Unknown Object");
				m_table.setCell(row, 2, Util.formatTime(r.m_time, 1));
				m_table.setUserdata(row, 0, r);
				m_table.setUserdata(row, 1, other);
			}
		} catch (VTException e) {
			// A read failure keeps the rows written so far; row counts them, so the table shows a
			// partial list.
			Debug.out.println("AttributeWindow: " + e);
		}
		m_table.setNumRows(row);
		m_table.setRepaint(true);
	}

	BaseData getObject() {
		return m_object;
	}

	/**
	 * Releases the previous object's link only while it still points here, then loads the new
	 * object; updateNow sets the new object's link afterwards.
	 */
	void newObject(BaseData obj) {
		if (m_object != obj && m_object.m_attributeWindow == this)
			m_object.removeWindow();
		m_object = obj;
		m_stale = false;
		load();
	}

	public void updateNow(int action, EventData ev, int eventState) {
		// After a reset, a pinned window looks its object up again by id and type; until the new
		// run has that object, NoSuchObjectException keeps the window stale and empty. A window
		// that is not stale reloads only while showing.
		if (m_stale) {
			try {
				BaseData o = VTDatabase.getInstance().getObject(m_object.id(), m_object.type());
				newObject(o);
				o.setAttributeWindow(this);
			} catch (NoSuchObjectException e) {
			}
		} else if (isShowing())
			load();
	}

	/** A new run: unpinned windows close, pinned ones wait for their object to reappear. */
	public void reset() {
		// Unpinned windows shut down and unregister. Pinned ones only empty the table, so their
		// header keeps the old run's values until rebinding.
		if (!m_pinned) {
			shutdown();
			return;
		}
		m_stale = true;
		m_table.setNumRows(0);
	}

	/**
	 * A stale window still holds the old run's object, so it is not reloaded.
	 */
	public void refresh() {
		if (!m_stale)
			load();
	}

	public boolean isPinned() {
		return m_pinned;
	}

	/**
	 * Same ownership check as newObject, so the object's link is kept when it points to another
	 * window.
	 */
	public void shutdown() {
		if (m_object.m_attributeWindow == this)
			m_object.removeWindow();
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	void pinnedButton_Action(ActionEvent event) {
		// Only the flag and icon change here; reset reads the flag at the next new run.
		m_pinned = !m_pinned;
		if (m_pinned)
			Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
		else
			Util.initImageButton(pinnedButton, 17, "Pin to keep this object in this window");
	}

	/**
	 * Related object: left click opens its window, right click its menu. Statistic name: its
	 * profile for this object.
	 */
	public void selectBegin(JCSelectEvent e) {
		// Returns early for rows outside the table and for a state change of 2.
		int row = e.getRow();
		if (row < 0 || row >= m_table.getNumRows() || e.getStateChange() == 2)
			return;
		Event ev = e.getEvent();
		// META_MASK on the AWT event marks the right mouse button.
		boolean right = (ev.modifiers & Event.META_MASK) != 0;
		Object data = m_table.getUserdata(row, 0);
		BaseData other = (BaseData) m_table.getUserdata(row, 1);
		// Only relation rows set column 1 userdata, so the cast of data to Relationship holds
		// here. A right click opens the relation popup at the click point, and a left click shows
		// the object's window, creating it when the object has none.
		if (other != null && e.getColumn() == 1) {
			if (right) {
				m_relationPopup.setRelationEvent(((Relationship) data).m_eventNum);
				m_relationPopup.show(m_table, ev.x, ev.y, other);
			} else {
				FrameView w = other.getAttributeWindow();
				if (w == null)
					w = other.createAttributeWindow();
				if (w != null)
					w.setVisible(true);
			}
		} else if (data instanceof Attribute && e.getColumn() == 0 && !right) {
			Attribute a = (Attribute) data;
			// Only these numeric types are graphed; the value passed is the formatted text parsed
			// back, so -6 and -5 values reach the graph already scaled.
			if (a.m_type == -6 || a.m_type == -5 || a.m_type == 4 || a.m_type == 5)
				ProfileGraph.displayByObject(a.m_name, m_object, Double.parseDouble(value(a)), this);
		}
	}

	public void selectEnd(JCSelectEvent e) {
	}

	/**
	 * Dismiss goes through shutdown, the same as closing the frame, so the object link and
	 * ViewHandler registration are released either way.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == pinnedButton)
				pinnedButton_Action(event);
			else if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				VTHelp.getInstance().display(m_helpId);
		}
	}

	/** Name: right click opens the object menu. Event links: left source, right call stack. */
	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			Object src = event.getSource();
			boolean right = (event.getModifiers() & Event.META_MASK) != 0;
			// A left click on the name does nothing.
			if (src == m_nameLabel) {
				if (right)
					m_popup.show(m_nameLabel, event.getX(), event.getY(), m_object);
			} else if (src == m_created) {
				if (right)
					m_object.displayCreationCallStack(AttributeWindow.this);
				else
					m_object.displayCreationSource(AttributeWindow.this);
			} else if (src == m_last) {
				if (right)
					m_object.displayLastEventCallStack(AttributeWindow.this);
				else
					m_object.displayLastEventSource(AttributeWindow.this);
			}
		}
	}

	static class SymWindow extends WindowAdapter {
		private AttributeWindow window;

		SymWindow(AttributeWindow window) {
			this.window = window;
		}

		/**
		 * Closing the frame runs shutdown, so the object loses its link and ViewHandler drops the
		 * window.
		 */
		public void windowClosing(WindowEvent event) {
			if (event.getSource() == window)
				window.shutdown();
		}
	}
}

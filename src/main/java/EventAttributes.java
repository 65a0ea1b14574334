/*
 * Shows one event in a window. The constructor builds a label grid, a call-stack list and buttons,
 * calls setEvent, and registers the window with ViewHandler. setEvent fills the labels, looks up
 * the thread and object in VTDatabase, and fetches the call stack; when the fetch succeeds,
 * m_stack and the list rows share indices. Clicking the thread or object label opens that object's
 * window or popup, an action on a stack row opens its source, and the pin button toggles whether
 * the window may be given another event. shutdown unregisters and disposes the window; reset and
 * the close box both use it.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * The details of one event: number, type, time, thread and object (as links) and its call stack,
 * whose frames open their source. Pinned windows are not reused for other events.
 */
public class EventAttributes extends FrameView implements ViewInterface {
	private EventData m_event;
	/**
	 * Starts empty so stackList_Action's bounds check holds before any stack is loaded.
	 */
	private Location[] m_stack = new Location[0];
	private boolean m_pinned;
	private BaseData m_thread;
	private BaseData m_object;
	private Label m_number = new Label();
	private Label m_type = new Label();
	private Label m_time = new Label();
	private JCLabel m_threadLabel = new JCLabel("");
	private JCLabel m_objectLabel = new JCLabel("");
	private List m_stackList = new List(6);
	/**
	 * Image index 17 and its tooltip go with the unpinned state, 16 with the pinned one, as
	 * pinnedButton_Action switches them.
	 */
	private VTImageButton pinnedButton = new VTImageButton();
	private Button dismissButton = new Button("Dismiss");
	private Button helpButton = new Button("Help");
	private ObjectPopup m_popup;

	EventAttributes(EventData ev) {
		setTitle("Event Details");
		setVisible(false);
		setSize(460, 340);
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		Panel info = new Panel(new GridBagLayout());
		AttributeWindow.addRow(info, 0, "Event:", m_number);
		AttributeWindow.addRow(info, 1, "Type:", m_type);
		AttributeWindow.addRow(info, 2, "Time:", m_time);
		AttributeWindow.addRow(info, 3, "Thread:", m_threadLabel);
		AttributeWindow.addRow(info, 4, "Object:", m_objectLabel);
		AttributeWindow.addRow(info, 5, "Call stack:", new Label());
		Util.initImageButton(pinnedButton, 17, "Pin to keep the event in this window");
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 2;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets = new Insets(5, 5, 5, 5);
		info.add(pinnedButton, c);
		add("North", info);
		m_stackList.setBackground(ColorDatabase.getInstance().getTableBackground());
		m_stackList.setForeground(ColorDatabase.getInstance().getTableForeground());
		add("Center", m_stackList);
		add("South", new ButtonPanel(dismissButton, helpButton));

		m_popup = new ObjectPopup(this, true, true, false);
		SymMouse links = new SymMouse();
		m_threadLabel.addMouseListener(links);
		m_objectLabel.addMouseListener(links);
		SymAction action = new SymAction();
		m_stackList.addActionListener(action);
		pinnedButton.addActionListener(action);
		dismissButton.addActionListener(action);
		helpButton.addActionListener(action);
		addWindowListener(new SymWindow(this));
		// The fields are filled before the window is positioned and registered.
		setEvent(ev);
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	/** Shows ev in this window. */
	void setEvent(EventData ev) {
		m_event = ev;
		m_number.setText(Long.toString(ev.m_eventNum));
		m_type.setText(ev.m_eventName);
		m_time.setText(Util.formatTime(ev.m_time, 4));
		// A missing thread or object gives null, which refresh shows as an empty label rather than
		// an error.
		m_thread = lookup(ev.m_thread, 20);
		// An object type of 0 skips the lookup and leaves the object label empty.
		m_object = ev.m_objectType == 0 ? null : lookup(ev.m_object, ev.m_objectType);
		refresh();
		m_stackList.removeAll();
		try {
			m_stack = ProgramModel.getEventDB().EventGetLocation(ev);
		} catch (VTException e) {
			m_stack = new Location[0];
			// On failure the list holds only this message and m_stack is empty, so acting on that
			// row does nothing.
			m_stackList.add("Unable to display the callstack.");
		}
		for (int i = 0; i < m_stack.length; i++)
			m_stackList.add(CallStackPopup.frameLabel(m_stack[i]) + (m_stack[i].hasSource() ? "" : "  (no source)"));
	}

	private static BaseData lookup(long seq, int type) {
		try {
			return VTDatabase.getInstance().getObject(seq, type);
		} catch (NoSuchObjectException e) {
			return null;
		}
	}

	/** The first frame of ev's stack with a name and source, or null. */
	static Location sourceFrame(EventData ev) throws NoSuchObjectException, OutOfScopeException {
		Location[] stack = ProgramModel.getEventDB().EventGetLocation(ev);
		for (int i = 0; i < stack.length; i++)
			if (stack[i].m_name.length() > 0 && stack[i].hasSource())
				return stack[i];
		return null;
	}

	/** Shows the source of the first frame with source in the event's call stack. */
	public static void displayEventSource(long eventNum, Component parent) {
		// An event number of 0 is ignored without any message.
		if (eventNum == 0)
			return;
		MessageHandler mh = MessageHandler.getInstance();
		Location loc;
		try {
			loc = sourceFrame(ProgramModel.getEventDB().EventGetData(eventNum));
		} catch (OutOfScopeException e) {
			mh.handleMessage(parent, new Message(1, "OutOfScope"), e);
			return;
		} catch (VTException e) {
			mh.handleMessage(parent, new Message(1, e), e);
			return;
		}
		// The lookup succeeded but no frame had both a name and source, which gets a separate
		// message.
		if (loc == null) {
			mh.handleMessage(parent, new Message(1, "NoFilenamesInStack"), null);
			return;
		}
		try {
			SourceView.getInstance().showSource(loc);
		} catch (FileNotFoundException e) {
			mh.handleMessage(parent, new Message(1, "UnfoundFilenameInStack", loc.m_filename), e);
		} catch (IOException e) {
			mh.handleMessage(parent, new Message(1, "UnableToOpenFilename", loc.m_filename), e);
		}
	}

	/** Object names can change (action bit 0x80). */
	public void updateNow(int action, EventData ev, int eventState) {
		// Other action bits are ignored, and the event and its stack are not reloaded, only the
		// two links.
		if ((action & 0x80) != 0)
			refresh();
	}

	/** Event numbers belong to the run that ended. */
	public void reset() {
		// Resetting closes the window outright rather than clearing it.
		shutdown();
	}

	public void refresh() {
		m_threadLabel.setLabel(m_thread == null ? "" : Util.ObjectToHyperlink(m_thread));
		m_objectLabel.setLabel(m_object == null ? "" : Util.ObjectToHyperlink(m_object));
	}

	public boolean isPinned() {
		return m_pinned;
	}

	public void shutdown() {
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	void pinnedButton_Action(ActionEvent event) {
		// EventAttributesFactory skips pinned windows when it looks for one to reuse.
		m_pinned = !m_pinned;
		if (m_pinned)
			Util.initImageButton(pinnedButton, 16, "Unpin to allow window reuse");
		else
			Util.initImageButton(pinnedButton, 17, "Pin to keep the event in this window");
	}

	void stackList_Action(ActionEvent event) {
		int i = m_stackList.getSelectedIndex();
		// The bounds check covers the error row and an empty stack; frames without source are
		// ignored.
		if (i < 0 || i >= m_stack.length || !m_stack[i].hasSource())
			return;
		try {
			SourceView.getInstance().showSource(m_stack[i]);
		} catch (FileNotFoundException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "SourceNotFound", m_stack[i].m_filename), e);
		} catch (IOException e) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, "SourceUnreadable", m_stack[i].m_filename), e);
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == m_stackList)
				stackList_Action(event);
			else if (object == pinnedButton)
				pinnedButton_Action(event);
			else if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				VTHelp.getInstance().display(504L);
		}
	}

	/** Left click opens the object's attribute window, right click its menu. */
	class SymMouse extends MouseAdapter {
		public void mousePressed(MouseEvent event) {
			// Both labels share this listener, and the event source picks which object; an empty
			// label (null object) ignores clicks.
			BaseData obj = event.getSource() == m_threadLabel ? m_thread : m_object;
			if (obj == null)
				return;
			// In AWT's old modifier set, META_MASK is the bit a right-button press sets.
			if ((event.getModifiers() & Event.META_MASK) != 0) {
				m_popup.show((Component) event.getSource(), event.getX(), event.getY(), obj);
				return;
			}
			// An open attribute window is reused and one is created only when none exists; if
			// creation returns null, nothing is shown.
			FrameView w = obj.getAttributeWindow();
			if (w == null)
				w = obj.createAttributeWindow();
			if (w != null)
				w.setVisible(true);
		}
	}

	static class SymWindow extends WindowAdapter {
		private EventAttributes window;

		SymWindow(EventAttributes window) {
			this.window = window;
		}

		public void windowClosing(WindowEvent event) {
			// Only the close box of this window shuts it down.
			if (event.getSource() == window)
				window.shutdown();
		}
	}
}

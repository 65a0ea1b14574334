import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * View > Events: the newest events while the program runs, and a list to scroll through while it
 * is paused or after it ended. The filter is an event-class mask (the bits of
 * ProcessEnableEvents; unticking a class clears its bit) handed to EventGetPrevMatches; the
 * scrollbar moves from the newest event (top) toward the oldest.
 */
public class EventWindow extends FrameView implements ViewInterface, VCRInterface, FillListener {
	private static final int ROWS = 15;
	private static final int[] CLASS_BITS = { 0x2, 0x8, 0x10, 0x80, 0x4, 0x20, 0x40, 0x1000 };
	private static final String[] CLASS_NAMES = { "Thread", "Mutex", "Condition variable", "Read-write lock",
			"Key", "Once", "Thread scheduling", "System runtime library" };
	private Checkbox[] m_classes = new Checkbox[CLASS_BITS.length];
	private int m_filter = 0xffff;
	private FillEventList m_fill;
	private EventTable m_table;
	private Panel m_tablePanel = new Panel(new BorderLayout(0, 0));
	private Scrollbar m_scroll = new Scrollbar(Scrollbar.VERTICAL);
	private Label m_status = new Label();
	private Button dismissButton = new Button("Dismiss");
	private Button helpButton = new Button("Help");
	private boolean m_live;		// following the newest events
	private long m_maxEvent;	// highest event number seen
	private long m_top;		// event the browse list starts at
	private long m_shown;		// newest event shown while live
	private long m_lastDraw;
	private EventList m_list;

	public EventWindow() {
		setTitle("Events");
		setVisible(false);
		setSize(800, 440);
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		Panel top = new Panel(new BorderLayout(5, 0));
		top.add("West", new Label("Show:"));
		Panel classes = new Panel(new GridLayout(2, 4));
		SymItem item = new SymItem();
		for (int i = 0; i < CLASS_BITS.length; i++) {
			classes.add(m_classes[i] = new Checkbox(CLASS_NAMES[i], true));
			m_classes[i].addItemListener(item);
		}
		top.add("Center", classes);
		add("North", top);
		m_tablePanel.add("East", m_scroll);
		add("Center", m_tablePanel);
		Panel bottom = new Panel(new BorderLayout(0, 0));
		bottom.add("North", m_status);
		bottom.add("South", new ButtonPanel(dismissButton, helpButton));
		add("South", bottom);

		m_scroll.addAdjustmentListener(new SymAdjustment());
		SymAction action = new SymAction();
		dismissButton.addActionListener(action);
		helpButton.addActionListener(action);
		addWindowListener(new SymWindow(this));
		m_fill = new FillEventList();
		m_fill.addFillListener(this);
		clear();
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
		// Registration reports a paused run as started.
		if (m_live && ProgramModel.getInstance().isStopped())
			setStopped();
	}

	/** A fresh table: no rows filled, so clicks reach no stale row. */
	private void clear() {
		if (m_table != null)
			m_tablePanel.remove(m_table);
		m_table = new EventTable(ROWS);
		m_table.constructLabels();
		m_table.setNumRows(ROWS);
		m_tablePanel.add("Center", m_table);
		m_tablePanel.validate();
		m_list = null;
		m_scroll.setValues(0, ROWS, 0, ROWS);
	}

	private long maxEvent() {
		m_maxEvent = Math.max(m_maxEvent, ControlPanel.getInstance().getNumEvents());
		return m_maxEvent;
	}

	/** Shows the list, newest event at the top. */
	private void display(EventList list) {
		m_list = list;
		if (list.length() == 0) {
			clear();
			m_list = list;
			m_table.fillOneLine(0, "", "No events", "", "");
			m_status.setText(m_live ? "" : "No events match.");
			return;
		}
		m_table.setRepaint(false);
		for (int i = 0; i < ROWS; i++) {
			m_table.clearRow(i);
			m_table.setUserdata(i, 0, null);
			m_table.setUserdata(i, 2, null);
		}
		int row = 0;
		for (int i = 0; i < list.length() && row < ROWS; i++) {
			try {
				EventData ev = EventCache.getInstance().retrieve(list.eventAt(i));
				m_table.constructOneEvent(ev, row++);
			} catch (VTException e) {
				Debug.out.println("EventWindow: event " + list.eventAt(i) + ": " + e);
			}
		}
		m_table.setRepaint(true);
		m_status.setText("Events " + list.eventAt(list.length() - 1) + " to " + list.eventAt(0) + " of " + m_maxEvent);
	}

	private void updateScroll(long topEvent) {
		m_scroll.setValues((int) (m_maxEvent - topEvent), ROWS, 0, (int) Math.max(m_maxEvent - 1, 0) + ROWS);
	}

	/** Starts a background search for the events at and before eventNum. */
	private void browse(long eventNum) {
		m_fill.stopFilteringWait();
		m_top = eventNum;
		if (eventNum <= 0) {
			clear();
			return;
		}
		updateScroll(eventNum);
		m_fill.filter(eventNum, ROWS, m_filter, 1, 0, m_maxEvent);
	}

	private void showLive(long eventNum) {
		m_shown = eventNum;
		m_lastDraw = System.currentTimeMillis();
		display(FillEventList.backfill(eventNum, ROWS, m_filter));
		updateScroll(eventNum);
	}

	public void setStarted() {
		m_live = true;
		m_shown = 0;
		m_fill.stopFilteringWait();
		m_scroll.setEnabled(false);
	}

	public void setStopped() {
		m_live = false;
		m_scroll.setEnabled(true);
		browse(maxEvent());
	}

	/** No run (cleared), or the run ended (its events stay browsable). */
	public void setInvalid() {
		// The engine thread also reports its end here.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setInvalid();
				}
			});
			return;
		}
		m_live = false;
		m_scroll.setEnabled(true);
		if (ControlPanel.getInstance().getState() == ControlPanel.STATE_NONE) {
			m_fill.stopFilteringWait();
			clear();
			m_status.setText("");
		} else
			browse(maxEvent());
	}

	public void setForwarding() {
		m_live = false;
		m_fill.stopFilteringWait();
		m_scroll.setEnabled(false);
		m_status.setText("Fast forwarding: no events are being collected.");
	}

	public void updateNow(int action, EventData ev, int eventState) {
		if (ev != null && ev.m_eventNum > m_maxEvent)
			m_maxEvent = ev.m_eventNum;
		// The pass that pauses may have delivered one more event after setStopped.
		if (!m_live && (eventState & ProgramModel.EVENT_M_PAUSING) != 0 && m_top < m_maxEvent)
			browse(m_maxEvent);
		if (!m_live || ev == null || ev.m_eventNum == m_shown || !isShowing())
			return;
		// Redraw at most five times a second, and always when the engine pauses or ends.
		if (eventState != 0 || System.currentTimeMillis() - m_lastDraw >= 200)
			showLive(ev.m_eventNum);
	}

	public void reset() {
		m_fill.stopFilteringWait();
		m_maxEvent = 0;
		m_shown = 0;
		m_top = 0;
		clear();
		m_status.setText("");
	}

	/** Rebuilds the rows: object names may have changed. */
	public void refresh() {
		if (m_list != null)
			display(m_list);
	}

	public boolean isPinned() {
		return false;
	}

	public void shutdown() {
		m_fill.exit();
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	/** The fill callbacks come on the filling thread: hand over without waiting. */
	private void post(final EventList list, final String status) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (m_live || m_fill.m_eventList != list && list != null)
					return;
				if (list != null)
					display(list);
				if (status != null)
					m_status.setText(status);
			}
		});
	}

	public void fillStarted() {
		post(null, "Searching events from " + m_top + "...");
	}

	public void fillUpdate(int percentFull, long eventPosition, int offset, EventList list) {
		post(list, "Searching events: at event " + eventPosition + ", " + list.length() * 100 / ROWS + "% found");
	}

	public void fillDone(int offset, EventList list) {
		post(list, null);
	}

	public void fillPaused() {
		post(null, "Search stopped.");
	}

	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			m_filter = 0xffff;
			for (int i = 0; i < CLASS_BITS.length; i++)
				if (!m_classes[i].getState())
					m_filter &= ~CLASS_BITS[i];
			if (m_live)
				m_shown = 0;
			else if (m_top > 0)
				browse(m_top);
		}
	}

	class SymAdjustment implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			if (!m_live)
				browse(m_maxEvent - e.getValue());
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				VTHelp.getInstance().display(503L);
		}
	}

	static class SymWindow extends WindowAdapter {
		private EventWindow window;

		SymWindow(EventWindow window) {
			this.window = window;
		}

		public void windowClosing(WindowEvent event) {
			if (event.getSource() == window)
				window.shutdown();
		}
	}
}

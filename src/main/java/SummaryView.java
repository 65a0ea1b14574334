/*
 * Lays out label rows in a grid bag, one for each figure and one for each object type, and fills
 * them all through update_Action. update_Action reads the control panel, the program model and the
 * event database. The constructor fills the rows once, setVisible refills them on each show, and
 * updateNow refills them only while the window is showing, so a hidden view costs nothing per
 * event. Dismiss and the close box both call shutdown, which detaches the view from the control
 * panel and the view handler before disposing it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Summary of the current run or replay: program and trace file, state, events, program and
 * analysis time, CPUs and the number of objects of each type.
 */
public class SummaryView extends FrameView implements ViewInterface {
	/**
	 * Type codes for the count rows, in the same order as their slots in the summary array.
	 */
	private static final int[] TYPES = { 20, 18, 19, 22, 21 };
	private Label m_program = new Label();
	private Label m_logFile = new Label();
	private Label m_state = new Label();
	private Label m_events = new Label();
	private Label m_programTime = new Label();
	private Label m_analysisTime = new Label();
	private Label m_cpus = new Label();
	private Label[] m_counts = new Label[TYPES.length];
	private Button updateButton = new Button("Update");
	private Button dismissButton = new Button("Dismiss");
	private Button helpButton = new Button("Help");

	public SummaryView(Frame parent) {
		setTitle("Summary");
		setVisible(false);
		setLayout(new GridBagLayout());
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		int row = 0;
		addRow(row++, "Program:", m_program);
		addRow(row++, "Trace file:", m_logFile);
		addRow(row++, "State:", m_state);
		addRow(row++, "Events:", m_events);
		addRow(row++, "Program time:", m_programTime);
		addRow(row++, "Analysis time:", m_analysisTime);
		addRow(row++, "CPUs:", m_cpus);
		for (int i = 0; i < TYPES.length; i++)
			addRow(row++, StaticMethodsForRuleText.getObjectTypeNamePlural(TYPES[i]) + ":", m_counts[i] = new Label());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.gridwidth = 2;
		c.insets = new Insets(10, 10, 10, 10);
		// The buttons span both columns below the last row.
		add(new ButtonPanel(updateButton, dismissButton, helpButton), c);

		SymAction action = new SymAction();
		updateButton.addActionListener(action);
		dismissButton.addActionListener(action);
		helpButton.addActionListener(action);
		addWindowListener(new SymWindow(this));
		// Filled once every label exists, before sizing.
		update_Action(null);
		// Height grows 24 pixels per row; the 12 rows give 348.
		setSize(400, 60 + 24 * row);
		FrameView.autoPosition(this, parent);
		ViewHandler.getInstance().register(this);
	}

	private void addRow(int row, String name, Label value) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 10, 0, 5);
		add(new Label(name), c);
		// Values go in column 1 and take the spare width.
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		value.setFont(Util.getBoldFont());
		add(value, c);
	}

	/** Reads the summary afresh. */
	void update_Action(ActionEvent event) {
		ControlPanel cp = ControlPanel.getInstance();
		ProgramModel pm = ProgramModel.getInstance();
		EventDB db = ProgramModel.getEventDB();
		m_program.setText(text(pm.getProgramFile()));
		m_logFile.setText(text(pm.getLogFile()));
		m_state.setText(cp.getStateString());
		m_events.setText(Long.toString(cp.getNumEvents()));
		m_programTime.setText(cp.getApplicationTime());
		// The figure is divided by 1000 to match the sec label and shown with one decimal place.
		m_analysisTime.setText(Util.formatDouble(pm.getAnalysisTime() / 1000.0, 1) + " sec");
		// The run's totals per type, deleted objects (e.g. exited threads) included.
		try {
			// Slot 12 holds the CPU count and slots 1 to 5 the counts in TYPES order.
			long[] s = db.SummaryGet(32, 0);
			m_cpus.setText(Long.toString(s[12]));
			for (int i = 0; i < TYPES.length; i++)
				m_counts[i].setText(Long.toString(s[1 + i]));
		} catch (BadValueException e) {
			// On failure only the CPU field is cleared; the type counts keep their previous text.
			m_cpus.setText("");
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** Shown again at the end of a run or on View > Summary: read it afresh. */
	public void setVisible(boolean b) {
		// The guard skips the refill while the count labels are not all created yet, as during
		// construction.
		if (b && m_counts[TYPES.length - 1] != null)
			update_Action(null);
		super.setVisible(b);
	}

	public void updateNow(int action, EventData ev, int eventState) {
		// Hidden views skip the database reads on each event.
		if (isShowing())
			update_Action(null);
	}

	public void reset() {
		update_Action(null);
	}

	public void refresh() {
		update_Action(null);
	}

	public boolean isPinned() {
		return false;
	}

	public void shutdown() {
		// The control panel drops this view before it is unregistered and disposed.
		ControlPanel.getInstance().clearSummaryView();
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == updateButton)
				update_Action(event);
			else if (object == dismissButton)
				shutdown();
			else if (object == helpButton)
				VTHelp.getInstance().display(511L);
		}
	}

	static class SymWindow extends WindowAdapter {
		private SummaryView view;

		SymWindow(SummaryView view) {
			this.view = view;
		}

		public void windowClosing(WindowEvent event) {
			// Only closing this window shuts the view down.
			if (event.getSource() == view)
				view.shutdown();
		}
	}
}

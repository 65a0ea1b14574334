/*
 * Window that shows a MemoryGraph inside a scroll pane and takes part in the view framework
 * through ViewInterface. The constructor sizes the frame to 500 by 600, makes it visible and
 * registers it with ViewHandler. reset is passed on to the graph, while updateNow and refresh do
 * nothing. Closing the window calls shutdown, which tells the control panel, unregisters the view
 * and disposes the frame.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MemoryLayout extends FrameView implements ViewInterface {
	protected EventDB m_eventDB;
	protected VTDatabase m_vtdb;
	private int m_width;
	private int m_height;
	private MemoryGraph m_graph;
	private ScrollPane m_scrollPane;
	private EventData m_previousEvent;

	public MemoryLayout(Frame parent) {
		super.setTitle("Memory Layout");
		super.setVisible(false);
		m_width = 500;
		m_height = 600;
		this.setSize(m_width, m_height);
		this.setLayout(new GridBagLayout());
		m_scrollPane = new ScrollPane();
		GridBagConstraints tmpCons = new GridBagConstraints();
		m_scrollPane.setSize(m_width, m_height);
		tmpCons.gridx = 0;
		tmpCons.gridy = 0;
		tmpCons.weightx = 1.0;
		tmpCons.weighty = 1.0;
		tmpCons.anchor = GridBagConstraints.WEST;
		tmpCons.fill = GridBagConstraints.BOTH;
		((GridBagLayout) this.getLayout()).setConstraints(m_scrollPane, tmpCons);
		add(m_scrollPane);
		// Each scroll arrow click moves 20 pixels, vertically and horizontally.
		m_scrollPane.getVAdjustable().setUnitIncrement(20);
		m_scrollPane.getHAdjustable().setUnitIncrement(20);
		m_graph = new MemoryGraph(this);
		m_scrollPane.add(m_graph);
		super.setVisible(true);
		ViewHandler.getInstance().register(this);
		this.addWindowListener(new SymWindow(this));
	}

	public void updateNow(int action, EventData ev, int eventState) {
	}

	public void reset() {
		m_graph.reset();
	}

	public void refresh() {
	}

	public boolean isPinned() {
		return false;
	}

	/**
	 * Reached from the window-close handler as well as by direct calls; the frame cannot be shown
	 * again after dispose.
	 */
	public void shutdown() {
		ControlPanel.getInstance().resetMemoryLayout();
		ViewHandler.getInstance().unregister(this);
		this.dispose();
	}

	/**
	 * Acts only on close events whose source is its own frame.
	 */
	static class SymWindow extends WindowAdapter {
		private MemoryLayout layout;

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == layout)
				layout.shutdown();
		}

		SymWindow(MemoryLayout layoutSetup) {
			this.layout = layoutSetup;
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
		}
	}
}

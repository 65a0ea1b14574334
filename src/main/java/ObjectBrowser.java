/*
 * Holds one panel per object type in a card layout. Each card is named with the plural type name
 * that is also its Choice item, so choosing an item shows the card of the same name. Only the
 * selected panel is refreshed: when the choice changes, when the window is shown, on reset, and on
 * each engine update while the window is showing. Dismiss behaves like closing the window.
 * shutdown unregisters from ViewHandler and disposes the frame.
 */
import com.dec.vt.lib.EventData;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Lists the objects of each type, one ObjectBrowserPanel per type, chosen with a Choice.
 * Closing only hides the window: the main window keeps it for the next View > Object Browser.
 */
public class ObjectBrowser extends FrameView implements ViewInterface, ItemListener {
	/**
	 * Object type codes in Choice order. 18 and 21 are the mutex and key codes used by MutexData
	 * and KeyData. Code 20 gets a Start Routine column in place of Type.
	 */
	private static final int[] TYPES = { 20, 18, 19, 22, 21 };
	private ObjectBrowserPanel[] m_panels = new ObjectBrowserPanel[TYPES.length];
	private Choice m_typeChoice = new Choice();
	private CardLayout m_cards = new CardLayout();
	private Panel m_cardPanel = new Panel(m_cards);
	private Button dismissButton = new Button("Dismiss");
	private Button helpButton = new Button("Help");

	public ObjectBrowser(String title) {
		setTitle(title);
		setVisible(false);
		setSize(480, 380);
		setLayout(new BorderLayout(0, 0));
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());

		Panel top = new Panel(new FlowLayout(FlowLayout.LEFT));
		top.add(new Label("Object:"));
		top.add(m_typeChoice);
		add("North", top);
		for (int i = 0; i < TYPES.length; i++) {
			String name = StaticMethodsForRuleText.getObjectTypeNamePlural(TYPES[i]);
			m_panels[i] = new ObjectBrowserPanel(TYPES[i], new String[] { "Name", "ID", "Variable",
					TYPES[i] == 20 ? "Start Routine" : "Type" });
			m_typeChoice.add(name);
			m_cardPanel.add(name, m_panels[i]);
		}
		add("Center", m_cardPanel);
		add("South", new ButtonPanel(dismissButton, helpButton));

		m_typeChoice.addItemListener(this);
		SymAction action = new SymAction();
		dismissButton.addActionListener(action);
		helpButton.addActionListener(action);
		addWindowListener(new SymWindow(this));
		FrameView.autoPosition(this);
		ViewHandler.getInstance().register(this);
	}

	/** Showing the window lists the objects of the chosen type afresh. */
	public void setVisible(boolean b) {
		// Until the panels are built there is nothing to refresh.
		if (b && m_panels[0] != null)
			refresh();
		super.setVisible(b);
	}

	public void itemStateChanged(ItemEvent e) {
		// This works only because each card was added under the same name as its Choice item.
		m_cards.show(m_cardPanel, m_typeChoice.getSelectedItem());
		refresh();
	}

	public void updateNow(int action, EventData ev, int eventState) {
		// A hidden window skips the per-event refresh, and showing it again refreshes it.
		if (isShowing())
			refresh();
	}

	public void reset() {
		refresh();
	}

	public void refresh() {
		// The selected index matches the panel array because items and panels were added in the
		// same loop.
		m_panels[m_typeChoice.getSelectedIndex()].refresh();
	}

	public boolean isPinned() {
		return false;
	}

	public void shutdown() {
		ViewHandler.getInstance().unregister(this);
		dispose();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			// Dismiss only hides the window, so it stays registered and keeps its panels.
			if (object == dismissButton)
				setVisible(false);
			else if (object == helpButton)
				VTHelp.getInstance().display(510L);
		}
	}

	static class SymWindow extends WindowAdapter {
		private ObjectBrowser browser;

		SymWindow(ObjectBrowser browser) {
			this.browser = browser;
		}

		public void windowClosing(WindowEvent event) {
			// Hides the window rather than disposing it, so it can be shown again without being
			// rebuilt.
			if (event.getSource() == browser)
				browser.setVisible(false);
		}
	}
}

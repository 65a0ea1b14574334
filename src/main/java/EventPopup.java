import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Right-click menu of an event: its details and call stack, its source, and for a rule
 * violation the alarm box or the help on the violated rule.
 */
class EventPopup extends VTPopupMenu implements ActionListener {
	private Component m_owner;
	private Frame m_dialogParent;
	private EventData m_event;
	private MenuItem m_details = new MenuItem("Show Details");
	private MenuItem m_source = new MenuItem("Show Source");
	private MenuItem m_alarm;
	private MenuItem m_help;

	/** withHelp offers the help on the violated rule, withAlarm the alarm box. */
	EventPopup(Component owner, boolean withHelp, boolean withAlarm) {
		this(owner, null, withHelp, withAlarm);
	}

	/** dialogParent owns the alarm box; null means the frame that holds owner. */
	EventPopup(Component owner, Frame dialogParent, boolean withHelp, boolean withAlarm) {
		m_owner = owner;
		m_dialogParent = dialogParent;
		owner.add(this);
		addItem(m_details);
		addItem(m_source);
		if (withAlarm)
			addItem(m_alarm = new MenuItem("Show Alarm"));
		if (withHelp)
			addItem(m_help = new MenuItem("Help on this Alarm"));
	}

	private void addItem(MenuItem mi) {
		mi.addActionListener(this);
		add(mi);
	}

	void show(Component origin, int x, int y, EventData ev, String title) {
		if (ev == null)
			return;
		m_event = ev;
		setLabel(title == null ? "" : title);
		m_source.setEnabled(hasSource(ev));
		boolean violation = rule(ev) != null;
		if (m_alarm != null)
			m_alarm.setEnabled(violation);
		if (m_help != null)
			m_help.setEnabled(violation);
		super.show(origin, x, y);
	}

	void show(Component parent, Component origin, int x, int y, EventData ev, String title) {
		if (getParent() == null)
			parent.add(this);
		show(origin, x, y, ev, title);
	}

	/** Opens the window with the event's details and call stack. */
	public void showDetailsActionPerformed(EventData ev) {
		if (ev != null)
			EventAttributesFactory.getEventAttributes(ev).setVisible(true);
	}

	private static boolean hasSource(EventData ev) {
		try {
			return EventAttributes.sourceFrame(ev) != null;
		} catch (VTException e) {
			return false;
		}
	}

	/** The rule the event violated, or null (no violation, or the rule was deleted). */
	private static Rule rule(EventData ev) {
		java.util.Vector rules = RuleSetupDialog.getInstance().getRules();
		if (ev.m_violatedRule == 0 || ev.m_violatedRule >= rules.size())
			return null;
		return (Rule) rules.elementAt(ev.m_violatedRule);
	}

	public void actionPerformed(ActionEvent e) {
		Object item = e.getSource();
		if (item == m_details) {
			showDetailsActionPerformed(m_event);
		} else if (item == m_source) {
			EventAttributes.displayEventSource(m_event.m_eventNum, m_owner);
		} else if (item == m_help) {
			Rule r = rule(m_event);
			if (r != null)
				VTHelp.getInstance().display(RuleSetupDialog.getInstance().getTemplateForRule(r).m_helpViolation);
		} else if (item == m_alarm) {
			Rule r = rule(m_event);
			if (r == null)
				return;
			Frame window = m_dialogParent;
			Component c = m_owner;
			while (window == null && c != null) {
				if (c instanceof Frame)
					window = (Frame) c;
				c = c.getParent();
			}
			if (window == null)
				window = ControlPanel.getFrame();
			new AlarmDialog(window, false, m_event, r, false).show();
		}
	}
}

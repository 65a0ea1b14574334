import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Right-click menu of an object: its attribute window, the source and call stack of its creation
 * and of its last event, of the event behind a relation, and a Monitor for its type.
 */
class ObjectPopup extends VTPopupMenu implements ActionListener {
	private Component m_owner;
	private Component m_context;
	private BaseData m_object;
	private long m_relationEvent;
	private MenuItem m_attributes;
	private MenuItem m_creationSource = new MenuItem("Show Creation Source");
	private MenuItem m_creationStack = new MenuItem("Show Creation Call Stack");
	private MenuItem m_lastSource = new MenuItem("Show Last Event Source");
	private MenuItem m_lastStack = new MenuItem("Show Last Event Call Stack");
	private MenuItem m_relationSource;
	private MenuItem m_relationStack;
	private MenuItem m_monitor;

	/**
	 * withAttributes offers the attribute window, withMonitor a Monitor of the object's type,
	 * withRelations the source and call stack of the event set by setRelationEvent.
	 */
	ObjectPopup(Component owner, boolean withAttributes, boolean withMonitor, boolean withRelations) {
		m_owner = owner;
		owner.add(this);
		if (withAttributes)
			addItem(m_attributes = new MenuItem("Show Attributes"));
		addItem(m_creationSource);
		addItem(m_creationStack);
		addItem(m_lastSource);
		addItem(m_lastStack);
		if (withRelations) {
			addItem(m_relationSource = new MenuItem("Show Relation Source"));
			addItem(m_relationStack = new MenuItem("Show Relation Call Stack"));
		}
		if (withMonitor)
			addItem(m_monitor = new MenuItem("Monitor"));
	}

	private void addItem(MenuItem mi) {
		mi.addActionListener(this);
		add(mi);
	}

	void setRelationEvent(long eventNum) {
		m_relationEvent = eventNum;
	}

	void show(Component origin, int x, int y, BaseData obj) {
		show(m_owner, origin, x, y, obj);
	}

	/** context is the parent of any message the chosen item raises. */
	void show(Component context, Component origin, int x, int y, BaseData obj) {
		if (obj == null)
			return;
		m_context = context;
		m_object = obj;
		boolean created = obj.creationEventNum() != 0;
		boolean updated = obj.lastUpdateEventNum() != 0;
		m_creationSource.setEnabled(created);
		m_creationStack.setEnabled(created);
		m_lastSource.setEnabled(updated);
		m_lastStack.setEnabled(updated);
		if (m_relationSource != null) {
			m_relationSource.setEnabled(m_relationEvent != 0);
			m_relationStack.setEnabled(m_relationEvent != 0);
		}
		if (m_monitor != null) {
			int t = obj.type();
			m_monitor.setEnabled(t == 20 || t == 18 || t == 19 || t == 22);
		}
		super.show(origin, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		Object item = e.getSource();
		BaseData o = m_object;
		if (item == m_attributes) {
			FrameView w = o.getAttributeWindow();
			if (w == null)
				w = o.createAttributeWindow();
			if (w != null)
				w.setVisible(true);
		} else if (item == m_creationSource)
			o.displayCreationSource(m_context);
		else if (item == m_creationStack)
			o.displayCreationCallStack(m_context);
		else if (item == m_lastSource)
			o.displayLastEventSource(m_context);
		else if (item == m_lastStack)
			o.displayLastEventCallStack(m_context);
		else if (item == m_relationSource)
			o.displayRelationSource(m_relationEvent, m_context);
		else if (item == m_relationStack)
			o.displayRelationCallStack(m_relationEvent, m_context);
		else if (item == m_monitor)
			new Monitor(o.type()).setVisible(true);
	}
}

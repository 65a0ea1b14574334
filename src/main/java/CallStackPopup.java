import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * One item per frame of an event's call stack, innermost first. Choosing a frame with source
 * shows it. A new popup is added to the table per click and removes itself after use.
 */
class CallStackPopup extends VTPopupMenu implements ActionListener {
	private Component m_table;
	private Location[] m_stack;

	CallStackPopup(EventTable table, EventData ev) {
		m_table = table;
		table.add(this);
		try {
			m_stack = ProgramModel.getEventDB().EventGetLocation(ev);
		} catch (VTException e) {
			m_stack = new Location[0];
		}
		for (int i = 0; i < m_stack.length; i++) {
			MenuItem mi = new MenuItem(frameLabel(m_stack[i]));
			mi.setActionCommand(Integer.toString(i));
			mi.setEnabled(m_stack[i].hasSource());
			mi.addActionListener(this);
			add(mi);
		}
	}

	/** "0x<address> in name()" plus "file":line when the file name is usable. */
	static String frameLabel(Location loc) {
		String s = "0x" + Long.toHexString(loc.m_address);
		if (loc.m_name.length() > 0)
			s += " in " + loc.m_name + (loc.m_name.endsWith(")") || BasicUtils.isVMS() ? "" : "()");
		if (loc.m_lineno > 0 && loc.useFilename())
			s += " \"" + loc.m_filename + "\":" + loc.m_lineno;
		return s;
	}

	boolean validStack() {
		return m_stack.length > 0;
	}

	public void actionPerformed(ActionEvent e) {
		Location loc = m_stack[Integer.parseInt(e.getActionCommand())];
		m_table.remove(this);
		try {
			SourceView.getInstance().showSource(loc);
		} catch (FileNotFoundException ex) {
			MessageHandler.getInstance().handleMessage(m_table, new Message(1, "SourceNotFound", loc.m_filename), ex);
		} catch (IOException ex) {
			MessageHandler.getInstance().handleMessage(m_table, new Message(1, "SourceUnreadable", loc.m_filename), ex);
		}
	}
}

/*
 * Specialises the attribute window for a thread, drawing the start routine as an underlined link;
 * a mouse press on it resolves the thread's start address and opens that location in the source
 * view.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Location;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jclass.util.JCString;

/** Attribute window of a thread; its start routine is a link to the routine's source. */
class ThreadAttributeWindow extends AttributeWindow {
	ThreadAttributeWindow(ThreadData thread) {
		super(thread, 8, "Blocked on", 505L);
		m_routine.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				showStartRoutine();
			}
		});
	}

	/**
	 * Escaping keeps brackets or backslashes in the routine name from being read as JCString
	 * markup.
	 */
	protected Object routineText(String routine) {
		return JCString.parse(this, ColorDatabase.getInstance().getDefObjectColorString() + "[UL]"
				+ Util.escapeJCLabelFormating(routine));
	}

	void showStartRoutine() {
		try {
			EventDB db = ProgramModel.getEventDB();
			Location loc = db.AddressGetLocation(db.ObjectGetStartRoutineAddress(getObject()));
			if (!loc.hasSource()) {
				MessageHandler.getInstance().handleMessage(this, new Message(1, "AddressHasNoSource", true), null);
				return;
			}
			SourceView.getInstance().showSource(loc);
		} catch (Exception e) {
			MessageHandler.getInstance().handleMessage(this, new Message(1, e), null);
		}
	}
}

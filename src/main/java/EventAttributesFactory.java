import com.dec.vt.lib.EventData;

import java.util.Enumeration;

/**
 * Hands out the window for one event's details: an open unpinned one is retargeted, otherwise a
 * new one is made. The caller shows it.
 */
class EventAttributesFactory {
	public static EventAttributes getEventAttributes(EventData ed) {
		Enumeration views = ViewHandler.getViews();
		while (views.hasMoreElements()) {
			Object v = views.nextElement();
			if (v instanceof EventAttributes && !((EventAttributes) v).isPinned()) {
				((EventAttributes) v).setEvent(ed);
				return (EventAttributes) v;
			}
		}
		return new EventAttributes(ed);
	}
}

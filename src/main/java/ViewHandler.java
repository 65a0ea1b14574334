import java.awt.Component;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The registry of open views. Registering a view also registers it with ProgramModel, which
 * sends it the updates.
 */
public class ViewHandler {
    private static ViewHandler s_instance;
    private Vector m_views = new Vector();
    private EventWindow m_eventWindow;

    public static synchronized ViewHandler getInstance() {
        if (s_instance == null)
            s_instance = new ViewHandler();
        return s_instance;
    }

    public void register(ViewInterface v) {
        m_views.addElement(v);
        if (v instanceof EventWindow)
            m_eventWindow = (EventWindow) v;
        ProgramModel.getInstance().register(v);
    }

    public void unregister(ViewInterface v) {
        m_views.removeElement(v);
        if (v == m_eventWindow)
            m_eventWindow = null;
        ProgramModel.getInstance().unregister(v);
    }

    private Vector snapshot() {
        return (Vector) m_views.clone();
    }

    public static Enumeration getViews() {
        return getInstance().snapshot().elements();
    }

    public EventWindow getCurrentEventWindow() {
        return m_eventWindow;
    }

    /**
     * Clears every view for a new session; some views unregister themselves on reset.
     */
    public void reset() {
        for (Enumeration e = snapshot().elements(); e.hasMoreElements();)
            ((ViewInterface) e.nextElement()).reset();
    }

    /**
     * Closes the pinned views when a different program or trace is started.
     */
    public void shutdownPinned() {
        for (Enumeration e = snapshot().elements(); e.hasMoreElements();) {
            ViewInterface v = (ViewInterface) e.nextElement();
            if (v.isPinned())
                v.shutdown();
        }
    }

    public void setWaitCursor(boolean on) {
        Cursor c = Cursor.getPredefinedCursor(on ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
        for (Enumeration e = snapshot().elements(); e.hasMoreElements();) {
            Object v = e.nextElement();
            if (v instanceof Component)
                ((Component) v).setCursor(c);
        }
    }

    /**
     * The pinned attribute window showing object (type, seq), or null.
     */
    public AttributeWindow getPinnedWindow(int type, long seq) {
        for (Enumeration e = snapshot().elements(); e.hasMoreElements();) {
            Object v = e.nextElement();
            if (v instanceof AttributeWindow && ((AttributeWindow) v).isPinned()) {
                BaseData o = ((AttributeWindow) v).getObject();
                if (o != null && o.type() == type && o.id() == seq)
                    return (AttributeWindow) v;
            }
        }
        return null;
    }

    /**
     * An unpinned attribute window for objects of the type, to be reused, or null.
     */
    public AttributeWindow getUnpinnedWindow(int type) {
        for (Enumeration e = snapshot().elements(); e.hasMoreElements();) {
            Object v = e.nextElement();
            if (v instanceof AttributeWindow && !((AttributeWindow) v).isPinned()) {
                BaseData o = ((AttributeWindow) v).getObject();
                if (o != null && o.type() == type)
                    return (AttributeWindow) v;
            }
        }
        return null;
    }
}

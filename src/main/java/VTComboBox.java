/*
 * Composite AWT field with a history drop-down. The text field, the arrow button and each popup
 * item share SymAction, which routes Enter, arrow clicks and picks from the popup. setPropertyMgr
 * loads the history, and saveState puts the current text first and writes the whole list back, so
 * saveState persists nothing until setPropertyMgr has been called.
 */
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * An editable text field with a drop-down history. Enter fires an ActionEvent whose source is the
 * combo box; picking a history entry only replaces the text. With a PropertyMgr the history is
 * kept under the keys key + "History" + i.
 */
public class VTComboBox extends Panel {

    private static final int HISTORY_SIZE = 10;
    private TextField m_text;
    private Button m_arrow;
    private PopupMenu m_popup;
    private Vector m_history = new Vector();
    private String m_key;
    private PropertyMgr m_mgr;
    private ActionListener m_listener;

    public VTComboBox() {
        this("", 0);
    }

    public VTComboBox(String text, int columns) {
        setLayout(new BorderLayout());
        m_text = new TextField(text, columns);
        add("Center", m_text);
        m_arrow = new Button("v");
        add("East", m_arrow);
        m_popup = new PopupMenu();
        // The popup must belong to a component in this panel before it can be shown from the
        // arrow.
        add(m_popup);
        SymAction lSymAction = new SymAction();
        m_text.addActionListener(lSymAction);
        m_arrow.addActionListener(lSymAction);
    }

    public String getText() {
        return m_text.getText();
    }

    public void setText(String s) {
        m_text.setText(s == null ? "" : s);
    }

    public void addActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.add(m_listener, l);
    }

    public void removeActionListener(ActionListener l) {
        m_listener = AWTEventMulticaster.remove(m_listener, l);
    }

    /**
     * Loads the history saved under key. The bare key itself is left to the caller.
     */
    public void setPropertyMgr(String key, PropertyMgr mgr) {
        m_key = key;
        m_mgr = mgr;
        m_history.removeAllElements();
        // Loading stops at the first missing key, so at most HISTORY_SIZE entries are read and
        // anything after a gap is ignored.
        for (int i = 0; i < HISTORY_SIZE; i++) {
            String s = mgr.getString(key + "History" + i);
            if (s == null)
                break;
            m_history.addElement(s);
        }
    }

    /**
     * Moves the current text to the front of the history and writes the history back.
     */
    public void saveState() {
        String s = getText();
        if (s.trim().length() > 0) {
            // Removing first avoids duplicates; matching is exact, so "b" and " b" are kept as
            // separate entries. With history a, b, c and text b the result is b, a, c.
            m_history.removeElement(s);
            m_history.insertElementAt(s, 0);
            if (m_history.size() > HISTORY_SIZE)
                m_history.setSize(HISTORY_SIZE);
        }
        if (m_mgr == null)
            return;
        int i;
        for (i = 0; i < m_history.size(); i++)
            m_mgr.set(m_key + "History" + i, (String) m_history.elementAt(i));
        // Removes any stored entries past the end of the written list, continuing until the first
        // missing key.
        for (; m_mgr.getString(m_key + "History" + i) != null; i++)
            m_mgr.remove(m_key + "History" + i);
    }

    public void setSelected() {
        m_text.selectAll();
    }

    public void requestFocus() {
        m_text.requestFocus();
    }

    /**
     * Disabling an AWT container does not disable its children, so the field and the arrow are
     * switched explicitly.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        m_text.setEnabled(b);
        m_arrow.setEnabled(b);
    }

    void arrow_Action(ActionEvent event) {
        // The menu is rebuilt on each click so it shows the history as it stands now; with an
        // empty history nothing opens.
        m_popup.removeAll();
        for (int i = 0; i < m_history.size(); i++) {
            MenuItem item = new MenuItem((String) m_history.elementAt(i));
            item.addActionListener(new SymAction());
            m_popup.add(item);
        }
        if (m_history.size() > 0)
            m_popup.show(m_arrow, 0, m_arrow.getSize().height);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == m_text) {
                if (m_listener != null)
                    m_listener.actionPerformed(new ActionEvent(VTComboBox.this,
                            ActionEvent.ACTION_PERFORMED, getText()));
            } else if (object == m_arrow)
                arrow_Action(event);
            else if (object instanceof MenuItem) {
                // A MenuItem's action command defaults to its label, which here is the history
                // entry itself.
                setText(event.getActionCommand());
                m_text.requestFocus();
            }
        }
    }
}

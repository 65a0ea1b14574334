/*
 * Keeps environment variables as "NAME=value" strings in m_vars, mirrored index for index in the
 * list varList. Edits go from the name and value fields through edited, which validates them, into
 * setVar, which replaces the entry with the same name or appends a new one. Selecting a row copies
 * it back into the fields. readProperties and writeProperties move the vector to and from the
 * saved state. Add, or Enter in the value field, commits; Replace overwrites the selected row;
 * Delete removes it.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The Run dialog's list of environment variables, each "NAME=value". It is saved as RunEnvCount
 * and RunEnv_0 .. RunEnv_n-1.
 */
public class EnvVarPanel extends Panel {

    private static final String ENVCOUNT = "RunEnvCount";
    private static final String ENVVAR = "RunEnv_";
    /**
     * Each element has a non-empty name before its first '=': readProperties and edited both
     * enforce this, and the substring calls below rely on it.
     */
    private Vector m_vars = new Vector();
    TextField nameField;
    TextField valueField;
    List varList;
    Button addButton;
    Button replaceButton;
    Button deleteButton;

    public EnvVarPanel() {
        setLayout(new GridBagLayout());
        nameField = new TextField(15);
        valueField = new TextField(30);
        varList = new List(5, false);
        addButton = new Button("Add");
        replaceButton = new Button("Replace");
        deleteButton = new Button("Delete");
        place(new Label("Name"), 0, 0, 1, 0, new Insets(5, 0, 0, 5));
        place(nameField, 1, 0, 1, 0, new Insets(5, 0, 0, 10));
        place(new Label("Value"), 2, 0, 1, 0, new Insets(5, 0, 0, 5));
        place(valueField, 3, 0, 1, 1, new Insets(5, 0, 0, 0));
        place(varList, 0, 1, 4, 1, new Insets(5, 0, 0, 0));
        place(new ButtonPanel(addButton, replaceButton, deleteButton), 0, 2, 4, 0,
                new Insets(5, 0, 5, 0));

        SymAction lSymAction = new SymAction();
        addButton.addActionListener(lSymAction);
        replaceButton.addActionListener(lSymAction);
        deleteButton.addActionListener(lSymAction);
        valueField.addActionListener(lSymAction);
        varList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int i = varList.getSelectedIndex();
                if (i < 0)
                    return;
                // Index i is valid in m_vars because every change is made to the vector and the
                // list at the same position.
                String v = (String) m_vars.elementAt(i);
                // Splitting at the first '=' keeps any later '=' in the value: "A=b=c" gives name
                // "A" and value "b=c".
                nameField.setText(v.substring(0, v.indexOf('=')));
                valueField.setText(v.substring(v.indexOf('=') + 1));
            }
        });
    }

    private void place(Component c, int x, int y, int w, double weightx, Insets in) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.weightx = weightx;
        // Only the list fills in both directions and takes vertical weight, so any extra height
        // goes to it.
        gbc.fill = c == varList ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.weighty = c == varList ? 1 : 0;
        gbc.insets = in;
        ((GridBagLayout) getLayout()).setConstraints(c, gbc);
        add(c);
    }

    /**
     * Empties the list and the edit fields.
     */
    public void initializeTable() {
        m_vars.removeAllElements();
        varList.removeAll();
        nameField.setText("");
        valueField.setText("");
    }

    /**
     * Replaces the contents with the saved list.
     */
    public void readProperties() {
        initializeTable();
        SavedState ss = GlobalState.getInstance().m_savedState;
        // Missing entries, and entries with no name before '=', are skipped, and setVar merges
        // repeated names, so the list can end up shorter than count.
        int count = ss.getIntProperty(ENVCOUNT, 0);
        for (int i = 0; i < count; i++) {
            String v = ss.getProperty(ENVVAR + i);
            if (v != null && v.indexOf('=') > 0)
                setVar(v);
        }
    }

    public void writeProperties() {
        SavedState ss = GlobalState.getInstance().m_savedState;
        // The old count is read before it is overwritten so the last loop can delete stale keys;
        // shrinking from 5 to 3 removes RunEnv_3 and RunEnv_4.
        int oldCount = ss.getIntProperty(ENVCOUNT, 0);
        ss.put(ENVCOUNT, Integer.toString(m_vars.size()));
        for (int i = 0; i < m_vars.size(); i++)
            ss.put(ENVVAR + i, (String) m_vars.elementAt(i));
        for (int i = m_vars.size(); i < oldCount; i++)
            ss.remove(ENVVAR + i);
    }

    /**
     * Adds what is typed in the fields to the list. Returns false, after reporting it, when the
     * name is not valid.
     */
    public boolean commitEdits() {
        String v = edited();
        if (v == null)
            return false;
        // Empty fields are not an error: nothing is added and the commit still succeeds.
        if (v.length() > 0)
            setVar(v);
        return true;
    }

    public int getCount() {
        return m_vars.size();
    }

    public String getVarAt(int i) {
        return (String) m_vars.elementAt(i);
    }

    /**
     * The fields as "NAME=value" (then cleared), "" when both are empty, or null after reporting
     * an invalid name.
     */
    private String edited() {
        String name = nameField.getText().trim();
        String value = valueField.getText();
        // Only the name is trimmed, so leading and trailing spaces in the value are kept.
        if (name.length() == 0 && value.length() == 0)
            return "";
        if (!validName(name)) {
            MessageHandler.getInstance().handleMessage(this,
                    new Message(0, "InvalidParameter", name, value), null);
            return null;
        }
        // The fields are cleared only after the name passes, so an invalid name stays on screen to
        // be corrected.
        nameField.setText("");
        valueField.setText("");
        return name + "=" + value;
    }

    private static boolean validName(String name) {
        if (name.length() == 0 || name.indexOf('=') >= 0)
            return false;
        for (int i = 0; i < name.length(); i++)
            if (Character.isWhitespace(name.charAt(i)))
                return false;
        return true;
    }

    /**
     * Sets a variable, replacing one of the same name.
     */
    private void setVar(String v) {
        // The prefix includes the '=', so "PATH=" matches an entry for PATH but not one for
        // PATHEXT.
        String prefix = v.substring(0, v.indexOf('=') + 1);
        for (int i = 0; i < m_vars.size(); i++) {
            if (((String) m_vars.elementAt(i)).startsWith(prefix)) {
                m_vars.setElementAt(v, i);
                varList.replaceItem(v, i);
                return;
            }
        }
        m_vars.addElement(v);
        varList.add(v);
    }

    void replaceButton_Action(ActionEvent event) {
        int i = varList.getSelectedIndex();
        // With no row selected, Replace behaves like Add.
        if (i < 0) {
            commitEdits();
            return;
        }
        String v = edited();
        // A null result (an invalid name, already reported) or empty fields leave the selected row
        // unchanged.
        if (v == null || v.length() == 0)
            return;
        m_vars.setElementAt(v, i);
        varList.replaceItem(v, i);
    }

    void deleteButton_Action(ActionEvent event) {
        int i = varList.getSelectedIndex();
        if (i < 0)
            return;
        // Removing from both structures keeps the vector and list indices aligned.
        m_vars.removeElementAt(i);
        varList.remove(i);
        nameField.setText("");
        valueField.setText("");
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Enter in a TextField fires an action event, so it commits just like Add.
            if (object == addButton || object == valueField)
                commitEdits();
            else if (object == replaceButton)
                replaceButton_Action(event);
            else if (object == deleteButton)
                deleteButton_Action(event);
        }
    }
}

/*
 * Builds the grid once in the constructor from ControlPanel's statistic names and enable states.
 * Each interval and threshold field is seeded from the saved settings, keyed by the name with
 * spaces turned into underscores. show wraps the grid in a capped scroll pane. OK validates every
 * field first and then sends only what differs: a mask built from the ticked types, and numbers
 * whose text changed from the seeded value. Cancel, the close box and a completed OK all hide and
 * dispose the dialog.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Setup > Statistics: one row per statistic of the control panel, with one checkbox per object
 * type that collects it and the statistic's interval and threshold. OK hands the changes to the
 * control panel, which sends and saves them; Cancel keeps everything.
 */
public class StatDialog extends Dialog {
    /**
     * Object type codes in the same order as TYPE_LABELS and as the checkbox columns.
     */
    static final int[] TYPES = { 20, 18, 19, 22, 21, -8 };
    static final String[] TYPE_LABELS = { "Threads", "Mutexes", "Condition Variables", "Read/Write Locks", "Keys", "System" };
    ControlPanel m_cp;
    /**
     * Null when there are no statistics; the arrays below then stay null and OK is disabled.
     */
    String[] m_names;
    /**
     * Indexed by statistic, then by type column.
     */
    Checkbox[][] m_checks;
    TextField[] m_intervals, m_thresholds;
    /**
     * Field text as seeded, kept to detect edits; empty when no setting was saved.
     */
    String[] m_oldIntervals, m_oldThresholds;
    Panel m_grid;
    ScrollPane m_scrollPane;
    Button okButton, cancelButton;

    public StatDialog(Frame parent, boolean modal) {
        super(parent, modal);
        m_cp = ControlPanel.getInstance();
        m_names = m_cp.statGetNames();
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());

        m_grid = new Panel(new GridBagLayout());
        if (m_names == null) {
            place(m_grid, new Label("There are none."), 0, 0);
        } else {
            place(m_grid, new Label("Statistic"), 0, 0);
            for (int t = 0; t < TYPES.length; t++)
                place(m_grid, new Label(TYPE_LABELS[t]), t + 1, 0);
            // The interval and threshold columns follow the type columns.
            place(m_grid, new Label("Interval"), TYPES.length + 1, 0);
            place(m_grid, new Label("Threshold"), TYPES.length + 2, 0);
            int n = m_names.length;
            m_checks = new Checkbox[n][TYPES.length];
            m_intervals = new TextField[n];
            m_thresholds = new TextField[n];
            m_oldIntervals = new String[n];
            m_oldThresholds = new String[n];
            for (int i = 0; i < n; i++) {
                Label name = new Label(m_names[i]);
                name.setFont(Util.getBoldFont());
                place(m_grid, name, 0, i + 1);
                for (int t = 0; t < TYPES.length; t++) {
                    // Ticked when the control panel reports the statistic as enabled for this
                    // type.
                    m_checks[i][t] = new Checkbox("", m_cp.statIsEnabled(i, TYPES[t]));
                    place(m_grid, m_checks[i][t], t + 1, i + 1);
                }
                // A statistic named Lock Hold, for example, reads the keys Lock_Hold_INTRVL and
                // Lock_Hold_THRESHOLD.
                String key = m_names[i].replace(' ', '_');
                m_oldIntervals[i] = saved(key + "_INTRVL");
                m_oldThresholds[i] = saved(key + "_THRESHOLD");
                m_intervals[i] = new TextField(m_oldIntervals[i], 8);
                m_thresholds[i] = new TextField(m_oldThresholds[i], 8);
                place(m_grid, m_intervals[i], TYPES.length + 1, i + 1);
                place(m_grid, m_thresholds[i], TYPES.length + 2, i + 1);
            }
        }
        m_scrollPane = new ScrollPane();
        m_scrollPane.add(m_grid);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(m_scrollPane, c);
        add(m_scrollPane);

        okButton = new Button("OK");
        // Without statistics there is nothing to apply, so only Cancel works.
        okButton.setEnabled(m_names != null);
        cancelButton = new Button("   Cancel    ");
        ButtonPanel buttonPanel = new ButtonPanel(50, okButton, cancelButton);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);
        add(buttonPanel);

        setTitle("Statistics");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
    }

    private static String saved(String key) {
        int v = GlobalState.getInstance().m_savedState.getIntProperty(key, -1);
        // A missing value, one that is not an int and a saved -1 all show as an empty field.
        return v == -1 ? "" : Integer.toString(v);
    }

    private static void place(Panel p, Component comp, int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        // Names are left-aligned in column 0; checkboxes and fields are centred.
        c.anchor = x == 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
        c.insets = new Insets(2, 5, 2, 5);
        ((GridBagLayout)p.getLayout()).setConstraints(comp, c);
        p.add(comp);
    }

    public void show() {
        // addNotify creates the peers, so the preferred sizes measured next are real.
        addNotify();
        Dimension d = m_grid.getPreferredSize();
        // Adds 24 pixels for scroll bars and caps the view at 900 by 400, so a 1200 by 300 grid
        // gets 900 by 324.
        m_scrollPane.setPreferredSize(new Dimension(Math.min(d.width + 24, 900), Math.min(d.height + 24, 400)));
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    /** Checks a field ("" means unchanged); reports a bad value and returns false. */
    private boolean valid(TextField f, boolean isInt) {
        String s = f.getText().trim();
        try {
            // Intervals must fit an int and thresholds a long; empty text is valid.
            if (s.length() > 0 && isInt)
                Integer.parseInt(s);
            else if (s.length() > 0)
                Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            // The report is NotInteger when the text still parses as a number, such as 2.5 or an
            // int that is too large, and NotNumber otherwise, such as abc.
            String key = "NotInteger";
            try {
                Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                key = "NotNumber";
            }
            MessageHandler.getInstance().handleMessage(this, new Message(0, key, s), null);
            // Focus goes to the bad field so it can be corrected.
            f.requestFocus();
            return false;
        }
    }

    void okButton_Action(ActionEvent event) {
        // Every field is checked before anything is sent, so a bad value leaves the control panel
        // untouched and the dialog open.
        for (int i = 0; i < m_names.length; i++)
            if (!valid(m_intervals[i], true) || !valid(m_thresholds[i], false))
                return;
        for (int i = 0; i < m_names.length; i++) {
            int mask = 0;
            for (int t = 0; t < TYPES.length; t++)
                if (m_checks[i][t].getState())
                    mask |= m_cp.statGetMaskFromType(TYPES[t]);
            // Only changed masks are sent.
            if (mask != m_cp.statGetEnabled(i))
                m_cp.statEnable(i, mask);
            String s = m_intervals[i].getText().trim();
            // A cleared field or unchanged seeded text sends nothing; the comparison is by text,
            // so 010 against 10 counts as a change.
            if (s.length() > 0 && !s.equals(m_oldIntervals[i]))
                m_cp.statSetInterval(i, Integer.parseInt(s));
            s = m_thresholds[i].getText().trim();
            if (s.length() > 0 && !s.equals(m_oldThresholds[i]))
                m_cp.statSetThreshold(i, Long.parseLong(s));
        }
        close();
    }

    void close() {
        setVisible(false);
        // Dispose also releases the native window.
        dispose();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == okButton)
                okButton_Action(event);
            else if (object == cancelButton)
                close();
        }
    }

    static class SymWindow extends WindowAdapter {
        StatDialog adaptee;

        SymWindow(StatDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.close();
        }
    }
}

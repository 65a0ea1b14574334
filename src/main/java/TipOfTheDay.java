/*
 * Non-modal dialog that cycles through tips read from a bundled text resource. The tips are read
 * once at construction. Each call to display, and each Next Tip press, shows the tip at the saved
 * index and advances that index, so the position survives restarts. displayWhenVisible hooks the
 * owner's first opening to show the dialog once. Closing by button or by window frame writes the
 * start-up checkbox back to the saved state.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Shows one tip at a time from the tips.txt resource (one tip a line, # comments), once when the
 * main window first appears (unless turned off) and from Help > Tip of the Day. The next tip's
 * index and the start-up choice are kept in the saved state.
 */
public class TipOfTheDay extends Dialog {
    /**
     * Saved-state keys: SHOW_KEY holds whether tips appear at start-up (default true), and
     * INDEX_KEY holds the index of the tip to show next.
     */
    private static final String SHOW_KEY = "ShowTipOfTheDay";
    private static final String INDEX_KEY = "TipOfTheDayIndex";
    private Vector m_tips = new Vector();
    TextArea tipArea;
    Checkbox startupCheck;
    Button nextButton, closeButton;

    public TipOfTheDay(Frame parent) {
        // Non-modal, so display returns at once and the main window stays usable.
        super(parent, false);
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());
        readTips();

        Label heading = new Label("Did you know...");
        heading.setFont(Util.getBoldFont());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 5, 10);
        ((GridBagLayout)getLayout()).setConstraints(heading, c);
        add(heading);

        tipArea = new TextArea("", 6, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        tipArea.setEditable(false);
        tipArea.setBackground(ColorDatabase.getInstance().getTextBackground());
        tipArea.setForeground(ColorDatabase.getInstance().getTextForeground());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(tipArea, c);
        add(tipArea);

        startupCheck = new Checkbox("Show tips at startup");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(startupCheck, c);
        add(startupCheck);

        nextButton = new Button("Next Tip");
        closeButton = new Button("Close");
        ButtonPanel buttonPanel = new ButtonPanel(nextButton, closeButton);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);
        add(buttonPanel);

        setTitle("Tip of the Day");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        nextButton.addActionListener(lSymAction);
        closeButton.addActionListener(lSymAction);
    }

    private void readTips() {
        try {
            InputStream in = TipOfTheDay.class.getResourceAsStream("/tips.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // Blank lines and lines whose first character is # are skipped; a # after leading
            // spaces does not mark a comment, and the tips that are kept are trimmed.
            for (String line = r.readLine(); line != null; line = r.readLine())
                if (line.trim().length() > 0 && !line.startsWith("#"))
                    m_tips.addElement(line.trim());
            r.close();
        } catch (Exception e) {
            Debug.out.println("TipOfTheDay: cannot read tips.txt: " + e);
        }
    }

    /** Shows the tips once the owner first opens, if tips at startup are on. */
    public void displayWhenVisible(Frame owner) {
        owner.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent event) {
                // Removing the listener first makes the check run for the first windowOpened only.
                event.getWindow().removeWindowListener(this);
                if (GlobalState.getInstance().m_savedState.getBooleanProperty(SHOW_KEY, true))
                    display();
            }
        });
    }

    /** Shows the next tip. */
    public void display() {
        // With no tips the dialog never appears, which also keeps nextTip from indexing an empty
        // list or taking a remainder by zero.
        if (m_tips.isEmpty())
            return;
        startupCheck.setState(GlobalState.getInstance().m_savedState.getBooleanProperty(SHOW_KEY, true));
        nextTip();
        // Pack and position only on first showing, so a dialog that is already open keeps its size
        // and place and is just raised.
        if (!isShowing()) {
            pack();
            FrameView.autoPosition(this);
            show();
        }
        toFront();
    }

    void nextTip() {
        int i = GlobalState.getInstance().m_savedState.getIntProperty(INDEX_KEY, 0);
        // A saved index outside the current list restarts at 0.
        if (i < 0 || i >= m_tips.size())
            i = 0;
        tipArea.setText((String) m_tips.elementAt(i));
        // Stores the following index modulo the count: with 3 tips and a saved 2, tip 2 is shown
        // and "0" is saved, wrapping to the first tip.
        GlobalState.getInstance().m_savedState.put(INDEX_KEY, Integer.toString((i + 1) % m_tips.size()));
    }

    void close() {
        // The checkbox is saved only here, so a change takes effect once the dialog is closed by
        // button or by window frame.
        GlobalState.getInstance().m_savedState.put(SHOW_KEY, startupCheck.getState());
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == nextButton)
                nextTip();
            else if (object == closeButton)
                close();
        }
    }

    static class SymWindow extends WindowAdapter {
        TipOfTheDay adaptee;

        SymWindow(TipOfTheDay adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.close();
        }
    }
}

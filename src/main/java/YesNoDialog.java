/*
 * Builds a modal question dialog on a GridBagLayout: an optional icon in column 0, up to three
 * message lines in column 1, an optional "Don't ask again." check box, and a row of Yes, No and
 * optional Help buttons. Each call to show clears the previous answer and the check box, packs the
 * dialog and repositions it, so one instance can be asked repeatedly. Yes records the answer and
 * may save the don't-ask key in GlobalState. No and closing the window only hide the dialog, and
 * Help leaves it open. The caller reads getAnswer after show returns.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Modal Yes/No question of up to three lines. getAnswer() is true only after Yes. With a
 * dontAskKey a check box lets the user skip the question from now on: on Yes the key is saved as
 * true. The dialog only hides, so it can be shown again.
 */
public class YesNoDialog extends Dialog {

    private boolean m_answer;
    private long m_helpId;
    private String m_dontAskKey;
    Checkbox dontAskCheck;
    Button yesButton;
    Button noButton;
    Button helpButton;

    public YesNoDialog(Frame parent, String title, Image icon, String line1, String line2,
            String line3, String yesLabel, String noLabel, long helpId) {
        // With a null dontAskKey there is no check box, and nothing is ever saved.
        this(parent, title, icon, line1, line2, line3, yesLabel, noLabel, helpId, null);
    }

    public YesNoDialog(Frame parent, String title, Image icon, String line1, String line2,
            String line3, String yesLabel, String noLabel, long helpId, String dontAskKey) {
        super(parent, true);
        m_helpId = helpId;
        m_dontAskKey = dontAskKey;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());
        setBackground(ColorDatabase.getInstance().getBackground());
        setForeground(ColorDatabase.getInstance().getForeground());
        GridBagConstraints gbc;

        if (icon != null) {
            JCLabel iconLabel = new JCLabel();
            iconLabel.setLabel(icon);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            // The icon spans the three message rows, so the text stays beside it even when some
            // lines are absent.
            gbc.gridheight = 3;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(10, 10, 0, 0);
            ((GridBagLayout) getLayout()).setConstraints(iconLabel, gbc);
            add(iconLabel);
        }
        String[] lines = { line1, line2, line3 };
        for (int i = 0; i < lines.length; i++) {
            // A null line is skipped but keeps its row, so a dialog with only line3 still puts it
            // in row 2.
            if (lines[i] == null)
                continue;
            Label l = new Label(lines[i]);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = i;
            gbc.anchor = GridBagConstraints.WEST;
            // Only line1 gets the top margin of 10; if line1 is null, the first visible line sits
            // directly against the top edge.
            gbc.insets = new Insets(i == 0 ? 10 : 0, 10, 0, 10);
            ((GridBagLayout) getLayout()).setConstraints(l, gbc);
            add(l);
        }

        // The check box takes row 3, below every message line, and the buttons stay in row 4
        // either way.
        if (dontAskKey != null) {
            dontAskCheck = new Checkbox("Don't ask again.");
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(10, 10, 0, 10);
            ((GridBagLayout) getLayout()).setConstraints(dontAskCheck, gbc);
            add(dontAskCheck);
        }

        // A null label falls back to "Yes" or "No", so callers pass null for the usual wording.
        yesButton = new Button(yesLabel == null ? "Yes" : yesLabel);
        noButton = new Button(noLabel == null ? "No" : noLabel);
        ButtonPanel buttonPanel;
        // Help is added only for a positive helpId; zero or a negative id gives a two-button row.
        if (helpId > 0) {
            helpButton = new Button("Help");
            buttonPanel = new ButtonPanel(yesButton, noButton, helpButton);
        } else
            buttonPanel = new ButtonPanel(yesButton, noButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
        add(buttonPanel);

        setTitle(title);
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        yesButton.addActionListener(lSymAction);
        noButton.addActionListener(lSymAction);
        // helpButton exists only when helpId is positive, so the listener is attached only in that
        // case.
        if (helpButton != null)
            helpButton.addActionListener(lSymAction);
    }

    public boolean getAnswer() {
        return m_answer;
    }

    public void show() {
        // Resetting here stops an earlier Yes from surviving into a later showing that ends with
        // No or a close.
        m_answer = false;
        if (dontAskCheck != null)
            dontAskCheck.setState(false);
        // Packing at every showing, not in the constructor, sizes the dialog for its current
        // contents before it is positioned.
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    void YesNoDialog_WindowClosing(WindowEvent event) {
        setVisible(false);
    }

    void yesButton_Action(ActionEvent event) {
        m_answer = true;
        // Saved only on Yes: skipping the question later means going ahead.
        if (dontAskCheck != null && dontAskCheck.getState())
            GlobalState.getInstance().m_savedState.put(m_dontAskKey, true);
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Help displays the topic but leaves the question open; only Yes and No end it.
            if (object == yesButton)
                yesButton_Action(event);
            else if (object == noButton)
                setVisible(false);
            else if (object == helpButton)
                VTHelp.getInstance().display(m_helpId);
        }
    }

    static class SymWindow extends WindowAdapter {
        YesNoDialog adaptee;

        SymWindow(YesNoDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.YesNoDialog_WindowClosing(event);
        }
    }
}

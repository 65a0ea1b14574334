/*
 * Builds a small confirmation dialog for the results window m_results, with an icon, two lines of
 * text, and Yes and No buttons. Yes closes this dialog first and then calls the results window's
 * stop and dismiss handlers, in that order, each with a null event. No and the close box only
 * dispose this dialog, leaving the instrumentation and its window untouched. show packs and
 * positions the dialog before it appears.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Asks whether to stop the running instrumentation when its results window is closed. Yes stops
 * it and hides the results window; No leaves both as they are.
 */
public class ConfirmInstDismissDialog extends Dialog {
    /**
     * Results window whose stop and dismiss handlers Yes calls; it is the only state this dialog
     * keeps beyond its buttons.
     */
    InstResultsDialog m_results;
    Button yesButton;
    Button noButton;

    public ConfirmInstDismissDialog(Frame parent, boolean modal, InstResultsDialog results) {
        super(parent, modal);
        m_results = results;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());

        // The label starts with blank text and then takes image 8 from Util; it spans both text
        // rows at the left.
        JCLabel iconLabel = new JCLabel(" ");
        iconLabel.setLabel(Util.getImage(8));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 2;
        constraints.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(iconLabel, constraints);
        add(iconLabel);

        // The two text lines sit in column 1, stacked beside the icon.
        Label l1 = new Label("Instrumentation is still running.");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 0, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(l1, constraints);
        add(l1);

        Label l2 = new Label("Stop it and close this window?");
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 0, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(l2, constraints);
        add(l2);

        yesButton = new Button("Yes");
        noButton = new Button("No");
        ButtonPanel buttonPanel = new ButtonPanel(yesButton, noButton);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        // Row 2 spans both columns so the buttons are centred under the icon and the text.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, constraints);
        add(buttonPanel);

        setTitle("Stop Instrumentation?");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        yesButton.addActionListener(lSymAction);
        noButton.addActionListener(lSymAction);
    }

    /**
     * Packed before showing so the dialog fits its labels, then placed by FrameView.autoPosition.
     */
    public void show() {
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    /**
     * Closes first, then stops the instrumentation before dismissing its window; both handlers get
     * a null event, so neither may read it.
     */
    void yesButton_Action(ActionEvent event) {
        close();
        m_results.stopButton_Action(null);
        m_results.dismissButton_Action(null);
    }

    /**
     * Yes, No and the close box all end the dialog here, hiding and disposing it.
     */
    void close() {
        setVisible(false);
        dispose();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == yesButton)
                yesButton_Action(event);
            else if (object == noButton)
                close();
        }
    }

    static class SymWindow extends WindowAdapter {
        ConfirmInstDismissDialog adaptee;

        SymWindow(ConfirmInstDismissDialog adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Closing the dialog counts as No, so the instrumentation keeps running.
         */
        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.close();
        }
    }
}

/*
 * Shows a dialog laid out on a GridBag grid: an icon spanning three rows in column 0, three text
 * lines in column 1, and a Continue button across both columns in row 3. show packs and positions
 * the dialog before displaying it. Continue and the window's close box both go through close,
 * which hides and disposes it.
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
 * The note shown while the program waits in the debugger. The caller acknowledges the event, and
 * so lets the program go on, once this modal dialog has been closed.
 */
public class DebuggerDialog extends Dialog {
    Button continueButton;

    public DebuggerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());

        JCLabel iconLabel = new JCLabel(" ");
        iconLabel.setLabel(Util.getImage(10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Spanning three rows lets the icon sit beside all three text lines.
        constraints.gridheight = 3;
        constraints.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout)getLayout()).setConstraints(iconLabel, constraints);
        add(iconLabel);

        String[] lines = { "The program is stopped in the debugger at this alarm.",
                           "Analysis waits while you debug.",
                           "Press Continue when debugging is finished to let the program go on." };
        for (int i = 0; i < lines.length; i++) {
            Label l = new Label(lines[i]);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = i;
            constraints.anchor = GridBagConstraints.WEST;
            // Only the first line gets top padding, so the three lines stack tightly below the
            // dialog's top edge.
            constraints.insets = new Insets(i == 0 ? 10 : 0, 0, 0, 10);
            ((GridBagLayout)getLayout()).setConstraints(l, constraints);
            add(l);
        }

        continueButton = new Button("Continue");
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        // Spanning both columns lets CENTER place the button in the middle of the whole dialog,
        // not just under the text.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout)getLayout()).setConstraints(continueButton, constraints);
        add(continueButton);

        setTitle("Debugging");
        addWindowListener(new SymWindow(this));
    }

    public void show() {
        // Packing first gives autoPosition the dialog's final size to place.
        pack();
        FrameView.autoPosition(this);
        // For a modal dialog, AWT's show blocks until the dialog is hidden, which is how the
        // caller waits for Continue.
        super.show();
    }

    void close() {
        // Hiding ends a blocking modal show, so the caller resumes, before the native resources
        // are released.
        setVisible(false);
        dispose();
    }

    static class SymWindow extends WindowAdapter {
        DebuggerDialog adaptee;

        SymWindow(DebuggerDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            // Only close events from this dialog close it.
            if (event.getSource() == adaptee)
                adaptee.close();
        }
    }
}

/*
 * Reports a throwable. The stack trace is always written to the debug stream first. It is then
 * either printed to standard error, or shown in a modal dialog with the trace in a read-only text
 * area and Continue and Exit buttons. displayError is synchronized, so errors raised on several
 * threads are shown one after another, and m_answer only ever holds the choice of the dialog that
 * is open.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * Reports an unexpected throwable and asks whether to continue or exit. The window is built
 * only when an error is shown, so creating this object needs no display.
 */
public class InternalErrorDialog {

    public static final int CONTINUE = 1;
    public static final int EXIT = 2;
    private int m_answer;

    public InternalErrorDialog() {
    }

    /**
     * Returns EXIT when the user chose Exit, CONTINUE otherwise. Without a main window the error
     * is only traced.
     */
    public synchronized int displayError(Throwable t) {
        CharArrayWriter caw = new CharArrayWriter();
        t.printStackTrace(new PrintWriter(caw));
        Debug.out.println(caw.toString());
        // With no display, or no main window to own a dialog, the trace also goes to standard
        // error and the run goes on.
        if (GraphicsEnvironment.isHeadless() || ControlPanel.getInstance() == null) {
            System.err.println(caw.toString());
            return CONTINUE;
        }
        // Reset for every dialog. Closing the window by its frame sets no answer, so it yields
        // CONTINUE.
        m_answer = CONTINUE;
        // The dialog is modal, so setVisible(true) below blocks until a button or a window close
        // hides it.
        final Dialog dlg = new Dialog(ControlPanel.getFrame(), "Internal Error", true);
        dlg.setLayout(new GridBagLayout());
        dlg.setFont(Util.getDefaultFont());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 0, 10);
        Label label = new Label("An internal error occurred: " + t);
        label.setFont(Util.getBoldFont());
        ((GridBagLayout) dlg.getLayout()).setConstraints(label, gbc);
        dlg.add(label);

        // The same stack trace text that was sent to the debug stream, shown in 12 rows of 70
        // columns.
        TextArea text = new TextArea(caw.toString(), 12, 70);
        text.setEditable(false);
        text.setBackground(ColorDatabase.getInstance().getTextBackground());
        text.setForeground(ColorDatabase.getInstance().getTextForeground());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10, 10, 0, 10);
        ((GridBagLayout) dlg.getLayout()).setConstraints(text, gbc);
        dlg.add(text);

        final Button continueButton = new Button("Continue");
        Button exitButton = new Button("Exit");
        ButtonPanel buttonPanel = new ButtonPanel(continueButton, exitButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) dlg.getLayout()).setConstraints(buttonPanel, gbc);
        dlg.add(buttonPanel);

        ActionListener action = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Any source other than the Continue button counts as Exit.
                m_answer = event.getSource() == continueButton ? CONTINUE : EXIT;
                dlg.setVisible(false);
            }
        };
        continueButton.addActionListener(action);
        exitButton.addActionListener(action);
        dlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dlg.setVisible(false);
            }
        });
        dlg.pack();
        FrameView.autoPosition(dlg);
        // Returns only after the dialog is hidden. dispose then releases the native window before
        // the answer is handed back.
        dlg.setVisible(true);
        dlg.dispose();
        return m_answer;
    }
}

/*
 * Builds and runs the dialog that either starts a fresh instrumentation with an editable command
 * or, when an instrumented program already exists, runs that program again. displayDialog shows
 * the dialog and then reads m_ok, which okButton_Action sets just before closing. The run-existing
 * path happens in displayDialog after the dialog is gone. The instrumentation path happens inside
 * okButton_Action, so a rejected command keeps the dialog open for another try. The radio pair
 * exists only when earlier instrumentation was found, and it enables the command field only for
 * the instrument choice.
 */
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows the instrumentation command for the program to run and lets the user edit it. OK starts
 * the instrumentation through the engine and has the control panel open the results window once
 * the Run dialog has closed. When an instrumented program already exists, the user may run it
 * instead.
 */
public class AtomInstDialog extends Dialog {
    /**
     * Owner passed to the program run, and the owner of the error message when that run fails.
     */
    RunDialog m_runDialog;
    String m_program, m_workingDir;
    String[] m_argv, m_envp;
    /**
     * Only okButton_Action sets this, once its checks pass; displayDialog clears it before showing
     * and reads it afterwards, so Cancel or the close box leave it false.
     */
    boolean m_ok;
    TextField commandField;
    /**
     * Both stay null when no earlier instrumentation was found; the code tests useExistingCheck
     * for null to tell the two layouts apart.
     */
    Checkbox useExistingCheck, instrumentCheck;
    Button okButton, cancelButton;

    public AtomInstDialog(Frame parent, RunDialog runDialog, boolean modal, boolean previousInstrumentationFound,
                          String command, String program, String workingDir, String[] argv, String[] envp) {
        super(parent, modal);
        m_runDialog = runDialog;
        m_program = program;
        m_workingDir = workingDir;
        m_argv = argv;
        m_envp = envp;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());

        // Grid row counter; each place call that ends a row increments it, so the optional radio
        // rows push the command field and buttons down.
        int row = 0;
        place(new Label("Program:"), 0, row, 1, new Insets(10, 10, 0, 5));
        Label programLabel = new Label(program);
        programLabel.setFont(Util.getBoldFont());
        place(programLabel, 1, row++, 1, new Insets(10, 0, 0, 10));
        place(new Label("Working directory:"), 0, row, 1, new Insets(0, 10, 0, 5));
        Label wdLabel = new Label(workingDir);
        wdLabel.setFont(Util.getBoldFont());
        place(wdLabel, 1, row++, 1, new Insets(0, 0, 0, 10));

        if (previousInstrumentationFound) {
            CheckboxGroup group = new CheckboxGroup();
            useExistingCheck = new Checkbox("Run the program instrumented before", group, true);
            instrumentCheck = new Checkbox("Instrument the program again with this command:", group, false);
            place(useExistingCheck, 0, row++, 2, new Insets(10, 10, 0, 10));
            place(instrumentCheck, 0, row++, 2, new Insets(0, 10, 0, 10));
            // One listener serves both boxes; because they share a group, instrumentCheck's state
            // alone decides whether the command can be edited.
            ItemListener l = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    commandField.setEnabled(instrumentCheck.getState());
                }
            };
            useExistingCheck.addItemListener(l);
            instrumentCheck.addItemListener(l);
        } else {
            place(new Label("The program must be instrumented first. Instrumentation command:"), 0, row++, 2,
                  new Insets(10, 10, 0, 10));
        }
        // A null command shows as an empty field, which OK then rejects.
        commandField = new TextField(command == null ? "" : command, 60);
        // Starts disabled when reuse is offered, because the reuse box is selected by default.
        commandField.setEnabled(!previousInstrumentationFound);
        GridBagConstraints c = place(commandField, 0, row++, 2, new Insets(5, 10, 0, 10));
        // place has already registered its constraints; they are changed here, so they must be set
        // on the layout again for the field to stretch with the dialog.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        ((GridBagLayout)getLayout()).setConstraints(commandField, c);

        okButton = new Button("OK");
        cancelButton = new Button("   Cancel    ");
        ButtonPanel buttonPanel = new ButtonPanel(50, okButton, cancelButton);
        c = place(buttonPanel, 0, row, 2, new Insets(10, 10, 10, 10));
        // Same re-registration, to centre the button row across both columns.
        c.anchor = GridBagConstraints.CENTER;
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);

        setTitle("Instrumentation");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        // Pressing Enter in the command field acts like OK.
        commandField.addActionListener(lSymAction);
    }

    /**
     * Adds comp at grid cell (x, y), spanning width columns and aligned left, and returns its
     * constraints so the caller can change them and register them again.
     */
    private GridBagConstraints place(Component comp, int x, int y, int width, Insets insets) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        c.insets = insets;
        ((GridBagLayout)getLayout()).setConstraints(comp, c);
        add(comp);
        return c;
    }

    /**
     * Packs before showing so the dialog is sized to its rows, then lets FrameView.autoPosition
     * place it.
     */
    public void show() {
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    /**
     * Shows the dialog and returns true when the instrumentation was started or the instrumented
     * program runs; false on Cancel, on close, or when the run could not start.
     */
    public boolean displayDialog() {
        m_ok = false;
        show();
        if (!m_ok)
            return false;
        // Reuse applies only when the radio pair exists and its first box is set; the control
        // panel is told only if ProgramModel started the run without throwing.
        if (useExistingCheck != null && useExistingCheck.getState()) {
            try {
                ProgramModel.getInstance().runProgram(m_runDialog, m_program, m_argv, m_envp);
                ControlPanel.getInstance().runProgram();
            } catch (VTException e) {
                MessageHandler.getInstance().handleMessage(m_runDialog, new Message(0, "CannotRun", m_program), e);
                return false;
            }
        }
        // Also reached for a fresh instrumentation, which okButton_Action has already started.
        return true;
    }

    void okButton_Action(ActionEvent event) {
        // Fresh instrumentation path: always taken when no radio pair exists, otherwise taken when
        // the instrument box is chosen.
        if (useExistingCheck == null || !useExistingCheck.getState()) {
            String cmd = commandField.getText().trim();
            // An empty or all-blank command is reported and the dialog stays open, with m_ok still
            // false.
            if (cmd.length() == 0) {
                MessageHandler.getInstance().handleMessage(this, new Message(0, "AtomInvCommand", cmd), null);
                return;
            }
            // If the engine refuses the command, the error is shown against this dialog and it
            // stays open so the command can be edited.
            try {
                ProgramModel.getEventDB().ProcessInstrument(cmd);
            } catch (VTException e) {
                MessageHandler.getInstance().handleMessage(this, new Message(0, "AtomInvCommand", cmd), e);
                return;
            }
            ControlPanel.getInstance().showAtomResultsLater(m_program, m_argv, m_envp, cmd);
        }
        // Set before close so that displayDialog, which resumes once the dialog hides, sees OK.
        m_ok = true;
        close();
    }

    /**
     * OK, Cancel and the close box all end the dialog through this method, so each path hides and
     * disposes it the same way.
     */
    void close() {
        setVisible(false);
        dispose();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == okButton || object == commandField)
                okButton_Action(event);
            else if (object == cancelButton)
                close();
        }
    }

    static class SymWindow extends WindowAdapter {
        AtomInstDialog adaptee;

        SymWindow(AtomInstDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            // Only a close request for this dialog is acted on; closing this way leaves m_ok
            // false.
            if (event.getSource() == adaptee)
                adaptee.close();
        }
    }
}

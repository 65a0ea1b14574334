/*
 * Builds a modal dialog with a directory field, a multi-select list of the .vt files in that
 * directory, and Delete and Close buttons. show fills the directory from the starting program, or
 * from the saved RunFile property if there is none, translated by the event database and made
 * absolute. It then lists the directory before showing. listFiles rebuilds the list from disk
 * after each directory change and each deletion. Close and the close box only hide the dialog, so
 * the same instance keeps its field text and can be shown again.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * File > Cleanup Files: lists the instrumented copies (<image>.vt) that instrumentation left in
 * the program's directory and deletes the ones selected. The directory starts as the one of the
 * current program and may be changed (Enter lists it again).
 */
public class CleanupDialog extends Dialog {
    TextField dirField;
    List fileList;
    Button deleteButton, closeButton;

    public CleanupDialog(Frame parent) {
        super(parent, true);
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());

        place(new Label("Directory"), 0, 0, 0.0, new Insets(10, 10, 0, 5));
        dirField = new TextField(40);
        place(dirField, 1, 0, 1.0, new Insets(10, 0, 0, 10));
        place(new Label("Instrumented programs"), 0, 1, 0.0, new Insets(10, 10, 0, 5));
        // Ten visible rows with multiple selection, so one Delete can remove several files.
        fileList = new List(10, true);
        fileList.setBackground(ColorDatabase.getInstance().getTableBackground());
        fileList.setForeground(ColorDatabase.getInstance().getTableForeground());
        // Rows 2 and below span both columns through place; the list also takes the spare height
        // and fills its cell, which needs its constraints registered again.
        GridBagConstraints c = place(fileList, 0, 2, 1.0, new Insets(0, 10, 0, 10));
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        ((GridBagLayout)getLayout()).setConstraints(fileList, c);

        deleteButton = new Button("Delete");
        closeButton = new Button("Close");
        ButtonPanel buttonPanel = new ButtonPanel(50, deleteButton, closeButton);
        c = place(buttonPanel, 0, 3, 0.0, new Insets(10, 10, 10, 10));
        // The button row keeps its natural size and stays centred instead of stretching like the
        // other rows.
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, c);

        setTitle("Cleanup Files");
        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        deleteButton.addActionListener(lSymAction);
        closeButton.addActionListener(lSymAction);
        dirField.addActionListener(lSymAction);
    }

    /**
     * Adds comp at (x, y), aligned left and stretched across its cell; rows 2 and below span two
     * columns so the list and buttons run under both the labels and the field.
     */
    private GridBagConstraints place(Component comp, int x, int y, double weightx, Insets insets) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = y >= 2 ? 2 : 1;
        c.weightx = weightx;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = insets;
        ((GridBagLayout)getLayout()).setConstraints(comp, c);
        add(comp);
        return c;
    }

    /** Lists the directory of the current program again. */
    public void show() {
        String program = ProgramModel.getInstance().getStartingProgramFile();
        // If the starting program is null or empty, the saved RunFile is used; if that is empty
        // too, the field keeps its previous text.
        if (program == null || program.length() == 0)
            program = GlobalState.getInstance().m_savedState.getProperty("RunFile");
        if (program != null && program.length() > 0) {
            // getParent is null for a path with no parent, such as a root, which leaves the field
            // empty.
            String dir = new File(ProgramModel.getEventDB().TranslatePath(program)).getAbsoluteFile().getParent();
            dirField.setText(dir == null ? "" : dir);
        }
        listFiles();
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    void listFiles() {
        fileList.removeAll();
        // File.list returns null when the directory is missing or unreadable, and the loop then
        // adds nothing. Only regular files ending in .vt are listed, so a directory named x.vt is
        // skipped.
        String[] names = new File(dirField.getText().trim()).list();
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].endsWith(".vt") && new File(dirField.getText().trim(), names[i]).isFile())
                fileList.add(names[i]);
        // Delete is enabled only when the list has entries.
        deleteButton.setEnabled(fileList.getItemCount() > 0);
    }

    void deleteButton_Action(ActionEvent event) {
        // Each selected name is joined to the directory text as it stands when Delete is pressed.
        String[] selected = fileList.getSelectedItems();
        for (int i = 0; i < selected.length; i++) {
            File f = new File(dirField.getText().trim(), selected[i]);
            // A failed delete is reported for that file and the loop goes on; the list is rebuilt
            // afterwards so it shows what remains.
            if (!f.delete())
                MessageHandler.getInstance().handleMessage(this, new Message(0, "ProtectedFile", f.getPath()), null);
        }
        listFiles();
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // Enter in the directory field lists it again, and Close only hides the dialog.
            Object object = event.getSource();
            if (object == deleteButton)
                deleteButton_Action(event);
            else if (object == dirField)
                listFiles();
            else if (object == closeButton)
                setVisible(false);
        }
    }

    static class SymWindow extends WindowAdapter {
        CleanupDialog adaptee;

        SymWindow(CleanupDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            if (event.getSource() == adaptee)
                adaptee.setVisible(false);
        }
    }
}

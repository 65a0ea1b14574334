/*
 * Builds a grid-bag dialog around an AWT list that holds a working copy of the source directories.
 * show fills it from SourceDirList, the buttons and text field edit only that copy, and
 * okButton_Action copies it back in list order. One SymAction routes every button and the field's
 * Enter key by event source, and SymWindow makes the close box a plain hide, like Cancel. Nothing
 * reaches SourceDirList before OK, so Cancel needs no undo.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

/**
 * Edits the source directory list. Each show reloads the list; OK stores it, saves it and sends
 * it to the engine, Cancel drops the changes.
 */
public class SourceDirGUI extends Dialog {

    /**
     * The shared list: show reads it, and OK overwrites it.
     */
    private SourceDirList m_sourceDirList;
    private Frame m_parent;
    /**
     * Made on the first use of the ... button and reused afterwards.
     */
    private VTUnixDirectoryDialog m_dirDialog;
    List dirList;
    TextField dirField;
    Button dotsButton;
    Button addButton;
    Button removeButton;
    Button upButton;
    Button downButton;
    Button okButton;
    Button cancelButton;

    public SourceDirGUI(SourceDirList list, Frame parent, boolean modal) {
        super(parent, modal);
        m_sourceDirList = list;
        m_parent = parent;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());
        dirList = new List(10, false);
        dirField = new TextField(40);
        dotsButton = new Button("...");
        addButton = new Button("Add");
        removeButton = new Button("Remove");
        upButton = new Button("Move Up");
        downButton = new Button("Move Down");
        okButton = new Button("OK");
        cancelButton = new Button("Cancel");

        // Row 0 spans both columns; only the list gets weight, so it takes the spare space on a
        // resize.
        place(new Label("Source Directories"), 0, 0, 2, 0, GridBagConstraints.NONE, new Insets(10, 10, 0, 10));
        place(dirList, 0, 1, 1, 1, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10));
        // Four equal-height buttons with 5-pixel gaps beside the list.
        Panel side = new Panel(new GridLayout(4, 1, 0, 5));
        side.add(addButton);
        side.add(removeButton);
        side.add(upButton);
        side.add(downButton);
        place(side, 1, 1, 1, 0, GridBagConstraints.NONE, new Insets(0, 0, 0, 10));
        place(dirField, 0, 2, 1, 0, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10));
        place(dotsButton, 1, 2, 1, 0, GridBagConstraints.NONE, new Insets(10, 0, 0, 10));
        place(new ButtonPanel(okButton, cancelButton), 0, 3, 2, 0, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10));
        setTitle("Source Directories");

        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        Button[] buttons = { dotsButton, addButton, removeButton, upButton, downButton, okButton, cancelButton };
        for (int i = 0; i < buttons.length; i++)
            buttons[i].addActionListener(lSymAction);
        // Enter in the field acts like Add.
        dirField.addActionListener(lSymAction);
        dirList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Selecting an entry copies it into the field for editing; edits there never
                // change the entry itself.
                if (dirList.getSelectedItem() != null)
                    dirField.setText(dirList.getSelectedItem());
            }
        });
    }

    /**
     * Uses the same weight for both directions and left-aligns c in its cell.
     */
    private void place(Component c, int x, int y, int w, double weight, int fill, Insets in) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.weightx = weight;
        gbc.weighty = weight;
        gbc.fill = fill;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = in;
        ((GridBagLayout) getLayout()).setConstraints(c, gbc);
        add(c);
    }

    public void show() {
        // Rebuilds from the shared list on every show, dropping edits left by a cancelled session;
        // null entries show as empty lines.
        dirList.removeAll();
        for (Enumeration e = m_sourceDirList.getDirList(); e.hasMoreElements();) {
            Object dir = e.nextElement();
            dirList.add(dir == null ? "" : (String) dir);
        }
        dirField.setText("");
        // Sizes and positions the dialog before showing it, so it appears in its final place.
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    void dotsButton_Action(ActionEvent event) {
        if (m_dirDialog == null)
            m_dirDialog = new VTUnixDirectoryDialog("Source Directory", m_parent, true,
                    VTUnixDirectoryDialog.DIRS_ONLY);
        FrameView.autoPosition(m_dirDialog, this);
        // Opens at the typed path; a null result means cancelled and leaves the field as it is.
        String dir = m_dirDialog.displayDialog(dirField.getText(), "*");
        if (dir != null)
            dirField.setText(dir);
    }

    void addButton_Action(ActionEvent event) {
        String dir = dirField.getText().trim();
        // Blank text is ignored; duplicates are not checked and are added again.
        if (dir.length() == 0)
            return;
        dirList.add(dir);
        dirField.setText("");
    }

    /**
     * Moves the selected entry by delta places.
     */
    void move(int delta) {
        int i = dirList.getSelectedIndex();
        // Does nothing without a selection or past either end, as with Move Up on the first entry.
        if (i < 0 || i + delta < 0 || i + delta >= dirList.getItemCount())
            return;
        String dir = dirList.getItem(i);
        dirList.remove(i);
        // Re-inserts the entry at its new place and keeps it selected, so repeated clicks keep
        // moving the same entry.
        dirList.add(dir, i + delta);
        dirList.select(i + delta);
    }

    /**
     * A list that came from the attached development environment is not written to the saved
     * settings.
     */
    void okButton_Action(ActionEvent event) {
        // Replaces the whole shared list with the dialog's entries in their shown order.
        m_sourceDirList.clear();
        for (int i = 0; i < dirList.getItemCount(); i++)
            m_sourceDirList.addDirectory(dirList.getItem(i));
        if (DETAdapter.getInstance().getDETMode() != DETAdapter.DETMODE_ATTACHED)
            m_sourceDirList.writeProperties();
        // The list is sent in either mode, once it is complete.
        m_sourceDirList.sendList();
        setVisible(false);
    }

    void SourceDirGUI_WindowClosing(WindowEvent event) {
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == dotsButton)
                dotsButton_Action(event);
            else if (object == addButton || object == dirField)
                addButton_Action(event);
            else if (object == removeButton) {
                // Remove without a selection does nothing.
                if (dirList.getSelectedIndex() >= 0)
                    dirList.remove(dirList.getSelectedIndex());
            } else if (object == upButton)
                move(-1);
            else if (object == downButton)
                move(1);
            else if (object == okButton)
                okButton_Action(event);
            else if (object == cancelButton)
                setVisible(false);
        }
    }

    static class SymWindow extends WindowAdapter {
        SourceDirGUI adaptee;

        SymWindow(SourceDirGUI adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            // Only closing this dialog hides it.
            if (event.getSource() == adaptee)
                adaptee.SourceDirGUI_WindowClosing(event);
        }
    }
}

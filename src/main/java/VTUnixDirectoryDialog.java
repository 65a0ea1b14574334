/*
 * Lets the user browse directories in the engine's file space and pick a file or a directory,
 * using a filter field, a directory list, an optional file list and a selection field.
 * displayDialog turns the start path into m_directory and m_pattern, calls fill to populate the
 * lists, then shows the dialog; when it is modal, setVisible blocks until an OK or cancel handler
 * hides it, and m_result carries the answer back. SymAction and SymItem send button presses,
 * Enter, double-clicks and list selections to filter_Action, okButton_Action or fill, which
 * rewrite m_directory and m_pattern before relisting. Each path goes through EventDB.TranslatePath
 * before the local file system is read.
 */
import com.dec.vt.lib.EventDB;

import java.awt.Button;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

/**
 * Modal chooser of a file (FILES_AND_DIRS) or a directory (DIRS_ONLY) in the engine's file space:
 * a filter "directory/pattern", the directories, the matching files and the selection.
 * displayDialog returns the selected path, or null when cancelled.
 */
public class VTUnixDirectoryDialog extends Dialog {

    public static final int DIRS_ONLY = 1;
    public static final int FILES_AND_DIRS = 2;

    private int m_mode;
    private String m_title;
    private boolean m_onlyExecutables;
    /**
     * The directory and pattern currently listed. fill reads them, and each navigation handler
     * rewrites them before calling it.
     */
    private String m_directory = "";
    private String m_pattern = "*";
    /**
     * Kept between showings, unlike m_result, which displayDialog clears on each showing;
     * getDirectory returns it.
     */
    private String m_lastDirectory = "";
    private String m_result;
    TextField filterField;
    List dirList;
    List fileList;
    TextField selectionField;
    Button okButton;
    Button filterButton;
    Button cancelButton;

    public VTUnixDirectoryDialog(String title, Frame parent, boolean modal, int mode) {
        super(parent, modal);
        m_title = title;
        m_mode = mode;
        setLayout(new GridBagLayout());
        setVisible(false);
        setFont(Util.getDefaultFont());
        filterField = new TextField(40);
        dirList = new List(12, false);
        fileList = new List(12, false);
        selectionField = new TextField(40);
        place(new Label("Filter"), 0, 0, 2, 0, new Insets(10, 10, 0, 10));
        place(filterField, 0, 1, 2, 0, new Insets(0, 10, 0, 10));
        place(new Label("Directories"), 0, 2, 1, 0, new Insets(10, 10, 0, 5));
        // In DIRS_ONLY there is no file column, so the directory list spans both grid columns.
        place(dirList, 0, 3, mode == DIRS_ONLY ? 2 : 1, 1, new Insets(0, 10, 0, 5));
        if (mode != DIRS_ONLY) {
            place(new Label("Files"), 1, 2, 1, 0, new Insets(10, 5, 0, 10));
            place(fileList, 1, 3, 1, 1, new Insets(0, 5, 0, 10));
        }
        place(new Label(mode == DIRS_ONLY ? "Directory" : "Selection"), 0, 4, 2, 0,
                new Insets(10, 10, 0, 10));
        place(selectionField, 0, 5, 2, 0, new Insets(0, 10, 0, 10));
        okButton = new Button("OK");
        filterButton = new Button("Filter");
        cancelButton = new Button("Cancel");
        ButtonPanel buttonPanel = new ButtonPanel(okButton, filterButton, cancelButton);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 10, 10, 10);
        ((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
        add(buttonPanel);
        setTitle(title);

        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        filterButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        filterField.addActionListener(lSymAction);
        selectionField.addActionListener(lSymAction);
        dirList.addActionListener(lSymAction);
        fileList.addActionListener(lSymAction);
        SymItem lSymItem = new SymItem();
        dirList.addItemListener(lSymItem);
        fileList.addItemListener(lSymItem);
        pack();
        FrameView.autoPosition(this);
    }

    /**
     * Every component gets weightx 1 so the columns share the width. A nonzero weighty marks a
     * list: lists fill in both directions and take the extra height, while labels and fields only
     * stretch horizontally.
     */
    private void place(java.awt.Component c, int x, int y, int w, double weighty, Insets in) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.weightx = 1;
        gbc.weighty = weighty;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = weighty > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = in;
        ((GridBagLayout) getLayout()).setConstraints(c, gbc);
        add(c);
    }

    public void setOnlyExecutables(boolean b) {
        m_onlyExecutables = b;
    }

    /**
     * The directory of the last accepted selection (the selection itself for DIRS_ONLY).
     */
    public String getDirectory() {
        return m_lastDirectory;
    }

    public String displayDialog(String initialPath, String pattern) {
        return displayDialog(m_title, initialPath, pattern);
    }

    /**
     * Starts in the directory of initialPath (the working directory when empty). A last
     * component that holds a wildcard becomes the pattern; any other is preselected.
     */
    public String displayDialog(String title, String initialPath, String pattern) {
        setTitle(title);
        EventDB db = ProgramModel.getInstance().getEventDB();
        // Null and blank paths are treated alike and both start in the engine's working directory.
        // The relative check runs on the translated path, but the untranslated text is the one
        // joined to the working directory.
        String path = initialPath == null ? "" : initialPath.trim();
        if (path.length() == 0)
            path = db.getWorkingDirectory();
        else if (!new File(db.TranslatePath(path)).isAbsolute())
            path = new Filter(db.getWorkingDirectory(), path).toString();
        Filter f = Filter.parseString(path, pattern);
        m_directory = f.m_directory;
        // The pattern argument is only a default: a last component such as "*.c" replaces it,
        // while a plain name such as "main.c" leaves it in place and is preselected below.
        m_pattern = pattern;
        if (isWild(f.m_filter))
            m_pattern = f.m_filter;
        // fill clears selectionField, so the preselected name must be set after the call, not
        // before it.
        fill();
        if (m_mode == FILES_AND_DIRS && !isWild(f.m_filter))
            selectionField.setText(new Filter(m_directory, f.m_filter).toString());
        // Cleared before showing so that Cancel or closing the window returns null; the value is
        // read only after setVisible returns.
        m_result = null;
        setVisible(true);
        return m_result;
    }

    private static boolean isWild(String s) {
        // "*.c" and "a?.h" count as wild; "main.c" does not.
        return s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
    }

    /**
     * Lists m_directory: ".." and the subdirectories, and the files matching m_pattern.
     */
    private void fill() {
        EventDB db = ProgramModel.getInstance().getEventDB();
        File dir = new File(db.TranslatePath(m_directory));
        filterField.setText(new Filter(m_directory, m_pattern).toString());
        // In DIRS_ONLY the listed directory itself is the default answer, so pressing OK without
        // picking anything returns it.
        selectionField.setText(m_mode == DIRS_ONLY ? m_directory : "");
        dirList.removeAll();
        fileList.removeAll();
        // ".." is left out only when the listed directory equals Filter.FILESEP.
        if (!m_directory.equals(Filter.FILESEP))
            dirList.add("..");
        String[] names = dir.list();
        // File.list returns null when the path cannot be read or is not a directory; the lists
        // then hold at most "..".
        if (names == null)
            return;
        Arrays.sort(names);
        // The pattern is quoted as literal text, and each wildcard closes the quote, inserts ".*"
        // or "." and reopens it. "*.c" becomes "\Q\E.*\Q.c\E", which matches "main.c" but not
        // "main.h", because matches() must cover the whole name.
        String regex = "\\Q" + m_pattern.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E";
        for (int i = 0; i < names.length; i++) {
            // Directories are listed whatever the pattern. Files are listed only outside
            // DIRS_ONLY, only when their names match, and, when executables are requested, only if
            // they can be executed.
            File f = new File(dir, names[i]);
            if (f.isDirectory())
                dirList.add(names[i]);
            else if (m_mode != DIRS_ONLY && names[i].matches(regex)
                    && (!m_onlyExecutables || f.canExecute()))
                fileList.add(names[i]);
        }
    }

    private String join(String name) {
        return new Filter(m_directory, name).toString();
    }

    void filter_Action(ActionEvent event) {
        // The current pattern is passed as the default, in case the filter text does not supply
        // one.
        Filter f = Filter.parseString(filterField.getText().trim(), m_pattern);
        m_directory = f.m_directory;
        m_pattern = f.m_filter;
        fill();
    }

    /**
     * Accepts the selection; a directory chosen in FILES_AND_DIRS is opened instead.
     */
    void okButton_Action(ActionEvent event) {
        String s = selectionField.getText().trim();
        // An empty selection is ignored and the dialog stays open.
        if (s.length() == 0)
            return;
        EventDB db = ProgramModel.getInstance().getEventDB();
        // In FILES_AND_DIRS, a selection that names an existing directory is opened and relisted
        // instead of being returned, so the user keeps browsing.
        if (m_mode == FILES_AND_DIRS && Util.directoryExists(db, s)) {
            m_directory = Filter.normalizeDirectory(s);
            fill();
            return;
        }
        m_result = s;
        // In DIRS_ONLY the accepted path is itself the directory; otherwise the directory part is
        // parsed out of the chosen file path.
        m_lastDirectory = m_mode == DIRS_ONLY ? s : Filter.parseString(s, m_pattern).m_directory;
        setVisible(false);
    }

    void VTUnixDirectoryDialog_WindowClosing(WindowEvent event) {
        // Cancel reaches this method too, with a null event, so both ways out return null.
        m_result = null;
        setVisible(false);
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Enter in the selection field acts as OK, and Enter in the filter field acts as
            // Filter. A List action event is a double-click: on a directory it descends into it,
            // and on a file it fills the selection and accepts it immediately.
            if (object == okButton || object == selectionField)
                okButton_Action(event);
            else if (object == filterButton || object == filterField)
                filter_Action(event);
            else if (object == cancelButton)
                VTUnixDirectoryDialog_WindowClosing(null);
            else if (object == dirList) {
                m_directory = join(event.getActionCommand());
                fill();
            } else if (object == fileList) {
                selectionField.setText(join(event.getActionCommand()));
                okButton_Action(event);
            }
        }
    }

    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            // Deselection events are ignored. In FILES_AND_DIRS a single click on a directory
            // changes nothing; only a double-click opens it. In DIRS_ONLY the clicked directory,
            // ".." included, becomes the selection.
            if (event.getStateChange() != ItemEvent.SELECTED)
                return;
            if (event.getSource() == fileList)
                selectionField.setText(join(fileList.getSelectedItem()));
            else if (m_mode == DIRS_ONLY)
                selectionField.setText(join(dirList.getSelectedItem()));
        }
    }

    static class SymWindow extends WindowAdapter {
        VTUnixDirectoryDialog adaptee;

        SymWindow(VTUnixDirectoryDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void windowClosing(WindowEvent event) {
            // Only closes that come from this dialog itself are handled.
            if (event.getSource() == adaptee)
                adaptee.VTUnixDirectoryDialog_WindowClosing(event);
        }
    }
}

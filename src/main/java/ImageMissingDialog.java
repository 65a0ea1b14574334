/*
 * Asks the user whether to locate an image file that could not be found, so that program addresses
 * can be symbolized. The constructor builds a six-row GridBag form with the icon in column 0 and
 * the text in column 1. setImageName, or the three-argument constructor, fills in the name before
 * show() packs and positions the window. Button clicks go through SymAction, which first applies
 * the "don't ask again" checkbox and then either lets the user pick a file whose symbol table is
 * loaded into the program's EventDB, or just closes. Closing the window disposes it without
 * reading the checkbox.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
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

public class ImageMissingDialog extends Dialog {

    /**
     * The name shown to the user, kept so yesButton_Action can offer it as the starting entry in
     * the file dialog.
     */
    private String m_imageName;
    JCLabel iconLabel;
    Label missingLabel;
    Label imageName;
    Label symbolizedLabel;
    Label qustionLabel;
    ButtonPanel buttonPanel;
    Button yesButton;
    Button noButton;
    Checkbox dontAskCheck;

    /**
     * Builds the layout only; the image name label keeps its placeholder text until setImageName
     * is called.
     */
    public ImageMissingDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setLayout(new GridBagLayout());
        setVisible(false);
        iconLabel = new JCLabel(" ");

        // iconLabel
        GridBagConstraints constraints;
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        ((GridBagLayout)getLayout()).setConstraints(iconLabel, constraints);
        add(iconLabel);

        missingLabel = new Label("Image file not found: ");

        // missingLabel
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        ((GridBagLayout)getLayout()).setConstraints(missingLabel, constraints);
        add(missingLabel);

        // Placeholder text. The image name, given to the constructor or to setImageName before
        // show(), goes to the label and to the file dialog.
        imageName = new Label("text");

        // imageName
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        ((GridBagLayout)getLayout()).setConstraints(imageName, constraints);
        add(imageName);

        symbolizedLabel = new Label("Program addresses cannot be symbolized without an image.");

        // symbolizedLabel
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        ((GridBagLayout)getLayout()).setConstraints(symbolizedLabel, constraints);
        add(symbolizedLabel);

        qustionLabel = new Label("Do you want to specify a different one?");

        // qustionLabel
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        // The bottom inset of 10 separates the four text rows from the button row below.
        constraints.insets = new Insets(0, 0, 10, 0);
        ((GridBagLayout)getLayout()).setConstraints(qustionLabel, constraints);
        add(qustionLabel);

        yesButton = new Button("Yes");
        noButton = new Button("No");
        buttonPanel = new ButtonPanel(yesButton, noButton);

        // buttonPanel
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        // Spans both columns so the Yes/No buttons are centred under the icon and the text
        // together.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(0, 0, 10, 0);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, constraints);
        add(buttonPanel);

        dontAskCheck = new Checkbox("Don't ask again during this run.");

        // dontAskCheck
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        // Spans both columns like the buttons, but is anchored WEST with a left inset of 10 so it
        // sits near the dialog's left edge.
        constraints.insets = new Insets(0, 10, 10, 0);
        ((GridBagLayout)getLayout()).setConstraints(dontAskCheck, constraints);
        add(dontAskCheck);

        setTitle("Missing Image");

        SymWindow aSymWindow = new SymWindow(this);
        addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        yesButton.addActionListener(lSymAction);
        noButton.addActionListener(lSymAction);

        // Only the image name is bold, so it stands out from the fixed explanatory lines.
        imageName.setFont(Util.getBoldFont());
        iconLabel.setLabel(Util.getImage(29));
    }

    /**
     * Stores the name and shows it in the label; call this before show() so pack() sizes the
     * window to the real name rather than the placeholder.
     */
    public void setImageName(String imageName) {
        m_imageName = imageName;
        this.imageName.setText(m_imageName);
    }

    public ImageMissingDialog(Frame parent, String imageName, boolean modal) {
        this(parent, modal);
        setTitle("Missing Image");
        setImageName(imageName);
    }

    /**
     * Packs before positioning so autoPosition works with the final size of the dialog, whose
     * width depends on the image name.
     */
    public void show() {
        pack();
        FrameView.autoPosition(this);
        super.show();
    }

    void ImageMissingDialog_WindowClosing(WindowEvent event) {
        dispose();
    }

    /**
     * Reuses the ControlPanel's program file dialog, placed relative to this one. A null or blank
     * choice returns with this dialog still open. Otherwise the path's symbol table is added to
     * the EventDB and, only if that succeeds, the path becomes the program file and the dialog
     * closes; on VTException the error is reported and the dialog stays open for another try.
     */
    void yesButton_Action(ActionEvent event) {
        VTUnixDirectoryDialog aDirDialog = 
                ControlPanel.getInstance().getProgramFileDialog();
        FrameView.autoPosition(aDirDialog, this);
        String absPath = aDirDialog.displayDialog(m_imageName, "*");
        if(absPath == null || absPath.trim().length() == 0) 
            return;
        ProgramModel pm = ProgramModel.getInstance();
        EventDB eventDB = pm.getEventDB();
        try {
            eventDB.AddObjectSymbolTable(absPath);
            ProgramModel.getInstance().setProgramFile(absPath);
            setVisible(false);
            dispose();
        } catch (VTException vtE) {
            MessageHandler.getInstance().handleMessage(
                this, new Message(0,
                "Unable to read symbolic information.", false), vtE);
        }
    }

    /**
     * Declines without touching the EventDB; the checkbox has already been applied by SymAction.
     */
    void noButton_Action(ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Reads the checkbox before dispatching, so ticking it takes effect whether the user answers
     * Yes or No.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (dontAskCheck.getState()) {
                ControlPanel.getInstance().resetAskAboutImages();
            }
            if (object == yesButton)
                yesButton_Action(event);
            else if (object == noButton)
                noButton_Action(event);
        }
    }

    /**
     * Routes window-closing events from this dialog to ImageMissingDialog_WindowClosing; events
     * from any other source are ignored.
     */
    static class SymWindow extends WindowAdapter {
        ImageMissingDialog adaptee;

        SymWindow(ImageMissingDialog adaptee) {
            this.adaptee = adaptee;
        }
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == adaptee)
                adaptee.ImageMissingDialog_WindowClosing(event);
        }
    }
}

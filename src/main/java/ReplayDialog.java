/*
 * Shows a dialog for choosing a trace file and playing it back, with an option to turn on
 * performance analysis. The constructor lays out a top panel holding the file combo box, a browse
 * button and the checkbox, then the inherited expertPanel and a row of Play, Cancel and Help
 * buttons. It fills the combo box from the open log file, or from the saved "ReplayFile" property.
 * SymAction routes button and combo actions, and m_actionStarted blocks further commands once one
 * has begun. Play goes through openLogFile, records the profiling choice and file name, and
 * finishes by calling m_cp.replay(). show() takes a snapshot of the fields, and Cancel or closing
 * the window restores it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.LogFileException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ReplayDialog extends AbstractRunDialog {

    /**
     * Built the first time a LogFileException needs the user's decision, then reused on later
     * attempts.
     */
    private YesNoDialog m_yesNo;

    // Indicates that the user has picked a button.
    boolean m_actionStarted = false;

	// initial values of stuff
	String progInit;
	String argsInit;
	String wdInit;
    /**
     * Combo box text captured by rememberInitialState when the dialog is shown, and put back by
     * resetInitialState on Cancel.
     */
    String logFileInit;
	boolean synchInit;
	boolean logInit;


    VTBorderPanel topPanel;


    Label logLabel;

    /**
     * Holds the trace file path; it is bound to the "ReplayFile" property, and its history is
     * saved only after a successful Play.
     */
    VTComboBox logComboBox;

    Button logDotsButton;


    ButtonPanel buttonPanel;

    Button replayButton;
    Button cancelButton;
    Button helpButton;

    Checkbox profileCheckbox;

    /**
     * Closing the window counts as Cancel; the null event is fine because CancelButton_Action
     * never reads it.
     */
    void ReplayDialog_WindowClosing(WindowEvent event) {
	CancelButton_Action(null);
    }

    public ReplayDialog (Frame p) {

        super(p);

        GridBagLayout g = new GridBagLayout();
        setLayout(g);

    /***** topPanel ****/

        topPanel = new VTBorderPanel();
        // The top panel shares the dialog's GridBagLayout instance g; GridBagLayout stores
        // constraints per component, so one instance can serve both containers.
        topPanel.setLayout(g);

        GridBagConstraints topPanelGBC = new GridBagConstraints();
        topPanelGBC.gridx = 0;
        topPanelGBC.gridy = 0;
        topPanelGBC.weightx = 1;
        topPanelGBC.gridwidth = 3;
        topPanelGBC.anchor = GridBagConstraints.WEST;
        topPanelGBC.fill = GridBagConstraints.BOTH;
        topPanelGBC.insets = new Insets(10,10,0,10);
        ((GridBagLayout)getLayout()).setConstraints(topPanel, topPanelGBC);
        add(topPanel);

    /***** logLabel *****/

        logLabel = new Label("Trace File");

        GridBagConstraints logLabelGBC = new GridBagConstraints();
        logLabelGBC.gridx = 0;
        logLabelGBC.gridy = 0;
        logLabelGBC.anchor = GridBagConstraints.WEST;
        logLabelGBC.fill = GridBagConstraints.NONE;
        logLabelGBC.insets = new Insets(10,10,0,0);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(logLabel, logLabelGBC);
        topPanel.add(logLabel);

    /***** logComboBox *****/

        logComboBox = new VTComboBox("",40);
        // These explicit bounds only last until the GridBagLayout lays out the panel, which resets
        // them from the constraints below.
        logComboBox.setBounds(68 + getInsets().left, 106 + getInsets().top, 225, 23);

        GridBagConstraints logComboBoxGBC = new GridBagConstraints();
        logComboBoxGBC.gridx = 1;
        logComboBoxGBC.gridy = 0;
        logComboBoxGBC.weightx = 1;
        logComboBoxGBC.fill = GridBagConstraints.HORIZONTAL;
        logComboBoxGBC.insets = new Insets(10,0,0,0);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(logComboBox, logComboBoxGBC);
        topPanel.add(logComboBox);

    /***** logDotsButton *****/

        logDotsButton = new Button();
        logDotsButton.setLabel("...");
        logDotsButton.setBounds(303 + getInsets().left, 106 + getInsets().top, 23, 23);

        GridBagConstraints logDotsButtonGBC = new GridBagConstraints();
        logDotsButtonGBC.gridx = 2;
        logDotsButtonGBC.gridy = 0;
        logDotsButtonGBC.fill = GridBagConstraints.NONE;
        logDotsButtonGBC.insets = new Insets(10,10,0,10);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(logDotsButton, logDotsButtonGBC);
        topPanel.add(logDotsButton);

    /***** profileCheckbox *****/

        profileCheckbox = new Checkbox("Performance analysis");

        GridBagConstraints profileCheckboxGBC = new GridBagConstraints();
        profileCheckboxGBC.gridx = 0;
        profileCheckboxGBC.gridy = 1;
        profileCheckboxGBC.gridwidth = 3;
        profileCheckboxGBC.anchor = GridBagConstraints.WEST;
        profileCheckboxGBC.fill = GridBagConstraints.NONE;
        profileCheckboxGBC.insets = new Insets(10,10,0,0);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(profileCheckbox, profileCheckboxGBC);
        topPanel.add(profileCheckbox);

        profileCheckbox.setState(false);

    /***** expertPanel *****/

        GridBagConstraints expertPanelGBC = new GridBagConstraints();
        // The inherited expertPanel takes row 2, spanning all three columns between the top panel
        // and the button row.
        expertPanelGBC.gridx = 0;
        expertPanelGBC.gridy = 2;
        expertPanelGBC.gridwidth = 3;
        expertPanelGBC.anchor = GridBagConstraints.WEST;
        expertPanelGBC.fill = GridBagConstraints.BOTH;
        expertPanelGBC.insets = new Insets(10,0,0,0);
        ((GridBagLayout)getLayout()).setConstraints(expertPanel, expertPanelGBC);
        add(expertPanel);

    /***** buttonPanel *****/

        replayButton = new Button("Play");
        cancelButton = new Button("Cancel");
        helpButton = new Button("Help");

        buttonPanel = new ButtonPanel(50, replayButton, cancelButton, helpButton);

        GridBagConstraints buttonPanelGBC = new GridBagConstraints();
        buttonPanelGBC.gridx = 0;
        buttonPanelGBC.gridy = 3;
        buttonPanelGBC.gridwidth = 3;
        buttonPanelGBC.insets = new Insets(10,10,5,10);
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel, buttonPanelGBC);
        add(buttonPanel);


        // A non-null remote host is appended to the title, so the user can see where the playback
        // will run.
        String remote = (ProgramModel.getInstance()).getRemoteHost();
        if (remote != null)
            setTitle("Play Trace File  -- Remote Host: " + remote);
        else
            setTitle("Play Trace File");

        addWindowListener(new SymWindow(this));
        SymAction lSymAction = new SymAction();
        logComboBox.addActionListener(lSymAction);
	cancelButton.addActionListener(lSymAction);
	logDotsButton.addActionListener(lSymAction);
        replayButton.addActionListener(lSymAction);
	helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                VTHelp.getInstance().display(502L);
            }
        });


	// Init the trace file combo box from the open log file, if possible.
	LogFile logFile = LogFile.m_instance;
	// Binds the combo box to the "ReplayFile" property held by GlobalState, which saveState later
	// writes back.
	logComboBox.setPropertyMgr("ReplayFile",
							   GlobalState.getInstance());
        String filename = logFile.getFilename();
        // A log file that is already open wins: if its state is not EMPTY and its name is
        // non-empty, that name is shown; otherwise the last saved "ReplayFile" value is used.
        if (logFile.getState() != LogFile.EMPTY && filename != null &&
            filename.length() > 0)
        {
            logComboBox.setText(logFile.getFilename());
        }
        else {
            logComboBox.setText(
				GlobalState.getInstance().m_savedState.getProperty("ReplayFile"));
        }
        // pack() then resizes the window to the layout's preferred size, replacing the 400 by 100
        // size set here.
        setSize(400, 100);
        pack();
    }

    /**
     * Shows the wait cursor on the parent while the peer is created, then restores the default
     * cursor.
     */
    public void addNotify() {
        // set wait cursor, time consuming call
        getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	super.addNotify();
        getParent().setCursor(Cursor.getDefaultCursor());
    }


    /**
     * The flag is cleared before the snapshot, so each showing accepts commands again, and Cancel
     * returns to the values the dialog opened with.
     */
    public void show() {
		FrameView.autoPosition(this);

		m_actionStarted = false;
                logComboBox.setSelected();
		rememberInitialState();
		super.show();
    }

    /**
     * Setting m_actionStarted first makes SymAction ignore further clicks while the dialog is
     * closing.
     */
    void CancelButton_Action(ActionEvent event) {
	m_actionStarted = true;
	Useage.getInstance().clearInUse(1);
	resetInitialState();
	setVisible(false);
    }

    protected void rememberInitialState() {
        super.rememberInitialState();
        logFileInit = logComboBox.getText();
    }

    protected void resetInitialState() {
        // The superclass receives the current combo text before the combo box is put back to its
        // snapshot value.
        super.resetInitialState(logComboBox.getText());
        logComboBox.setText(logFileInit);
    }

    void logDotsButton_Action(ActionEvent event) {
        String fileName = logComboBox.getText().trim();

        // A null result from the file dialog leaves the combo text unchanged.
        fileName = m_cp.getLogFileDialog().displayDialog("Trace File", fileName, "*.trc");
        if (fileName != null)
        {
            logComboBox.setText(fileName);
        }
    }

    /**
     * Turns on the unguarded data rule only while the rule dialog runs, then restores the cached
     * data protection settings.
     */
    void ruleButton_Action(ActionEvent event) {
        RuleSetupDialog.getInstance().cacheDataProtectionState();
        RuleSetupDialog.getInstance().enableUnguardedDataRule(true);

	super.ruleButton_Action(event);

        RuleSetupDialog.getInstance().recallDataProtectionState();
    }

    void replayButton_Action(ActionEvent event, boolean ignoreLogErrors) {

	m_actionStarted = true;

        // Passing false for skipVersionCheck opens the file through m_pm; a null result means an
        // error was already reported, so the flag is cleared to let the user try again.
        String traceFile = openLogFile(false, ignoreLogErrors);

        if (traceFile == null)
        {
            m_actionStarted = false;
            return;
        }

        Useage.getInstance().clearInUse(1);
	setVisible(false);

        // Pinned views are shut down only when the trace differs from the last file played.
        if  (!GlobalState.getInstance().m_savedState.getProperty("ReplayFile").equals(
                  traceFile))
            {
            ViewHandler.getInstance().shutdownPinned();
        }

        // The "ProfileEnabled" property always ends up holding whether profiling is actually on.
        if (profileCheckbox.getState())
        {
            GlobalState.getInstance().m_savedState.put("ProfileEnabled", true);
            try {
                ProgramModel.getInstance().getEventDB().ProfileEnable("All",
                                                        65535);
            }
            catch (BadValueException ex) {
                // If enabling profiling fails, the error is reported, the property is stored as
                // false, and playback still goes ahead.
                MessageHandler.getInstance().handleMessage(this, new Message(0), ex);
                GlobalState.getInstance().m_savedState.put("ProfileEnabled", false);
            }

        }
        else
        {
            GlobalState.getInstance().m_savedState.put("ProfileEnabled", false);
        }


        // Unlike ruleButton_Action, this enables the unguarded data rule for playback and does not
        // recall the cached state here.
        RuleSetupDialog.getInstance().cacheDataProtectionState();
        RuleSetupDialog.getInstance().enableUnguardedDataRule(true);

        // Stores the translated path returned by openLogFile, not the raw text typed in the combo
        // box.
        GlobalState.getInstance().m_savedState.put("ReplayFile",
            (traceFile != null) ? traceFile : "");

        logComboBox.saveState();


        m_cp.replay();
    }


     // for replay and setProgram both
     private String openLogFile(boolean skipVersionCheck, boolean ignoreLogErrors)
     {

        String fileName = logComboBox.getText().trim();
        if (fileName.length() == 0) {
            MessageHandler.getInstance().handleMessage(
                    this,
                    new Message(0, "NeedLog"),
                    null);
            return null;
        }

        EventDB db = ProgramModel.getEventDB();
        // convert the file name to the event database's form
        String outName = db.TranslatePath(fileName);

        // With skipVersionCheck the file is only set as the image on the event database; otherwise
        // it is opened through m_pm.openLogfile.
        try {
            if (skipVersionCheck)
            {
                db.FileSetImage(outName);
            }
            else
            {
                m_pm.openLogfile(outName);
            }
        }
		catch (FileNotFoundException ex) {
			 MessageHandler.getInstance().handleMessage(
				this,
				new Message(0, "NoPlay"),
				ex);
                        return null;
        } catch (com.dec.vt.lib.SecurityException ex) {
                        MessageHandler.getInstance().handleMessage(
				this,
				new Message(0, "NoPlay"),
				ex);
                        return null;
                   } catch (LogFileException ex) {
                        // When the caller skips checks or ignores log errors, the exception is
                        // swallowed and outName is still returned.
                        if (skipVersionCheck || ignoreLogErrors)
                            ;
                        else {
                                // If the user answers yes, ready() and go() are called and control
                                // falls through to return outName; a no returns null so playback
                                // stops.
                                if (m_yesNo == null)
                                    m_yesNo =
                                         new YesNoDialog(ControlPanel.getFrame(),
                                                         "Missing Events",
                                                         null,
                                                         "The trace file does not represent an entire application run.",
                                                         ex.getMessage(),
                                                         "Do you still want to play the trace file?",
                                                         null,
                                                         null,
                                                         1517L);
                                m_yesNo.setVisible(true);
                                if (m_yesNo.getAnswer() == true)
                                {
                                    m_pm.ready();
                                    m_pm.go();

                                }
                                else
                                {
                                    return null;
                                }
                                
                        }
                   } catch (IOException ex) {
                        MessageHandler.getInstance().handleMessage(
				this,
				new Message(0, "LogIOProblem", outName),
				ex);
                        return null;
            }

        // The caller receives the event database's form of the path, which may differ from what
        // the user typed.
        return outName;
    }


    // overrides Abstract
    public String setProgram() {

        // sets the image from the trace file; log file errors are ignored
        return openLogFile(true, false);

    }

	/**
	 * Reacts only to closing events from its own dialog, forwarding them as a cancel.
	 */
	static class SymWindow extends java.awt.event.WindowAdapter {
		private ReplayDialog owner;
		public void windowClosing(WindowEvent event) {
			Object whom = event.getSource();
			if (whom == owner) owner.ReplayDialog_WindowClosing(event);
		}
		SymWindow(ReplayDialog adaptee) {
			owner = adaptee;
		}
	}

    /**
     * Pressing Enter in the combo box counts as Play, and every action is ignored while
     * m_actionStarted is set.
     */
    class SymAction implements ActionListener {
	public void actionPerformed(ActionEvent event) {
	    if (m_actionStarted)
		return; // Don't allow user to have multiple pending commands.

	    Object object = event.getSource();
	    if (object == cancelButton)
		CancelButton_Action(event);
	    else if (object == logDotsButton)
		logDotsButton_Action(event);
	    else if (object == replayButton)
		replayButton_Action(event, false);
            else if (object == logComboBox)
                replayButton_Action(event, false);
   
	}
    }

}

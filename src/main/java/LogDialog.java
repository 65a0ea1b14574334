/*
 * Modal AWT dialog that asks for a trace or output file name and then drives the shared LogFile
 * and the event database with it. show() fills the combo box from m_fileString, clears m_cancelled
 * and blocks until OK, Cancel, Enter or the window close hides the dialog, after which callers
 * read m_cancelled and the field text. getFilenameAndOpen and setAndOpenFile close any open trace,
 * confirm an overwrite and open the new file through LogFile. getNewFilenameAndVerify builds a
 * separate dialog for output files and checks the name by opening and closing it in the event
 * database. The int-returning methods use -1 for cancelled, 0 for no usable file and 1 for
 * success.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LogDialog extends Dialog {
	/**
	 * Most recently constructed dialog; getNewFilenameAndVerify saves and restores it around its
	 * temporary dialog, so getInstance keeps returning the earlier one.
	 */
	static LogDialog m_instance;
	/**
	 * Owner of the last constructed dialog, used to reach the file chooser; every constructor call
	 * overwrites it and nothing restores it.
	 */
	static ControlPanel m_cp;
	/**
	 * Set only by Cancel; closing the window hides the dialog without setting it, so the text is
	 * then used just as with OK.
	 */
	boolean m_cancelled = false;
	/**
	 * Text placed in the combo box by each show(), so callers must set it before showing.
	 */
	String m_fileString = "";
	/**
	 * Help topic passed to VTHelp by the Help button; getNewFilenameAndVerify replaces it for
	 * output-file mode.
	 */
	long m_helpID = 581;

	LogFile m_logfile;
	Label logLabel;
	VTComboBox logTextField;
	Button logDotsButton;
	Panel buttonPanel;
	Button okButton;
	Button cancelButton;
	Button helpButton;

	void LogDialog_WindowClosing(WindowEvent event) {
		this.setVisible(false);
	}

	public LogDialog(ControlPanel owner) {
		// The true flag makes the dialog modal, so show() does not return until the dialog is
		// hidden. The setBounds calls below are superseded by GridBagLayout positions when the
		// dialog is laid out, and empty grid rows take no space, so rows 5 and 7 only set the
		// order.
		super(owner, true);
		m_instance = this;
		m_cp = owner;
		m_logfile = LogFile.getInstance();
		this.setLayout(new GridBagLayout());
		this.setVisible(false);
		setSize(319, 120);
		logLabel = new Label("Trace File");
		logLabel.setBounds(10, 32, 58, 23);
		GridBagConstraints tmpCons = new GridBagConstraints();
		tmpCons.gridx = 0;
		tmpCons.gridy = 5;
		tmpCons.anchor = GridBagConstraints.WEST;
		tmpCons.fill = GridBagConstraints.NONE;
		tmpCons.insets = new Insets(10, 10, 0, 0);
		((GridBagLayout) this.getLayout()).setConstraints(logLabel, tmpCons);
		add(logLabel);
		logTextField = new VTComboBox();
		logTextField.setBounds(68, 32, 208, 23);
		tmpCons = new GridBagConstraints();
		tmpCons.gridx = 1;
		tmpCons.gridy = 5;
		tmpCons.gridwidth = 2;
		tmpCons.weightx = 1.0;
		tmpCons.fill = GridBagConstraints.HORIZONTAL;
		tmpCons.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout) this.getLayout()).setConstraints(logTextField, tmpCons);
		add(logTextField);
		logDotsButton = new Button();
		logDotsButton.setLabel("...");
		logDotsButton.setBounds(286, 32, 23, 23);
		tmpCons = new GridBagConstraints();
		tmpCons.gridx = 3;
		tmpCons.gridy = 5;
		tmpCons.fill = GridBagConstraints.NONE;
		tmpCons.insets = new Insets(10, 10, 0, 10);
		((GridBagLayout) this.getLayout()).setConstraints(logDotsButton, tmpCons);
		add(logDotsButton);
		buttonPanel = new Panel();
		// With a nonzero row count GridLayout ignores the column count, so the three buttons share
		// one row with 30-pixel gaps.
		buttonPanel.setLayout(new GridLayout(1, 1, 30, 0));
		buttonPanel.setBounds(10, 65, 299, 23);
		tmpCons = new GridBagConstraints();
		tmpCons.gridx = 0;
		tmpCons.gridy = 7;
		tmpCons.gridwidth = 4;
		tmpCons.fill = GridBagConstraints.HORIZONTAL;
		tmpCons.insets = new Insets(10, 10, 10, 10);
		((GridBagLayout) this.getLayout()).setConstraints(buttonPanel, tmpCons);
		add(buttonPanel);
		okButton = new Button();
		okButton.setActionCommand("button");
		okButton.setLabel("OK");
		okButton.setBounds(0, 0, 79, 23);
		buttonPanel.add(okButton);
		cancelButton = new Button();
		cancelButton.setActionCommand("button");
		cancelButton.setLabel("Cancel");
		cancelButton.setBounds(109, 0, 79, 23);
		buttonPanel.add(cancelButton);
		helpButton = new Button();
		helpButton.setActionCommand("button");
		helpButton.setLabel("Help");
		helpButton.setBounds(218, 0, 79, 23);
		buttonPanel.add(helpButton);
		this.setTitle("Specify a trace file.");
		this.addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		cancelButton.addActionListener(lSymAction);
		logDotsButton.addActionListener(lSymAction);
		okButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		logTextField.addActionListener(lSymAction);
		// Moves keyboard focus to the combo box each time the dialog appears.
		addComponentListener(new SymComponent(this));
	}

	/**
	 * Returns false only on SecurityException, after reporting it. A missing file is only printed
	 * to the debug stream and still counts as success, leaving LogFile in NOT_OPEN with the name
	 * stored.
	 */
	public boolean setAndVerifyFile(String filename) {
		try {
			m_logfile.setFileAndVerify(filename);
		} catch (com.dec.vt.lib.SecurityException e) {
			MessageHandler.getInstance().handleMessage(this, 
				new Message(0, "Unable to use the specified trace file.", false), e);
			return false;
		} catch (FileNotFoundException e) {
			Debug.out.println("Filenotfound");
		}
		return true;
	}

	/**
	 * If a name was verified earlier (state NOT_OPEN) it is opened without asking; otherwise the
	 * dialog opens at the event database's working directory. Returns -1 on Cancel, 0 for an empty
	 * name or a failed open, and 1 once the file is open and logging.
	 */
	public int getFilenameAndOpen() {
		String filename = "";
		if (m_logfile.getState() == LogFile.NOT_OPEN) {
			filename = m_logfile.getFilename();
		} else {
			EventDB db = ProgramModel.getInstance().getEventDB();
			m_fileString = db.getWorkingDirectory();
			this.show();
			if (m_cancelled) {
				return -1;
			} else {
				filename = logTextField.getText().trim();
				if (filename == null || filename.length() == 0) {
					return 0;
				}
			}
		}
		if (this.setAndOpenFile(filename))
			return 1;
		else
			return 0;
	}

	/**
	 * Takes the place of Container.invalidate and does not call super, so any invalidate call on
	 * this dialog resets the shared LogFile state to EMPTY.
	 */
	public void invalidate() {
		m_logfile.invalidate();
	}

	/**
	 * Shows a fresh output-file dialog and returns -1 on Cancel, 0 for an empty or unusable name,
	 * and 1 after appending the trimmed name to the caller's buffer. The name is tested by setting
	 * it as the event database's output file and closing it at once.
	 */
	public static int getNewFilenameAndVerify(ControlPanel owner, StringBuffer filename) {
		// The constructor overwrites m_instance, so the previous value is kept here and restored
		// once the modal show() returns.
		LogDialog tmpRef = m_instance;
		LogDialog logDialog = new LogDialog(owner);
		logDialog.setTitle("Specify an output file.");
		logDialog.logLabel.setText("Output File");
		logDialog.m_helpID = 157;
		EventDB db = ProgramModel.getInstance().getEventDB();
		logDialog.m_fileString = db.getWorkingDirectory();
		logDialog.show();
		m_instance = tmpRef;
		// The cancel flag and combo box are still read after dispose, which only frees the
		// window's native resources.
		logDialog.dispose();
		if (logDialog.m_cancelled) {
			return -1;
		} else {
			String tmpString = logDialog.logTextField.getText().trim();
			if (tmpString == null || tmpString.length() == 0) {
				return 0;
			}
			try {
				db.OutputFileSet(tmpString, true);
				db.OutputFileClose();
			} catch (com.dec.vt.lib.SecurityException e) {
				MessageHandler.getInstance().handleMessage(logDialog, 
					new Message(0, "Unable to use the specified output file.", false),e);
				return 0;
			} catch (FileNotFoundException e) {
				MessageHandler.getInstance().handleMessage(logDialog, 
					new Message(0, "Unable to use the specified output file.", false), e);
				return 0;
			}
			filename.append(tmpString);
			return 1;
		}
	}

	/**
	 * Any open trace is closed first, so a declined overwrite or failed open leaves no trace file
	 * open and LogFile in EMPTY. On success logging is switched on and the control panel shows the
	 * new name. A null or empty name reports the NeedLog message and returns false.
	 */
	public boolean setAndOpenFile(String filename) {
		if (m_logfile.getState() == LogFile.OPEN_ON
				|| m_logfile.getState() == LogFile.OPEN_OFF) {
			m_logfile.closeFile();
		}
		if (filename != null && filename.length() != 0) {
			Debug.out.println("setAndOpenFile " + filename);
			EventDB db = ProgramModel.getInstance().getEventDB();
			// The overwrite question is asked only when the event database reports that the file
			// exists; a No answer returns false.
			if (db.OutputFileExists(filename)) {
				YesNoDialog dialog = new YesNoDialog(ControlPanel.getFrame(), 
					"Trace File Exists", null,
					"This trace file exists already:", filename,
					"Overwrite the file?", null, null, 0);
				dialog.setVisible(true);
				if (!dialog.getAnswer()) {
					return false;
				}
			}
			try {
				m_logfile.openFile(filename);
			} catch (VTException e) {
				MessageHandler.getInstance().handleMessage(this, 
					new Message(0, "Unable to create trace file.", false), e);
				return false;
			}
			m_logfile.setLogging(true);
			ControlPanel.getInstance().setWritingFile(m_logfile.getFilename());
			ControlPanel.getInstance().setWritingFileEnable(true);
			return true;
		} else {
			MessageHandler.getInstance().handleMessage(this, 
				new Message(0, "NeedLog"), null);
			return false;
		}
	}

	public static LogDialog getInstance() {
		return m_instance;
	}

	/**
	 * Positions the dialog and resets the field and cancel flag on every showing, so values from
	 * an earlier use do not carry over.
	 */
	public void show() {
		FrameView.autoPosition(this);
		logTextField.setText(m_fileString);
		m_cancelled = false;
		super.show();
	}

	/**
	 * Opens the owner's file chooser seeded with the current text and a *.trc filter; a null
	 * result leaves the field unchanged.
	 */
	void logDotsButton_Action(ActionEvent event) {
		String tmpString = logTextField.getText().trim();
		tmpString = m_cp.getLogFileDialog().displayDialog("Trace File", tmpString, "*.trc");
		if (tmpString != null)
			logTextField.setText(tmpString);
	}

	/**
	 * Hiding the modal dialog makes the pending show() return with m_cancelled still false.
	 */
	void okButton_Action(ActionEvent event) {
		this.setVisible(false);
	}

	void CancelButton_Action(ActionEvent event) {
		m_cancelled = true;
		this.setVisible(false);
	}

	/**
	 * One listener for all buttons and the combo box, dispatching on the event source; an action
	 * from the combo box is handled as OK.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == cancelButton)
				CancelButton_Action(event);
			else if (object == logDotsButton)
				logDotsButton_Action(event);
			else if (object == okButton)
				okButton_Action(event);
			else if (object == helpButton) {
				VTHelp.getInstance().display(m_helpID);
			} else if (object == logTextField)
				EnterHit(event);
		}
	}

	void EnterHit(ActionEvent event) {
		okButton_Action(event);
	}

	void LogDialog_ComponentShown(ComponentEvent event) {
		logTextField.requestFocus();
	}

	/**
	 * Static listeners keep their own dialog reference and act only on events whose source is that
	 * dialog.
	 */
	static class SymWindow extends WindowAdapter {
		private LogDialog dialog;

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == dialog)
				dialog.LogDialog_WindowClosing(event);
		}

		SymWindow(LogDialog dialogSetup) {
			this.dialog = dialogSetup;
		}
	}

	static class SymComponent extends ComponentAdapter {
		private LogDialog dialog;

		public void componentShown(ComponentEvent event) {
			Object object = event.getSource();
			if (object == dialog)
				dialog.LogDialog_ComponentShown(event);
		}

		SymComponent(LogDialog dialogSetup) {
			this.dialog = dialogSetup;
		}
	}
}

import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.NotSuppException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

/**
 * Base for modal run dialogs owned by the ControlPanel. Subclasses supply setProgram(); the state
 * saved here lets Cancel restore the previous program or log file.
 */
abstract class AbstractRunDialog extends Dialog
{
	protected ControlPanel	m_cp;					// ref to parent
	protected ProgramModel	m_pm 					// ref to program model
		= ProgramModel.getInstance();
	protected EventDB		m_eventDB				// ref to action model
		= ProgramModel.getEventDB();
	protected DETAdapter	m_DETAdapter;			// ref to DET file prep
	
	// State for undo
	int m_controlPanelState;		// ControlPanel run type
	String m_programFile;			// program file before action taken
	String m_logFile;				// log file before action taken
	// Generic sub-class unsetting of state on Cancel
	boolean m_resetProgramOnCancel = false;
	
	/**
	 * Returns the program name, or null when no program could be set; callers stop on null.
	 */
	public abstract String setProgram();
	public String getLogfileName()
	{
		// Dialogs without a log combo box report no log file.
		if (logComboBox == null) return null;
		return logComboBox.getText().trim();
	}
	
	/**
	 * Returns the filename on success, or null on an empty name or any failure already reported to
	 * the user. A missing-symbol error only warns and carries on unless the user cancels.
	 */
	public String setProgram(String filename)
	{
		// Check for executable already identified
		if (filename.length() == 0)
		{
			MessageHandler.getInstance().handleMessage
				(this, new Message (0, "NoProg"), null);
			return null;
		}
	
		// Set process image
		try
		{
			m_eventDB.ProcessSetImage (filename);
		}
		catch (NoSymbolException e)
		{
			Debug.out.println("NoSymbolException");
			// Continue with the program unless the user cancels
			if (MessageHandler.getInstance().handleMessageCancel
					(this, new Message (2), e, true))
				return null;
		}
		catch (NotSuppException e)
		{
			Debug.out.println("NotSupported");
			MessageHandler.getInstance().handleMessage
				(this, new Message (0, "NotSupported"), e);
			return null;
		}
		catch (ProcessException e)
		{
			MessageHandler.getInstance().handleMessage
				(this, new Message (0, "CannotRun", filename), e);
			return null;
		}
		catch (FileNotFoundException e)
		{
			MessageHandler.getInstance().handleMessage
				(this, new Message (0, "UnknownProg", filename), e);
			return null;
		}
		catch (VTException e)
		{
			MessageHandler.getInstance().handleMessage
				(this, new Message (0, "NoRun"), e);
			return null;
		}
		// Return program name
		return filename;
	}
	
	protected void rememberInitialState()
	{
		m_controlPanelState = m_cp.getRunType();
		m_programFile = m_pm.getProgramFile();
		m_logFile = m_pm.getLogFile();
	}
	
	protected void resetInitialState (String sessionFilename)
	{
		// The flag is cleared before it is tested, so each arming triggers at most one restore.
		boolean resetProgram = m_resetProgramOnCancel;
		m_resetProgramOnCancel = false;
		if ( !resetProgram ) return;
			
		// Update the dialogs with initial state
		switch (m_controlPanelState)
		{
			case 1:
				// Get back initial program and any previous,
				// previously-acquried, symbol state.
				m_eventDB.Reset ( 1 );
				break;
			
			case 2:
				// Reload old session file if any was changed.  Note: this is
				// not going to get you back your old DET information.
				if (!sessionFilename.equals(m_logFile))
				{
					try
					{
						m_eventDB.FileSetImage (m_logFile);
					}
					catch (VTException e) {}
				}
				break;
			
			case 3:
				// Reapply old program if changed.  Note: this is
				// not going to get you back your initial execution state,
				// although you'll have the same program state you started with.
				if (!sessionFilename.equals(m_programFile))
				{
					try
					{
						m_eventDB.ProcessSetImage(m_programFile);
					}
					catch (NoSymbolException e) { }
					catch (NotSuppException e) { }
					catch (VTException e) { }
				}
				break;
			
			default:
				new Message (0, "InternalError",
					"AbstractRunDialog.rememberInitialState",
					"Unknown STATE_* value from Control Panel."
					);
				break;
		}
	}
	
	
	AbstractRunDialog(Frame parent)
	{
		super(parent, true);
		// The parent must be a ControlPanel, otherwise this cast throws ClassCastException.
		m_cp = (ControlPanel) parent;
		m_DETAdapter = DETAdapter.getInstance();
			// Get expert border panel to hold expert stuff
					expertPanel = new VTBorderPanel ("Expert options");
					GridBagLayout expertLayout = new GridBagLayout ();
					expertPanel.setLayout (expertLayout);
				// create expert button panel - note: no default for this one
						ruleButton = new Button ("Rules...");
						statisticsButton = new Button ("Statistics...");
						optionsButton = new Button ("Options...");
					expertButtonPanel = new ButtonPanel (50,
						ruleButton,
						statisticsButton,
						optionsButton
						);
					GridBagConstraints eC = new GridBagConstraints ();
					eC.gridx = 0;
					// The button row sits in grid row 3 of the expert panel with a 5-pixel gap
					// above it.
					eC.gridy = 3;
					eC.insets = new Insets (5, 0, 0, 0);
					((GridBagLayout)expertPanel.getLayout())
						.setConstraints (expertButtonPanel, eC);
					expertPanel.add (expertButtonPanel);
		
		SymAction lSymAction = new SymAction();
		ruleButton.addActionListener(lSymAction);
		statisticsButton.addActionListener(lSymAction);
		optionsButton.addActionListener(lSymAction);

	}

	VTComboBox logComboBox;
	ButtonPanel expertButtonPanel;
	Button statisticsButton;
	Button optionsButton;
	Button ruleButton;
	VTBorderPanel expertPanel;

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == ruleButton)
				ruleButton_Action(event);
			else if (object == statisticsButton)
				m_cp.statMenu_Action(event);
			else if (object == optionsButton)
				optionsButton_Action(event);
		}
	}
	
	void ruleButton_Action(java.awt.event.ActionEvent event)
	{
		// Set program if necessary
		if (setProgram() == null) return;
		
		// Rule Setup dialog will occasionally need to do a reset by calling
		// setProgram, in which case we must cancel current action
		m_resetProgramOnCancel = true;

		// Put up rule setup dialog
		RuleSetupDialog rSD = RuleSetupDialog.getInstance();
		
		rSD.show();
	}
	
	void optionsButton_Action(java.awt.event.ActionEvent event)
	{
		m_cp.miOptions_Action(event);
	}
	
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();
		
		super.addNotify();
		
		// Runs only once, so repeated addNotify calls do not grow or shift the dialog again.
		if (fComponentsAdjusted)
			return;

		// Component Resizing
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	boolean fComponentsAdjusted = false;
}

/*
 * Collects a program path and a numeric process id, then asks the program model to attach to that
 * running process. The constructor lays out two combo boxes, a "..." browse button and an
 * Attach/Cancel/Help button panel. It then fills the program field from the attached executable or
 * from the saved AttachFile property. show() records both fields, and Cancel or closing the window
 * puts them back. One SymAction listener routes the buttons and combo-box actions, ignoring them
 * while m_actionStarted is set. A successful attach hands control to ControlPanel, and an
 * unsupported attach falls back to a snapshot summary.
 */
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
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

public class AttachDialog extends AbstractRunDialog {

      /**
       * Field texts captured by rememberInitialState, so that resetInitialState can put them back
       * when the dialog is cancelled.
       */
      String  progInit, processInit;   // for cancel

      Label   processLabel;
      VTComboBox     processComboBox;
      ButtonPanel buttonPanel;
      Button  attachButton, cancelButton, helpButton;
      /**
       * Set when Cancel or Attach begins so that SymAction ignores further events;
       * attachButton_Action clears it on each path that leaves the dialog open, and show() clears
       * it on every display.
       */
      boolean m_actionStarted = false;

      Label   programLabel;
      VTComboBox     programComboBox;
      Button  programDotsButton;

	static AttachDialog m_instance;
	public AttachDialog(Frame parent) {
		super(parent);

		GridBagConstraints gridBagConstraints1;
      // Layout GUI
		setLayout(new GridBagLayout());
		// Row 0 holds the program label, combo box and browse button, row 1 the process label and
		// combo box, and row 7 the button panel, so adding components out of row order does not
		// change where they appear.
		processLabel=new Label("Process Id");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(processLabel, gridBagConstraints1);
		add(processLabel);
		processComboBox=new VTComboBox();
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		// A gridwidth of 2 with weightx 1.0 lets the combo box take the horizontal slack between
		// the label column and the browse button in column 3.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(processComboBox, gridBagConstraints1);
		add(processComboBox);

 		attachButton = new Button("Attach");
 		cancelButton = new Button("Cancel");
 		helpButton   = new Button ("Help");
      buttonPanel=new ButtonPanel(attachButton, cancelButton, helpButton);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.insets = new Insets(10, 10, 5, 10);
		((GridBagLayout) getLayout()).setConstraints(buttonPanel, gridBagConstraints1);
		add(buttonPanel);

      programLabel=new Label("Program");
		gridBagConstraints1= new GridBagConstraints();
		gridBagConstraints1.gridx=0;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(programLabel, gridBagConstraints1);
		add(programLabel);
		programComboBox=new VTComboBox();
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(programComboBox, gridBagConstraints1);
		add(programComboBox);

		programDotsButton=new Button();
		programDotsButton.setLabel("...");
		gridBagConstraints1= new GridBagConstraints();
		gridBagConstraints1.gridx=3;
		gridBagConstraints1.gridy=0;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(programDotsButton, gridBagConstraints1);
		add(programDotsButton);

      // A non-null remote host is appended to the title, e.g. host "node1" gives "Attach to a
      // running program  -- Remote Host: node1".
      String hostName = ProgramModel.getInstance().getRemoteHost();
      if( hostName != null )
        {
        setTitle("Attach to a running program" + "  -- Remote Host: " + hostName);
        }
     else
        {
        setTitle("Attach to a running program");
        }

      addWindowListener(new SymWindow(this));
      // One shared listener dispatches on event source; Help has its own listener, which does not
      // check m_actionStarted, so it still responds after an action has started.
      SymAction lSymAction=new SymAction();
		cancelButton.addActionListener(lSymAction);
		programComboBox.addActionListener(lSymAction);
		processComboBox.addActionListener(lSymAction);
		programDotsButton.addActionListener(lSymAction);
		attachButton.addActionListener(lSymAction);
      helpButton.addActionListener(
         new ActionListener()
           {
           public void actionPerformed(ActionEvent e)
             {
             VTHelp.getInstance().display(501L);
             }
           }
         );

      // Binds the program combo box to the AttachFile property; when a program is already
      // attached, its executable takes precedence over the last saved value.
      programComboBox.setPropertyMgr("AttachFile", GlobalState.getInstance());
      if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
         // Use the executable of the attached program
         String fileName = m_DETAdapter.getExecutable();
         programComboBox.setText(fileName);
      } else {
         // Restore last saved state
         programComboBox.setText(
            GlobalState.getInstance().m_savedState.getProperty("AttachFile"));
      }

      // pack() runs after setSize, so the layout's preferred size decides the final dimensions.
      setSize(400,100);
      pack();
      }

	public void addNotify()
	  {
      // Shows a wait cursor on the parent while the peer is created, then restores the default
      // cursor.
      getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   	super.addNotify();
      getParent().setCursor(Cursor.getDefaultCursor());
	  }

	static class SymWindow extends WindowAdapter
	{
		private AttachDialog dialog;

		SymWindow(AttachDialog dialog)
		{
			this.dialog = dialog;
		}

		/**
		 * Only closing events from this dialog are handled, and they take exactly the Cancel path.
		 */
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
				dialog.AttachDialog_WindowClosing(event);
		}
	}

      public void show()
        {
        // Each display clears the in-progress flag, selects the program field and records both
        // field values, so a later cancel returns to them.
        FrameView.autoPosition(this);
        m_actionStarted = false;
        programComboBox.setSelected();
		rememberInitialState();
   	super.show();
      }

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
         // Once Cancel or Attach has started, every further event is dropped, so a repeated click
         // or Enter cannot start a second attach.
         if (m_actionStarted) {
            return;
         }
			Object object = event.getSource();
			if (object == cancelButton)
				CancelButton_Action(event);
			else if (object==programDotsButton)
					programDotsButton_Action(event);
			else if (object==attachButton)
					 attachButton_Action(event);
				else if (object == programComboBox)
                      EnterHit(event);
				else if (object==processComboBox)
                      EnterHit(event);
		}
	}

	void AttachDialog_WindowClosing(WindowEvent event)
	{
		CancelButton_Action(null);
	}

   void CancelButton_Action(ActionEvent event)
     {
     // Sets the flag before hiding so that late events are ignored, clears in-use entry 2, and
     // restores the fields recorded at show().
     m_actionStarted = true;
	  Useage.getInstance().clearInUse(2);
     resetInitialState();
     setVisible(false);
     }

	protected void rememberInitialState()
	  {
	  super.rememberInitialState();
	  progInit = programComboBox.getText();
	  processInit = processComboBox.getText();
	  }

   protected void resetInitialState()
     {
     // The base class receives the current program text before the combo box is reverted to the
     // remembered value.
     super.resetInitialState(programComboBox.getText());
	  programComboBox.setText(progInit);
	  processComboBox.setText(processInit);
	  }

   void programDotsButton_Action(ActionEvent event)
     {
     // Opens the shared program file dialog at the current trimmed path with a "*" filter; a null
     // result leaves the field unchanged.
     VTUnixDirectoryDialog pfd = m_cp.getProgramFileDialog();
     FrameView.autoPosition(pfd, this);

     String fileName = pfd.displayDialog( "Program to Attach",
                                          programComboBox.getText().trim(),
                                          "*" );
	  if (fileName!= null)
	  	programComboBox.setText(fileName);
	  }

   void attachButton_Action(ActionEvent event)
	  {
      String program;
	   // Sets the flag first so that events arriving while the attach runs are ignored.
	   m_actionStarted = true;
		// The base class resolves the trimmed path; null means it was rejected, so the flag is
		// cleared and the dialog stays open for correction.
		program = setProgram();

		if (program == null) {
         m_actionStarted = false;
			return;
      }

	  	Useage.getInstance().clearInUse(2);

	  	// getPid returns -1 for an empty or non-numeric field, e.g. "" or "abc", and InvalidPid is
	  	// then reported with the text as entered.
	  	int pid = getPid();
		//convert the pid in the text field to an integer
	   if (pid==-1) {
   		MessageHandler.getInstance().handleMessage(this, new Message(0, "InvalidPid", processComboBox.getText()), null);
         m_actionStarted = false;
         return;
         }
		try {
		    // Only after the attach succeeds is the path saved as AttachFile, which the
		    // constructor reads back the next time the dialog is built.
		    m_pm.attachProgram(program, pid);
		    GlobalState.getInstance().m_savedState.put("AttachFile", (program == null) ? "" : program);
		    programComboBox.saveState();
		} catch (NYIException ex) {
		    // The VT server doesn't support an attach operation, but
		    // we can open a snapshot instead.
		    GlobalState.getInstance().m_savedState.put("AttachFile", (program == null) ? "" : program);
		    // The snapshot fallback still saves the path and reports SnapShot, then moves
		    // ControlPanel through the run-program and EOF states before showing and refreshing
		    // the summary.
		    programComboBox.saveState();
		    MessageHandler.getInstance().handleMessage(this,
			new Message(1, "SnapShot"), ex );
         m_actionStarted = false;
			setVisible(false);
			ControlPanel.getInstance().setState(ControlPanel.STATE_RUN_PROGRAM);
	      ControlPanel.getInstance().setState(ControlPanel.STATE_EOF);
	      ControlPanel.getInstance().Summary_Action(null);
			ControlPanel.getInstance().updateSummaryView();
		    return;
		} catch (VTException ex) { 
		    // Any other failure is reported and leaves the dialog open with the flag cleared, so
		    // the user can retry.
		    MessageHandler.getInstance().handleMessage(this, new Message(0, "NoAttach"), ex); 
         m_actionStarted = false;
		    return; 
		}
	 	ControlPanel.getInstance().attachProgram();	
      setVisible(false);
	  }
	/**
	 * Integer.parseInt accepts a leading sign, so "-7" parses to -7, while "12a" or a value beyond
	 * Integer.MAX_VALUE throws and yields -1.
	 */
	private int getPid(){
	  int pid=0;

	  String processValue=processComboBox.getText().trim();
	  if (processValue.length()==0) //not entered
        return -1;
     try {
	       pid = Integer.parseInt(processValue);// assume it is the pid
     } catch (NumberFormatException e) {
         return -1;
			}
	  return pid;
	  }

	void EnterHit(ActionEvent e)
	      {
		      // Actions from either combo box take the same path as the Attach button, including
		      // the in-progress guard.
		      attachButton_Action(e);
	      }

	public String setProgram()
	     {
          // The text is trimmed, e.g. "  /bin/app " becomes "/bin/app", before it is passed to the
          // base class overload.
          String fullPath = new String( programComboBox.getText().trim() );
		return setProgram(fullPath);
          }
}

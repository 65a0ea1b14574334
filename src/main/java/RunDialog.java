/*
 * Builds the Run Program dialog, where the user picks a program, its arguments, working directory,
 * environment variables and analysis options, and then starts that program under analysis. The
 * constructor lays out the widgets and fills the three combo boxes either from replayed DET data
 * or from saved global state. show() reloads the check boxes and takes a snapshot of every field,
 * so Cancel can put them back. Pressing Run, or Enter in a combo box, goes through SymAction to
 * runButton_Action. That method checks the working directory and program, splits the argument
 * string, writes the choices back to saved state, builds the environment array, and then either
 * opens an instrumentation dialog or runs the program directly. Two flags, m_hideRunBox and
 * m_actionStarted, gate this path: a run proceeds only after show() or runCurrentProgram(), and
 * button events are ignored while an action is under way.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

/**
 * Dialog handling for VisualThreads "Run" functionality.
 */
public class RunDialog extends AbstractRunDialog
{
  /**
   * Set by the constructor, so getInstance() returns the most recently built dialog, or null
   * before any dialog has been built.
   */
  static RunDialog m_instance;
  
  /**
   * A forward slash when the program runs on a remote host, otherwise the local platform
   * separator; setProgram() puts it between the working directory and a relative program name.
   */
  public static String FILESEP = (ProgramModel.getInstance().runningRemotely() ? "/" : String.valueOf(File.separatorChar));

  // No path separator is used on VMS.
  static
  {
    // This block runs after the field initializer above, so on VMS the empty separator replaces
    // whichever value was chosen, and directory and name are joined with nothing between them.
    if(BasicUtils.isVMS())
        FILESEP = "";
  }
  
  /**
   * Reset to empty at each run, then filled from the event database's previous or default
   * instrumentation command and handed to the instrumentation dialog.
   */
  String m_atomCommand;
  /**
   * Taken from ProgramModel in the constructor; used for the working directory, path translation,
   * window position, synch events and instrumentation queries.
   */
  EventDB m_eventDB;
  /**
   * True while the environment panel is expanded; every click of either environment button flips
   * it.
   */
  boolean m_envDisplayed = false;
  /**
   * Gate for runButton_Action, which returns false at once while this is true. show() and
   * runCurrentProgram() clear it, each run sets it again, and failure paths clear it so the user
   * can retry; at the end of a run it decides whether the dialog hides.
   */
  boolean m_hideRunBox = true;  // Only hide on Run if true.
  /**
   * While true, SymAction ignores every button and combo-box event, so a second click during a run
   * or after Cancel does nothing until show() clears it.
   */
  boolean m_actionStarted = false;
  /**
   * Arrow images for the collapsed and expanded environment buttons.
   */
  protected Image m_downArrow = Util.getImage(38,this);
  protected Image m_upArrow = Util.getImage(37,this);
  private GlobalState m_globalState = GlobalState.getInstance();
  private Frame m_parent;
  /**
   * rememberInitialState() records the fields below when the dialog is shown, and
   * resetInitialState() puts most of them back on Cancel.
   */
  String pmProgInit;          // Initialization of ProgramModel program file name.
  String progInit;            // Initialization of program combo box.
  String argsInit;            // Initialization of args combo box.
  String wdInit;              // Initialization of working directory combo box.
  boolean synchInit;          // Initialization of synch checkbox.
  boolean performanceInit;    // Initialization of performance checkbox.
  boolean standardInit;       // Initialization of standard instr. checkbox.

  VTBorderPanel programPanel;
  
  VTBorderPanel analysisPanel;

  Label programLabel;
  VTComboBox programComboBox;
  java.awt.Button programDotsButton;
  Label argsLabel;
  VTComboBox argsComboBox;
  Label wdLabel;
  VTComboBox wdComboBox;
  java.awt.Button wdDotsButton;
  JCButton envDownButton;
  JCButton envUpButton;
  Label functionalLabel;
  
  // Standard / detailed functional analysis selection.
  CheckboxGroup functionalRadioGroup;
  /**
   * Both radio buttons are always created and kept in step with the unguarded-data rule, even on
   * VMS, where they are never added to the panel.
   */
  Checkbox standardCheckbox;
  Checkbox detailedCheckbox;

  Checkbox performanceCheckbox;
  Checkbox synchCheckbox;
  
  ButtonPanel buttonPanel;
  java.awt.Button runButton;
  java.awt.Button cancelButton;
  java.awt.Button helpButton;
  EnvVarPanel envPanel;
  /**
   * Created on the first click of the directory button and reused for later clicks.
   */
  private VTUnixDirectoryDialog m_filechooser;


  /**
   * Closing the window acts like Cancel and restores the fields captured when the dialog was
   * shown.
   */
  void RunDialog_WindowClosing(WindowEvent evt)
  {
    CancelButton_Action(null);
  }

  public RunDialog(Frame parent)
  {
    super(parent);

    m_parent = parent;
    // Registers this dialog as the shared instance before any widget exists.
    m_instance = this;
    
    //Begin layout definition for top pane.
    GridBagLayout gbag = new GridBagLayout();
    // The same GridBagLayout object is set on the dialog and on both bordered panels; each
    // component's constraints are registered with it just before the component is added.
    setLayout(gbag);
     
    programPanel = new VTBorderPanel("Program to analyze");  // NLS
    programPanel.setLayout(gbag);

    // Dialog rows: program panel at 0, analysis panel at 2, expert panel at 3 and buttons at 4; no
    // component here uses row 1.
    GridBagConstraints gbc_programPanel = new GridBagConstraints();
    gbc_programPanel.gridx = 0;
    gbc_programPanel.gridy = 0;
    gbc_programPanel.weightx = 1;
    gbc_programPanel.anchor = GridBagConstraints.WEST;
    gbc_programPanel.fill = GridBagConstraints.BOTH;
    gbc_programPanel.insets = new Insets(10,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints(programPanel, gbc_programPanel);
    add(programPanel);
    
    //Program and it's text-field.
    programLabel = new Label("Program");      // NLS
    GridBagConstraints gbc_programLabel = new GridBagConstraints();
    gbc_programLabel.gridx = 0;
    gbc_programLabel.gridy = 0;
    gbc_programLabel.anchor = GridBagConstraints.WEST;
    gbc_programLabel.fill = GridBagConstraints.NONE;
    gbc_programLabel.insets = new Insets(10,10,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programLabel, gbc_programLabel);
    programPanel.add(programLabel);
    
    programComboBox = new VTComboBox();
    GridBagConstraints gbc_programComboBox = new GridBagConstraints();
    gbc_programComboBox.gridx = 1;
    gbc_programComboBox.gridy = 0;
    gbc_programComboBox.weightx = 1;
    gbc_programComboBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_programComboBox.insets = new Insets(10,0,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programComboBox, gbc_programComboBox);
    programPanel.add(programComboBox);
    
    programDotsButton = new java.awt.Button();
    programDotsButton.setLabel("..."); 
    GridBagConstraints gbc_programDotsButton = new GridBagConstraints();
    // The dots buttons sit in column 3, so column 2 stays empty between the combo box and the
    // button.
    gbc_programDotsButton.gridx = 3;
    gbc_programDotsButton.gridy = 0;
    gbc_programDotsButton.fill = GridBagConstraints.NONE;
    gbc_programDotsButton.insets = new Insets(10,10,0,10);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(programDotsButton, gbc_programDotsButton);
    programPanel.add(programDotsButton);
    
    //Arguments and the argument text-field.
    argsLabel = new Label("Arguments");      // NLS
    GridBagConstraints gbc_argsLabel = new GridBagConstraints();
    gbc_argsLabel.gridx = 0;
    gbc_argsLabel.gridy = 1;
    gbc_argsLabel.anchor = GridBagConstraints.WEST;
    gbc_argsLabel.fill = GridBagConstraints.NONE;
    gbc_argsLabel.insets = new Insets(10,10,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(argsLabel, gbc_argsLabel);
    programPanel.add(argsLabel);
    
    argsComboBox = new VTComboBox();
    GridBagConstraints gbc_argsComboBox = new GridBagConstraints();
    gbc_argsComboBox.gridx = 1;
    gbc_argsComboBox.gridy = 1;
    gbc_argsComboBox.weightx = 1;
    gbc_argsComboBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_argsComboBox.insets = new Insets(10,0,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(argsComboBox, gbc_argsComboBox);
    programPanel.add(argsComboBox);
    
    //Directory and the directory text-field.
    wdLabel = new Label("Directory");      // NLS
    GridBagConstraints gbc_wdLabel = new GridBagConstraints();
    gbc_wdLabel.gridx = 0;
    gbc_wdLabel.gridy = 2;
    gbc_wdLabel.anchor = GridBagConstraints.WEST;
    gbc_wdLabel.fill = GridBagConstraints.NONE;
    gbc_wdLabel.insets = new Insets(10,10,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdLabel, gbc_wdLabel);
    programPanel.add(wdLabel);
    
    wdComboBox = new VTComboBox();
    GridBagConstraints gbc_wdComboBox = new GridBagConstraints();
    gbc_wdComboBox.gridx = 1;
    gbc_wdComboBox.gridy = 2;
    gbc_wdComboBox.weightx = 1;
    gbc_wdComboBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_wdComboBox.insets = new Insets(10,0,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdComboBox, gbc_wdComboBox);
    programPanel.add(wdComboBox);
    
    wdDotsButton = new java.awt.Button();
    wdDotsButton.setLabel("..."); 
    GridBagConstraints gbc_wdDotsButton = new GridBagConstraints();
    gbc_wdDotsButton.gridx = 3;
    gbc_wdDotsButton.gridy = 2;
    gbc_wdDotsButton.fill = GridBagConstraints.NONE;
    gbc_wdDotsButton.insets = new Insets(10,10,0,10);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(wdDotsButton, gbc_wdDotsButton);
    programPanel.add(wdDotsButton);

    //Environment Variables Down arrow. (Not enabled for VMS).
    envDownButton = new JCButton("Environment Variables",m_downArrow,0);        // NLS
    GridBagConstraints gbc_envDownButton = new GridBagConstraints();
    gbc_envDownButton.gridx = 0;
    gbc_envDownButton.gridy = 3;
    gbc_envDownButton.gridwidth = 2;
    gbc_envDownButton.anchor = GridBagConstraints.WEST;
    gbc_envDownButton.insets = new Insets(15,10,0,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envDownButton, gbc_envDownButton);
    programPanel.add(envDownButton);
    
    if(BasicUtils.isVMS())
    {
        envDownButton.setVisible(false);
    }

    //Environment Variables Up arrow.
    envUpButton = new JCButton("Environment Variables",m_upArrow,0);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envUpButton, gbc_envDownButton);
    programPanel.add(envUpButton);
    // Starts hidden because the environment panel starts collapsed.
    envUpButton.setVisible(false);
    
    //Environment variabls panel.
    envPanel = new EnvVarPanel();
    GridBagConstraints gbc_env = new GridBagConstraints();
    gbc_env.gridx = 0; 
    gbc_env.gridy = 4;
    gbc_env.anchor = GridBagConstraints.WEST;
    gbc_env.fill = GridBagConstraints.BOTH;
    gbc_env.weightx = 1;
    // Spans all four columns so the table can use the full width of the panel.
    gbc_env.gridwidth = 4;
    gbc_env.insets=new Insets(0,10,0,10);
    ((GridBagLayout)programPanel.getLayout()).setConstraints(envPanel, gbc_env);
    envPanel.setVisible(false);
    programPanel.add(envPanel);
    
    // Fills the table from stored properties at construction; show() clears it and reads the
    // properties again each time.
    envPanel.readProperties();

    
    //Begin default layout definition for basic panel.
    analysisPanel = new VTBorderPanel("Analysis");  // NLS
    analysisPanel.setLayout(gbag);

    GridBagConstraints gbc_analysisPanel = new GridBagConstraints();
    gbc_analysisPanel.gridx = 0;
    gbc_analysisPanel.gridy = 2;
    gbc_analysisPanel.anchor = GridBagConstraints.WEST;
    gbc_analysisPanel.fill = GridBagConstraints.BOTH;
    gbc_analysisPanel.insets = new Insets(10,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints(analysisPanel, gbc_analysisPanel);
    add(analysisPanel);
    
    //Create components for the analysis-group.
    functionalLabel = new Label("Functional analysis");      // NLS
    GridBagConstraints gbc_functionalLabel = new GridBagConstraints();
    gbc_functionalLabel.gridx = 0;
    gbc_functionalLabel.gridy = 0;
    gbc_functionalLabel.anchor = GridBagConstraints.WEST;
    gbc_functionalLabel.fill = GridBagConstraints.NONE;
    gbc_functionalLabel.insets = new Insets(0,10,0,0);
    // On VMS the functional-analysis label and radio buttons are created but never added, so only
    // the performance and synch boxes appear.
    if(!BasicUtils.isVMS())
    {
        ((GridBagLayout)analysisPanel.getLayout()).setConstraints(functionalLabel, gbc_functionalLabel);
        analysisPanel.add(functionalLabel);
    }
    
    functionalRadioGroup = new CheckboxGroup();
    
    standardCheckbox = new Checkbox("Standard (recommended first step)",functionalRadioGroup,true); // NLS
    GridBagConstraints gbc_standardCheckbox = new GridBagConstraints();
    gbc_standardCheckbox.gridx = 0;
    gbc_standardCheckbox.gridy = 1;
    gbc_standardCheckbox.anchor = GridBagConstraints.WEST;
    gbc_standardCheckbox.fill = GridBagConstraints.NONE;
    gbc_standardCheckbox.insets = new Insets(0,30,0,0);
    if(!BasicUtils.isVMS())
    {
        ((GridBagLayout)analysisPanel.getLayout()).setConstraints(standardCheckbox, gbc_standardCheckbox);
        analysisPanel.add(standardCheckbox);
    }
    
    standardCheckbox.setState(true);
    
    detailedCheckbox = new Checkbox("Detailed (requires instrumentation)",functionalRadioGroup,false); // NLS
    GridBagConstraints gbc_detailedCheckbox = new GridBagConstraints();
    gbc_detailedCheckbox.gridx = 0;
    gbc_detailedCheckbox.gridy = 2;
    gbc_detailedCheckbox.anchor = GridBagConstraints.WEST;
    gbc_detailedCheckbox.fill = GridBagConstraints.NONE;
    gbc_detailedCheckbox.insets = new Insets(0,30,0,0);
    if(!BasicUtils.isVMS())
    {
        ((GridBagLayout)analysisPanel.getLayout()).setConstraints(detailedCheckbox, gbc_detailedCheckbox);
        analysisPanel.add(detailedCheckbox);
    }
    
    performanceCheckbox = new Checkbox("Performance analysis");
    GridBagConstraints gbc_performanceCheckbox = new GridBagConstraints();
    gbc_performanceCheckbox.gridx = 0;
    gbc_performanceCheckbox.gridy = 3;
    gbc_performanceCheckbox.anchor = GridBagConstraints.WEST;
    gbc_performanceCheckbox.fill = GridBagConstraints.NONE;
    gbc_performanceCheckbox.insets = new Insets(0,10,0,0);
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(performanceCheckbox, gbc_performanceCheckbox);
    analysisPanel.add(performanceCheckbox);
    
    synchCheckbox = new Checkbox("Synchronize analysis with program, to enable alarm debugging");
    GridBagConstraints gbc_synchCheckbox = new GridBagConstraints();
    gbc_synchCheckbox.gridx = 0;
    gbc_synchCheckbox.gridy = 4;
    gbc_synchCheckbox.weightx = 1;
    gbc_synchCheckbox.anchor = GridBagConstraints.WEST;
    gbc_synchCheckbox.fill = GridBagConstraints.NONE;
    gbc_synchCheckbox.insets = new Insets(0,10,0,0);
    ((GridBagLayout)analysisPanel.getLayout()).setConstraints(synchCheckbox, gbc_synchCheckbox);
    analysisPanel.add(synchCheckbox);

    // expertPanel is not declared in this class, so it comes from the superclass; it is placed
    // below the analysis panel.
    GridBagConstraints gbc_expertPanel = new GridBagConstraints();
    gbc_expertPanel.gridx = 0;
    gbc_expertPanel.gridy = 3;
    gbc_expertPanel.anchor = GridBagConstraints.WEST;
    gbc_expertPanel.fill = GridBagConstraints.BOTH;
    gbc_expertPanel.insets = new Insets(10,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints(expertPanel, gbc_expertPanel);
    add(expertPanel);
  
    //Run, Cancel, and Help buttons.
    runButton = new java.awt.Button("Run"); // NLS
    cancelButton = new java.awt.Button("   Cancel    "); // NLS
    helpButton = new java.awt.Button("Help"); // NLS
    buttonPanel = new ButtonPanel(50,runButton,cancelButton,helpButton);

    GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
    gbc_buttonPanel.gridx = 0;
    gbc_buttonPanel.gridy = 4;
    gbc_buttonPanel.gridwidth = 4;
    gbc_buttonPanel.insets = new Insets(5,10,5,10);
    ((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc_buttonPanel);
    add(buttonPanel);

    String remoteHost;
    // A non-null remote host name is added to the title.
    if ((remoteHost = ProgramModel.getInstance().getRemoteHost()) != null)
    {
      setTitle("Run Program  -- Remote Host: " + remoteHost);   // NLS
    }
    else
    {
      setTitle("Run Program");  // NLS
    }
  
    addWindowListener(new SymWindow(this));
    // One SymAction instance serves all three buttons and all three combo boxes and dispatches by
    // event source.
    SymAction lSymAction = new SymAction();
    cancelButton.addActionListener(lSymAction);
    programDotsButton.addActionListener(lSymAction);
    wdDotsButton.addActionListener(lSymAction);
    runButton.addActionListener(lSymAction);
    programComboBox.addActionListener(lSymAction);
    argsComboBox.addActionListener(lSymAction);
    wdComboBox.addActionListener(lSymAction);
    this.addComponentListener(new SymComponent(this));
    
    envDownButtonAction envDownAction = new envDownButtonAction();
    envDownButton.addActionListener(envDownAction);
    
    envUpButton.addActionListener(envDownAction);
    
    helpButton.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent evt) 
      {
        VTHelp.getInstance().display(500L);
      }
    });

    m_eventDB = ProgramModel.getEventDB();

    // Each combo box is tied to a saved-state key; runButton_Action calls saveState() on them and
    // also writes the same keys itself.
    programComboBox.setPropertyMgr("RunFile", m_globalState);  // NLS
    argsComboBox.setPropertyMgr("RunArgs", m_globalState);  // NLS
    wdComboBox.setPropertyMgr("RunWD", m_globalState);  // NLS

    // If we are replaying a DET file, fake out the save state by loading initial state with the executable 
    if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED)
    {
      // In this branch the executable, arguments and directory come from the replayed data, and
      // saved state is not read.
      String programFromDET = m_DETAdapter.getExecutable();
      programComboBox.setText(programFromDET);
      String argsFromDET = m_DETAdapter.getArgs();
      argsComboBox.setText(argsFromDET);
      String wdFromDET = m_DETAdapter.getWorkingDir();
      wdComboBox.setText(wdFromDET);
    }
    else
    {
      programComboBox.setText(m_globalState.m_savedState.getProperty("RunFile"));  // NLS
      argsComboBox.setText(m_globalState.m_savedState.getProperty("RunArgs"));  // NLS
      wdComboBox.setText(m_globalState.m_savedState.getProperty("RunWD"));  // NLS

      // A missing directory is replaced with the event database's current working directory only
      // in the saved-state branch.
      if (wdComboBox.getText() == null) 
          wdComboBox.setText(m_eventDB.getWorkingDirectory());
    }

    this.setSize(500,300);
    this.pack();

  }

  // ------------------------------------------------------
  public static RunDialog getInstance()
  {
    return(m_instance);
  }

  // ------------------------------------------------------
  public void addNotify() 
  {
    // Show a wait cursor on the parent while the peer is created.
    Cursor cb = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    Container cp = this.getParent();
    // The parent's cursor goes back to the default once the peer has been created.
    cp.setCursor(cb);
      
    super.addNotify();
    
    cp.setCursor(Cursor.getDefaultCursor());
  }

  // ------------------------------------------------------
  public void show() 
  {
    // Each show reloads options from saved state and from the rule dialog, then takes a snapshot,
    // so Cancel returns to what was displayed rather than to the values of the last run.
    FrameView.autoPosition(this);

    // Clearing both flags re-arms the Run path and lets SymAction handle events again.
    m_hideRunBox = false;
    m_actionStarted = false;
    synchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched", false));  // NLS
    performanceCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("PerfAnalysisEnabled", false));  // NLS
    
    //Check if the unguarded-data rule is enabled. Affects the detailed radio-button.
    boolean isRuleEnabled = RuleSetupDialog.getInstance().unguardedDataIsOn();
    // Detailed is selected exactly when the unguarded-data rule is on; the two boxes always take
    // opposite states.
    detailedCheckbox.setState(isRuleEnabled);
    standardCheckbox.setState(!isRuleEnabled);

    programComboBox.setSelected();

    envPanel.initializeTable();
    envPanel.readProperties();

    // Must follow every setState and setText above, or the snapshot would miss the refreshed
    // values.
    rememberInitialState();
    super.show();
  }

  // --------------------------------------------------------
  void optionsButton_Action(ActionEvent evt)
  {
    // The current synch choice is stored first so the options dialog starts from it, and it is
    // read back afterwards in case the options dialog changed it.
    boolean synchflag = synchCheckbox.getState();
    m_globalState.m_savedState.put("IsSynched", synchflag);  // NLS
    m_cp.miOptions_Action(evt);
    synchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched", false));  // NLS
  }
  
  // --------------------------------------------------------
  void ruleButton_Action(ActionEvent evt)
  {
    // Keep the unguarded-data rule in sync with the "Functional Analysis" selection.
    RuleSetupDialog.getInstance().enableUnguardedDataRule(detailedCheckbox.getState());
    
    super.ruleButton_Action(evt);
    
    // The rule is read back after the inherited handler, which may have changed it, and copied
    // into the radio buttons.
    boolean isRuleEnabled = RuleSetupDialog.getInstance().unguardedDataIsOn();
    
    detailedCheckbox.setState(isRuleEnabled);
    standardCheckbox.setState(!isRuleEnabled);
  }
  
  // --------------------------------------------------------
  void CancelButton_Action(ActionEvent evt)
  {
    // Blocks further SymAction events until show() runs again.
    m_actionStarted = true;
    Useage.getInstance().clearInUse(0);
    // Restores the snapshot before hiding, so the next show starts from the same values.
    resetInitialState();
    setVisible(false);
  }

  protected void rememberInitialState() 
  {
    super.rememberInitialState();
    pmProgInit = m_pm.getProgramFile();   // Make it match the ProgramModel.
    progInit = programComboBox.getText();
    argsInit = argsComboBox.getText();
    wdInit = wdComboBox.getText();
    synchInit = synchCheckbox.getState();
    performanceInit = performanceCheckbox.getState();
    standardInit = standardCheckbox.getState();
  }
  
  protected void resetInitialState() 
  {
	// The superclass receives the program text as typed, before it is overwritten below, so this
	// call must stay first.
	super.resetInitialState(programComboBox.getText());
    programComboBox.setText(progInit);
    argsComboBox.setText(argsInit);
    wdComboBox.setText(wdInit);
    synchCheckbox.setState(synchInit);
    performanceCheckbox.setState(performanceInit);
    // A radio button of a group cannot be cleared, only the other one selected.
    (standardInit ? standardCheckbox : detailedCheckbox).setState(true);
  }

  // -------------------------------------------------------------------------
  void programDotsButton_Action(ActionEvent evt)
  {
    // The program chooser comes from the control panel and is restricted to executables on every
    // use.
    VTUnixDirectoryDialog filechooser = m_cp.getProgramFileDialog();
    filechooser.setOnlyExecutables(true);
    
    FrameView.autoPosition(filechooser, this);
    
    // With no program typed, browsing starts at the working directory text; when both are empty it
    // starts from an empty path.
    String currentFile = programComboBox.getText().trim();
    if (currentFile.length() == 0)
      currentFile = wdComboBox.getText().trim();

    String sfile = filechooser.displayDialog("Program to Run", currentFile, "*");  // NLS
    if (sfile != null)
    {
      programComboBox.setText(sfile);
      // The directory is filled from the chooser only when the user has not typed one, so a
      // directory the user entered is never replaced.
      if (wdComboBox.getText().length() == 0)
        wdComboBox.setText(filechooser.getDirectory());
    }
  }

  // -------------------------------------------------------------------------
  void wdDotsButton_Action(ActionEvent evt)
  {
    if ( m_filechooser== null )
    {
      // Find the frame to pass to the dialog.
      Container ancestor = this;
      // Walks up the container chain to the nearest Frame; if it reaches null first, the control
      // panel's frame becomes the owner.
      Frame frame;
	    while (true)
	    {
	      if (ancestor == null)
	      {
	        frame=ControlPanel.getInstance().getFrame();
	        break;
	      }
	      if (ancestor instanceof Frame)
	      {
	        frame = (Frame)ancestor;
	        break;
 	      }

	      ancestor=ancestor.getParent();
	    }

	    m_filechooser=new VTUnixDirectoryDialog("Directory",frame,true,VTUnixDirectoryDialog.DIRS_ONLY);
    }
    
    // A null result means no selection was made, and the field is left unchanged.
    String sfile = m_filechooser.displayDialog(wdComboBox.getText(), "*");
    if (sfile != null)
      wdComboBox.setText(sfile);
  }

  // -------------------------------------------------------------------------
  boolean runCurrentProgram()
  {
    // Runs without the dialog being shown: the synch box is refreshed from saved state and the
    // gate is cleared so that runButton_Action goes ahead.
    synchCheckbox.setState(m_globalState.m_savedState.getBooleanProperty("IsSynched", false));  // NLS
    m_hideRunBox = false;  // Dialog is not for real. Don't hide it.
    return(runButton_Action(null));
  }

  // -------------------------------------------------------------------------
  boolean runButton_Action(ActionEvent evt)
  {
    // Validate the environment variable table first.
    if (!envPanel.commitEdits()) return false ;
    
    // Returns false without doing anything when neither show() nor runCurrentProgram() has cleared
    // the gate since the last run set it.
    if (m_hideRunBox)
      // Dialog is not real. We are just setting properties.
      return(false);

    // Set before any check so a successful run ends with the dialog hidden; each early failure
    // below clears it again, together with m_actionStarted.
    m_hideRunBox = true;  // Hide the box if we are finished.
    m_actionStarted = true;
    m_atomCommand = "";
    boolean runOk = true;

    // wdComboBox.saveState() runs on the typed text before the empty-directory fallback, while
    // RunWD in saved state later receives the value actually used.
    String wd = new String(wdComboBox.getText().trim());

    wdComboBox.saveState();

    if (wd.length() == 0)
      wd = m_eventDB.getWorkingDirectory();

    try
    {
      // A missing or protected directory shows a message and returns false, leaving the dialog
      // open and usable.
      m_eventDB.ProcessSetWorkingDir(wd);
    }
    catch (FileNotFoundException fnfe)
    {
      MessageHandler.getInstance().handleMessage(this,new Message(0,"UnknownWD",wd),fnfe);
      m_actionStarted = false;
      m_hideRunBox = false; // Don't exit the dialog.
      return(false);
    }
    catch (com.dec.vt.lib.SecurityException se)
    {
      MessageHandler.getInstance().handleMessage(this,new Message(0,"ProtectedDir",wd),se);
      m_actionStarted = false;
      m_hideRunBox = false; // Don't exit the dialog.
      return(false);
    }


    // setProgram() adds the directory in front of relative names; a null result also returns false
    // and keeps the dialog open.
    String program = setProgram();  // Get program.

    if (program == null)
    {
      m_actionStarted = false;
      m_hideRunBox = false; // Don't exit the dialog.
      return(false);
    }

    programComboBox.saveState();

    String args;

    // Split the arguments, keeping quoted strings together.
    int nextEmpty=0;
    String temp=null;
    int strmode=0;

    args = new String(argsComboBox.getText());

    argsComboBox.saveState();
    // The array has one slot for each whitespace token plus one; quoted groups use fewer slots,
    // and slots past the last argument stay null.
    StringTokenizer st = new StringTokenizer(args);
    String[] argv = new String[st.countTokens()+1];
    while (st.hasMoreTokens())
    {
      String token=st.nextToken();
      // Example: -f "a b" c gives the tokens -f, "a, b" and c. -f is stored, "a opens a
      // double-quote group, and b" closes it, so the result is -f, "a b", c, with the quote marks
      // kept inside the argument.
      if(strmode==0)
      {
        if(token.charAt(0)=='"')
        {
          strmode=2;
          temp="";
        }
        else if (token.charAt(0)=='\'')
        {
          strmode=1;
          temp="";
        }
      }
      // strmode 0 stores tokens directly, 2 collects tokens until one ends in a double quote, and
      // 1 collects until one ends in a single quote. Collected tokens are rejoined with single
      // spaces, so runs of spaces inside quotes shrink to one; a token such as "x" opens and
      // closes a group at once.
      if(strmode==0)
      {
        argv[nextEmpty++]=token;
      }
      else if(strmode==2)
      {
        if(token.charAt(token.length()-1)=='"')
        {
          strmode=0;
          argv[nextEmpty++]=temp.concat(token);
          temp="";
        }
        else temp += token + " ";
      }
      else if(strmode==1)
      {
        if(token.charAt(token.length()-1)=='\'')
        {
          strmode=0;
          argv[nextEmpty++]=temp.concat(token);
          temp="";
        }
        else temp += token + " ";
      }
    }

    // Cleanup the Selected... interface-registry before running...
    Useage.getInstance().clearInUse(0);

    // Compares against the previous RunFile before it is overwritten below; a different program
    // triggers shutdownPinned().
    if (!m_globalState.m_savedState.getProperty("RunFile").equals(program))
    {
      ViewHandler.getInstance().shutdownPinned();
    }

    // Now save the valid entries
    m_globalState.m_savedState.put("RunFile",(program==null)?"":program);  // NLS
    m_globalState.m_savedState.put("RunArgs",(args==null)?"":args);  // NLS
    m_globalState.m_savedState.put("RunWD",(wd==null)?"":wd);  // NLS

    // Save the specified env-variables.
    envPanel.writeProperties();

    // Enable profiling when performance analysis is selected.
    if(performanceCheckbox.getState())
    {
        m_globalState.m_savedState.put("PerfAnalysisEnabled",true);  // NLS
        
        try 
        { 
	      // If profiling is refused, a message is shown and the flag is stored as false, but the
	      // run continues.
	      ProgramModel.getInstance().getEventDB().ProfileEnable("All", 65535);  // NLS
        } 
        catch (BadValueException ex) 
        { 
          MessageHandler.getInstance().handleMessage(this,new Message(0),ex);
          m_globalState.m_savedState.put("PerfAnalysisEnabled",false);	// NLS
        }
    }
    else
    {
        m_globalState.m_savedState.put("PerfAnalysisEnabled",false);  // NLS
    }

    // Turn 'unguarded data' on when the detailed analysis mode is chosen.
    RuleSetupDialog.getInstance().enableUnguardedDataRule(detailedCheckbox.getState());


    // The position passed to the event database is the control panel's location plus 100 on each
    // axis; a panel at 40,60 gives 140,160.
    Point pt = m_cp.getLocation();
    m_eventDB.ProcessSetWindow(100 + pt.x,100 + pt.y);

    int idx;

    // Collect the specified env-variables.
    int envcount = envPanel.getCount();
    // Three extra slots follow the table's variables; with two table rows the array has five
    // entries, and indexes 2 to 4 hold XAPPLRESDIR, JAVA_HOME and CLASSPATH.
    String[] envp = new String[envcount+3];
    for(idx = 0; idx < envcount; idx++)
    {
        envp[idx] = envPanel.getVarAt(idx);
    }

    // These values come from Java system properties, not from the process environment; a missing
    // property gives an empty assignment such as JAVA_HOME=.
    String xappld = System.getProperty("XAPPLRESDIR");
    if (xappld == null)
      xappld = "";
    String javahome = System.getProperty("JAVA_HOME");
    if (javahome == null)
      javahome = "";
    String clspath = System.getProperty("CLIENT_CLASSPATH");
    if (clspath == null)
      clspath = "";


    envp[envcount]   = new String("XAPPLRESDIR=" + xappld);	// NLS
    envp[envcount+1] = new String("JAVA_HOME=" + javahome);	// NLS
    envp[envcount+2] = new String("CLASSPATH=" + clspath);	// NLS

    try
    {
      // IsSynched is saved only when the event database accepts the setting; on failure a message
      // is shown and the run still continues.
      m_eventDB.ProcessEnableSynchEvents(synchCheckbox.getState() ? 0xffff : 0);
      m_globalState.m_savedState.put("IsSynched",synchCheckbox.getState());  // NLS
    }
    catch (VTException vte)
    {
      MessageHandler.getInstance().handleMessage(this,new Message(0,"NoOptions"),vte);
      m_actionStarted = false;
    }

    // A non-zero count of rules that fail validation makes the dialog ask the user whether to run
    // anyway.
    int invalidRules = RuleSetupDialog.getInstance().validateRulesByTable();
    if (invalidRules != 0)
    {
      String invalidRuleString;

      if (invalidRules == 1)
        invalidRuleString = "One rule fails validation against this program:";
      else
        invalidRuleString = Integer.toString(invalidRules) + " rules fail validation against this program:";

      String messages[] = {invalidRuleString, program,
                           "Edit rules before running if you want to see violations."};
      String options[] = {"Run Now", "Cancel"};

      int buttonNum;
      buttonNum = Util.showQuestionDialog(this,
                                          "Invalid Rules",
                                          Util.getImage(28),
                                          messages,
                                          options,
                                          0,
                                          99L);
      // Index 0 is Run Now in the options array; any other result cancels and keeps the dialog
      // open.
      if (buttonNum != 0)  // dialog-number-based test
      {
        m_actionStarted = false;
        m_hideRunBox = false; // Don't exit the dialog.
        return(false);
      }
    }

    // Make sure the optionsDialog is not null.
    if (OptionsDialog.getInstance() == null)
    {
      new OptionsDialog(m_parent);
    }

    OptionsDialog.getInstance().loggingOptions(true);
    
    // Make sure a log file is open when the rules need one.
    if (RuleSetupDialog.getInstance().needLogFile()) 
    {
      LogFile logfile = LogFile.m_instance;
      LogDialog logdialog = LogDialog.m_instance;
       
      // A file name is requested only when the log is in neither open state, and the prompt
      // repeats for as long as getFilenameAndOpen() returns 0.
      if ((logfile.getState() != LogFile.OPEN_ON) && (logfile.getState() != LogFile.OPEN_OFF))
      {
        int out = logdialog.getFilenameAndOpen();
        while (out == 0) 
        {
          logdialog.invalidate();
          out = logdialog.getFilenameAndOpen();
        }
      }
    } 

    try
    {
      // When instrumentation is needed, the previously used command is offered if one exists,
      // otherwise the default one, and the run is handed to the instrumentation dialog.
      if (m_eventDB.ProcessNeedsInstrumentation())
      {
        boolean previousInstrumentationFound;
        if (m_eventDB.ProcessAlreadyInstrumented())
        {
          m_atomCommand = m_eventDB.ProcessGetPreviousInstrumentation();
          previousInstrumentationFound = true;
        }
        else
        {
          m_atomCommand = m_eventDB.ProcessGetDefaultInstrumentation();
          previousInstrumentationFound = false;
        }

        AtomInstDialog atomid = new AtomInstDialog((Frame)getParent(),this,true,previousInstrumentationFound,m_atomCommand,program,wd,argv,envp);
        // Its return value replaces m_hideRunBox, so the finally block hides this dialog only when
        // that dialog returns true.
        m_hideRunBox = atomid.displayDialog(); // Show the inst. dialog. Only hide run dialog for the OK case.
      }
      else
      {
        // Direct run: wait cursors go on this dialog and in the views, then the program model
        // starts the program and the control panel's runProgram() is called.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ViewHandler.getInstance().setWaitCursor(true);
        m_pm.runProgram(this, program, argv, envp);
        m_cp.runProgram();
      }
    }
    catch (VTException vttex)
    {
      // runOk becomes false only here; cancelling the instrumentation dialog still returns true.
      MessageHandler.getInstance().handleMessage(this,new Message(0,"CannotRun",program),vttex);
      runOk = false;
      m_hideRunBox = false; // Don't exit the dialog.
    }
    finally
    {
      // Runs on every path out of the try, so both cursors are reset even after an exception.
      setCursor(Cursor.getDefaultCursor());
      ViewHandler.getInstance().setWaitCursor(false);
      if (m_hideRunBox)
        setVisible(false);
    }

    m_actionStarted = false;

    return(runOk);
  }

  void EnterHit(ActionEvent e)
  {
    // Enter in any of the three combo boxes starts a run just like the Run button; the boolean
    // result is discarded.
    runButton_Action(e);
  }

  // -------------------------------------------------------
  void RunDialog_ComponentShown(ComponentEvent event)
  {
    // Puts the focus in the program field each time the dialog appears.
    programComboBox.requestFocus();
  }
  
  // Prefix relative program names with the working directory.
  public String setProgram() 
  {
    // Example: the program bin/app with the directory /home/u and FILESEP / becomes
    // /home/u/bin/app. An absolute name, an empty name, a name starting with ~ or an empty
    // directory leaves the text unchanged.
    String newpgm = new String(programComboBox.getText().trim());
    
    // Only the absolute-path test uses the translated path; the text that gets the directory
    // prefix is the untranslated trimmed entry.
    File testFile = new File(m_eventDB.TranslatePath(newpgm));
    if(!testFile.isAbsolute())
    {
        if(newpgm.length() > 0 && testFile.toString().charAt(0) != '~')
        {
            String wd = new String(wdComboBox.getText().trim());
            if (wd.length() > 0)
            {
                newpgm = wd + FILESEP + newpgm;
            }
        }
    }
    
    return(super.setProgram(newpgm));    // Handle combo box & ProgramModel.
  }

  // Shows or hides the environment variables panel.
  public class envDownButtonAction implements JCActionListener
  {
    public void actionPerformed(JCActionEvent evt)
    {
      // Both arrow buttons share this listener, so each click of either one flips the panel.
      m_envDisplayed = !m_envDisplayed;

      if (m_envDisplayed == true)
      {
        envPanel.setVisible(true);
        
        RunDialog.this.envUpButton.setVisible(true);
        RunDialog.this.envDownButton.setVisible(false);
        
        // Validating first gives the panel its real size before its height is read.
        programPanel.validate();        

        int dlgHeight = RunDialog.this.getSize().height; 
        int envPanelHeight = envPanel.getSize().height;
        
        // Example: a 300-pixel dialog with a 150-pixel panel grows to 300 + 150 + 20 = 470.
        RunDialog.this.setSize(new Dimension( RunDialog.this.getSize().width, dlgHeight + envPanelHeight + 20));           
      }
      else
      {
        envPanel.setVisible(false);    
        
        RunDialog.this.envUpButton.setVisible(false);
        RunDialog.this.envDownButton.setVisible(true);
        
        programPanel.validate();              
  
        int dlgWidth = RunDialog.this.getSize().width;
        
        // pack() shrinks the dialog to its preferred size without the hidden panel, then the old
        // width is restored so only the height changes.
        RunDialog.this.pack();
        RunDialog.this.setSize(new Dimension( dlgWidth, RunDialog.this.getSize().height)); 
      }       
    }   
  }

  // -------------------------------------------------------
  static class SymComponent extends ComponentAdapter
  {
    private RunDialog owner;
     
    public void componentShown(ComponentEvent event)
    {
      // Only events whose source is the owning dialog are forwarded.
      if (event.getSource() == owner)
        owner.RunDialog_ComponentShown(event);
    }
   
    SymComponent(RunDialog component)
    {
      this.owner = component;
    }
  }

  // -------------------------------------------------------
  static class SymWindow extends WindowAdapter
  {
    private RunDialog owner;
 
    public void windowClosing(WindowEvent event)
    {
      if (event.getSource() == owner)
        owner.RunDialog_WindowClosing(event);
    }
   
    SymWindow(RunDialog component)
    {
      this.owner=component;
    }
  }

  // -------------------------------------------------------
  class SymAction implements java.awt.event.ActionListener
  {
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      // Drops every event while an action is under way or after Cancel, until show() clears the
      // flag.
      if (m_actionStarted)	// If we already got one.
        return;

      Object object = event.getSource();
      if (object == cancelButton)
        CancelButton_Action(event);
      else if (object == programDotsButton)
        programDotsButton_Action(event);
      else if (object == wdDotsButton)
        wdDotsButton_Action(event);
      else if (object == runButton)
        runButton_Action(event);
      else if (object == programComboBox)
        EnterHit(event);
      else if (object == argsComboBox)
        EnterHit(event);
      else if (object == wdComboBox)
        EnterHit(event);
    }
  }

} // Public class RunDialog

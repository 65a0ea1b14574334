/*
 * Builds and runs a modal options dialog with two tab pages, general and data collection. Its
 * controls are loaded from the GlobalState saved-state properties, the ProgramModel update time
 * and the LogFile state. show refreshes the synch and trace controls, then enables or disables
 * controls according to the ControlPanel state before displaying the dialog. OK writes each
 * changed setting back to the saved state and, when an EventDB exists, pushes collection changes
 * to it; the trace-file part goes through loggingOptions, which can keep the dialog open on
 * failure. Cancel and closing the window clear an in-use mark and hide the dialog. The constructor
 * stores itself in a static field that getInstance returns.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoReadException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCTabManager;
import jclass.util.JCUtilConverter;

/**
 * The widgets are kept as fields so that show, OKButton_Action and loggingOptions can read and
 * change them after the constructor has built them.
 */
public class OptionsDialog extends Dialog {
  /**
   * Holds the most recently constructed dialog. It stays null until a constructor runs, so
   * getInstance returns null before then.
   */
  private static OptionsDialog m_instance = null;
  private ProgramModel m_programModel;
  private GlobalState m_globalState;
  /**
   * Taken from LogFile.m_instance in the constructor. Its getState value decides both whether the
   * trace checkbox is checked and whether the file-name field is filled.
   */
  private LogFile m_logfile;
  ButtonPanel buttonPanel;
  Button OKButton;
  Button CancelButton;
  Button HelpButton;
  JCTabManager tabManager;
  VTBorderPanel generalPanel;
  VTBorderPanel DebugPanel;
  CheckboxGroup DebugRadioGroup;
  Checkbox DebugCLButton;
  Checkbox DebugGUIButton;
  Panel DynamicUpdatePanel;
  Label IntervalLabel1;
  Choice DynamicIntervalChoice;
  Label IntervalLabel2;
  Checkbox DeletedObjectsBox;
  Checkbox SystemEventsCheckbox;
  Checkbox SynchCheckbox;
  VTBorderPanel dataPanel;
  Checkbox TSECheckbox;
  Panel CallStackPanel;
  Label DisplayLabel;
  Choice CallStackChoice;
  Label LevelsLabel;
  Checkbox keyCheckbox;
  Checkbox onceCheckbox;
  VTBorderPanel logPanel;
  Checkbox LogCheckbox;
  Panel LogFilePanel;
  Label LogFileLabel;
  /**
   * Editable trace file name field. loggingOptions opens or verifies its trimmed text, and the
   * dots button can fill it from a file dialog.
   */
  VTComboBox LogFileTextField;
  Button LogFileDotsButton;
  Panel diskBufferPanel;
  Label diskSpaceLabel;
  Choice diskSpaceChoice;
  Checkbox libCheckbox;

  public OptionsDialog(Frame parent)
  {
    // The true argument makes the dialog modal, so super.show in show returns only after OK,
    // Cancel or a window close hides the dialog again.
    super(parent,true);
    // Every new dialog replaces the previous one as the instance that getInstance hands out.
    m_instance = this;
    setLayout(new GridBagLayout());
    {
      setVisible(false);
      setSize(400,340);
      tabManager = new JCTabManager();
      tabManager.setInsets(new Insets(0,0,0,0));
      // The string is split at the newline into two tab labels, General and Data Collection. They
      // match the two pages that are added to the tab manager below in the same order.
      tabManager.setTabLabels(JCUtilConverter.toStringList(new String("General\nData Collection"),'\n'));
      {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The tab manager sits in row 0 and takes all extra space through weights of 1.0 and BOTH
        // fill. The button row in row 1 keeps its natural height.
        gridBagConstraints.insets = new Insets(10,10,0,10);
        ((GridBagLayout)getLayout()).setConstraints(tabManager,gridBagConstraints);
        add(tabManager);
      }
      generalPanel = new VTBorderPanel();
      {
        GridBagLayout layout = new GridBagLayout();
        generalPanel.setLayout(layout);
        tabManager.add(generalPanel);
        {
          DebugPanel = new VTBorderPanel("Debugger Interface");
          DebugRadioGroup = new CheckboxGroup();
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            // Rows on the general page are set by gridy, not by add order: synch box row 0, system
            // events row 1, deleted objects row 2, update interval row 3, debugger panel row 5.
            // Only this last row has weighty, so it takes the leftover height and the rows above
            // stay packed toward the top.
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(10,0,0,0);
			                // When BasicUtils.isVMS() is true, the debugger panel is never placed
			                // on the page. Its radio buttons are still created and set below, so
			                // OK still reads them and writes DebugGUIFlag.
			                if(!BasicUtils.isVMS())
				{
            ((GridBagLayout)generalPanel.getLayout()).setConstraints(DebugPanel,gridBagConstraints);
            generalPanel.add(DebugPanel);
			                }
          }
          // Both buttons share DebugRadioGroup, so selecting one deselects the other. Command line
          // starts selected, and the constructor later overrides this from the saved flag.
          DebugCLButton = new Checkbox("Command line",DebugRadioGroup,true);
          DebugPanel.add(DebugCLButton);
          DebugCLButton.setState(true);
          DebugGUIButton = new Checkbox("Graphical",DebugRadioGroup,false);
          DebugPanel.add(DebugGUIButton);
        }
        DynamicUpdatePanel = new Panel();
        {
          GridBagLayout dynamicUpdateLayout = new GridBagLayout();
          DynamicUpdatePanel.setLayout(dynamicUpdateLayout);
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(10,10,0,0);
            ((GridBagLayout)generalPanel.getLayout()).setConstraints(DynamicUpdatePanel,gridBagConstraints);
            generalPanel.add(DynamicUpdatePanel);
          }
          IntervalLabel1 = new Label("Update dynamic windows every");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(0,0,0,0);
            ((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(IntervalLabel1,gridBagConstraints);
            DynamicUpdatePanel.add(IntervalLabel1);
          }
          DynamicIntervalChoice = new Choice();
          // The entries are seconds. OK multiplies the selected value by 1000 for
          // ProgramModel.setUpdateTime, and the constructor selects the entry equal to
          // getUpdateTime()/1000.
          DynamicIntervalChoice.addItem("1");
          DynamicIntervalChoice.addItem("2");
          DynamicIntervalChoice.addItem("3");
          DynamicIntervalChoice.addItem("4");
          DynamicIntervalChoice.addItem("5");
          DynamicIntervalChoice.addItem("10");
          DynamicIntervalChoice.addItem("15");
          DynamicIntervalChoice.addItem("30");
          try {
            // Choice.select(int) throws IllegalArgumentException for an index outside the list.
            // With eight items, index 0 is in range, and the catch lets construction continue in
            // any case.
            DynamicIntervalChoice.select(0);
          } catch (IllegalArgumentException e) { }
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(0,0,0,0);
            ((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(DynamicIntervalChoice,gridBagConstraints);
            DynamicUpdatePanel.add(DynamicIntervalChoice);
          }
          IntervalLabel2 = new Label("second(s).");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(0,8,0,0);
            ((GridBagLayout)DynamicUpdatePanel.getLayout()).setConstraints(IntervalLabel2,gridBagConstraints);
            DynamicUpdatePanel.add(IntervalLabel2);
          }
        }
        DeletedObjectsBox = new Checkbox("Show deleted objects");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 2;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(5,10,0,0);
          ((GridBagLayout)generalPanel.getLayout()).setConstraints(DeletedObjectsBox,gridBagConstraints);
          generalPanel.add(DeletedObjectsBox);
        }
        SystemEventsCheckbox = new Checkbox("Display system runtime library internal objects");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 1;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(5,10,0,0);
          ((GridBagLayout)generalPanel.getLayout()).setConstraints(SystemEventsCheckbox,gridBagConstraints);
          generalPanel.add(SystemEventsCheckbox);
        }
        SynchCheckbox = new Checkbox("Synchronize analysis with program, to enable alarm debugging");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(10,10,0,0);
          ((GridBagLayout)generalPanel.getLayout()).setConstraints(SynchCheckbox,gridBagConstraints);
          generalPanel.add(SynchCheckbox);
        }
      }
      dataPanel = new VTBorderPanel();
      {
        GridBagLayout layout = new GridBagLayout();
        dataPanel.setLayout(layout);
        // The data page starts hidden. Both pages are handed to the tab manager in the same order
        // as the tab labels.
        dataPanel.setVisible(false);
        tabManager.add(dataPanel);
        TSECheckbox = new Checkbox("Collect thread scheduling events");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          // Rows on the data page: thread scheduling row 0, key row 1, once row 2, library row 3,
          // call stack row 4, disk buffer row 5, trace panel row 6. The add order below differs,
          // but gridy decides the placement.
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 0;
          gridBagConstraints.weighty = 1.0;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(10,10,0,0);
          ((GridBagLayout)dataPanel.getLayout()).setConstraints(TSECheckbox,gridBagConstraints);
          dataPanel.add(TSECheckbox);
        }
        CallStackPanel = new Panel();
        {
          GridBagLayout callStackLayout = new GridBagLayout();
          CallStackPanel.setLayout(callStackLayout);
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(5,10,0,0);
            ((GridBagLayout)dataPanel.getLayout()).setConstraints(CallStackPanel,gridBagConstraints);
            dataPanel.add(CallStackPanel);
          }
          DisplayLabel = new Label("Show");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            ((GridBagLayout)CallStackPanel.getLayout()).setConstraints(DisplayLabel,gridBagConstraints);
            CallStackPanel.add(DisplayLabel);
          }
          CallStackChoice = new Choice();
          // The entries are call-stack depths as text. OK parses the selected text with Integer,
          // and the constructor selects the entry whose text equals the saved CallDepth.
          CallStackChoice.addItem("0");
          CallStackChoice.addItem("1");
          CallStackChoice.addItem("4");
          CallStackChoice.addItem("8");
          CallStackChoice.addItem("10");
          CallStackChoice.addItem("16");
          CallStackChoice.addItem("20");
          CallStackChoice.addItem("32");
          CallStackChoice.addItem("64");
          CallStackChoice.addItem("128");
          try {
            CallStackChoice.select(0);
          } catch (IllegalArgumentException e) { }
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(5,5,0,0);
            ((GridBagLayout)CallStackPanel.getLayout()).setConstraints(CallStackChoice,gridBagConstraints);
            CallStackPanel.add(CallStackChoice);
          }
          LevelsLabel = new Label("level(s) of the call stack.");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(0,8,0,0);
            ((GridBagLayout)CallStackPanel.getLayout()).setConstraints(LevelsLabel,gridBagConstraints);
            CallStackPanel.add(LevelsLabel);
          }
        }
        keyCheckbox = new Checkbox("Collect Key Events");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 1;
          gridBagConstraints.weighty = 1.0;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(0,10,0,0);
          ((GridBagLayout)dataPanel.getLayout()).setConstraints(keyCheckbox,gridBagConstraints);
          dataPanel.add(keyCheckbox);
        }
        onceCheckbox = new Checkbox("Collect Once Events");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 2;
          gridBagConstraints.weighty = 1.0;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(0,10,0,0);
          ((GridBagLayout)dataPanel.getLayout()).setConstraints(onceCheckbox,gridBagConstraints);
          dataPanel.add(onceCheckbox);
        }
        logPanel = new VTBorderPanel();
        {
          GridBagLayout logLayout = new GridBagLayout();
          logPanel.setLayout(logLayout);
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 6;
            gridBagConstraints.weighty = 1.0;
            // The trace panel fills its cell in both directions and is the only data-page item
            // with a bottom inset, which leaves a 10-pixel margin under it.
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(5,10,10,10);
            ((GridBagLayout)dataPanel.getLayout()).setConstraints(logPanel,gridBagConstraints);
            dataPanel.add(logPanel);
          }
          LogCheckbox = new Checkbox("Record events in a trace file");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            // Inside logPanel, the checkbox at gridy 5 sits above the file-name row at gridy 6.
            // Only the relative order of the two matters here.
            gridBagConstraints.gridy = 5;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(5,5,0,0);
            ((GridBagLayout)logPanel.getLayout()).setConstraints(LogCheckbox,gridBagConstraints);
            logPanel.add(LogCheckbox);
          }
          LogFilePanel = new Panel();
          {
            GridBagLayout logFileLayout = new GridBagLayout();
            LogFilePanel.setLayout(logFileLayout);
            {
              GridBagConstraints gridBagConstraints = new GridBagConstraints();
              gridBagConstraints.gridx = 0;
              gridBagConstraints.gridy = 6;
              gridBagConstraints.weightx = 1.0;
              gridBagConstraints.weighty = 1.0;
              gridBagConstraints.anchor = GridBagConstraints.WEST;
              gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
              gridBagConstraints.insets = new Insets(5,5,0,0);
              ((GridBagLayout)logPanel.getLayout()).setConstraints(LogFilePanel,gridBagConstraints);
              logPanel.add(LogFilePanel);
            }
            LogFileLabel = new Label("Trace file");
            {
              GridBagConstraints gridBagConstraints = new GridBagConstraints();
              // The children of LogFilePanel have no gridx or gridy, so GridBagLayout places them
              // left to right in add order: label, combo box, dots button. Only the combo box has
              // weightx, so it absorbs extra width.
              gridBagConstraints.weighty = 1.0;
              gridBagConstraints.fill = GridBagConstraints.NONE;
              gridBagConstraints.insets = new Insets(5,0,0,0);
              ((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileLabel,gridBagConstraints);
              LogFilePanel.add(LogFileLabel);
            }
            LogFileTextField = new VTComboBox();
            {
              GridBagConstraints gridBagConstraints = new GridBagConstraints();
              gridBagConstraints.weightx = 1.0;
              gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
              gridBagConstraints.insets = new Insets(0,0,0,0);
              ((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileTextField,gridBagConstraints);
              LogFilePanel.add(LogFileTextField);
            }
            LogFileDotsButton = new Button();
            // SymAction dispatches on the event source, so this action command is not what routes
            // the click.
            LogFileDotsButton.setActionCommand("button");
            LogFileDotsButton.setLabel("...");
            {
              GridBagConstraints gridBagConstraints = new GridBagConstraints();
              gridBagConstraints.fill = GridBagConstraints.NONE;
              gridBagConstraints.insets = new Insets(0,5,0,5);
              ((GridBagLayout)LogFilePanel.getLayout()).setConstraints(LogFileDotsButton,gridBagConstraints);
              LogFilePanel.add(LogFileDotsButton);
            }
          }
        }
        diskBufferPanel = new Panel();
        {
          GridBagLayout diskBufferLayout = new GridBagLayout();
          diskBufferPanel.setLayout(diskBufferLayout);
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 5;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(5,10,0,0);
            ((GridBagLayout)dataPanel.getLayout()).setConstraints(diskBufferPanel,gridBagConstraints);
            dataPanel.add(diskBufferPanel);
          }
          diskSpaceLabel = new Label("Space used for event buffering");
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            ((GridBagLayout)diskBufferPanel.getLayout()).setConstraints(diskSpaceLabel,gridBagConstraints);
            diskBufferPanel.add(diskSpaceLabel);
          }
          diskSpaceChoice = new Choice();
          // Entries after Default are sizes written as number, space and MB. OK takes the text
          // before the first space as the number, so 16 MB gives 16 and Default gives 0. The
          // constructor's switch maps a saved number back to its index.
          diskSpaceChoice.addItem("Default");
          diskSpaceChoice.addItem("1 MB");
          diskSpaceChoice.addItem("2 MB");
          diskSpaceChoice.addItem("4 MB");
          diskSpaceChoice.addItem("8 MB");
          diskSpaceChoice.addItem("16 MB");
          diskSpaceChoice.addItem("32 MB");
          diskSpaceChoice.addItem("64 MB");
          diskSpaceChoice.addItem("128 MB");
          diskSpaceChoice.addItem("256 MB");
          diskSpaceChoice.addItem("512 MB");
          diskSpaceChoice.addItem("1024 MB");
          try {
            diskSpaceChoice.select(0);
          } catch (IllegalArgumentException e) { }
          {
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            ((GridBagLayout)diskBufferPanel.getLayout()).setConstraints(diskSpaceChoice,gridBagConstraints);
            diskBufferPanel.add(diskSpaceChoice);
          }
        }
        libCheckbox = new Checkbox("Collect events for all system runtime library internals");
        {
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 3;
          gridBagConstraints.weighty = 1.0;
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.insets = new Insets(0,10,0,0);
          ((GridBagLayout)dataPanel.getLayout()).setConstraints(libCheckbox,gridBagConstraints);
          dataPanel.add(libCheckbox);
        }
      }
      setTitle("Options");
      OKButton = new Button("OK");
      CancelButton = new Button("Cancel");
      HelpButton = new Button("Help");
      buttonPanel = new ButtonPanel(OKButton,CancelButton,HelpButton);
      {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Adds internal horizontal padding to the button row, widening its minimum width within
        // the dialog's layout.
        gridBagConstraints.ipadx = 103;
        ((GridBagLayout)getLayout()).setConstraints(buttonPanel,gridBagConstraints);
        add(buttonPanel);
      }
    }
    // Closing the window through its frame is routed to the same path as Cancel.
    addWindowListener(new SymWindow(this));
    {
      // One SymAction instance serves the Cancel, OK and dots buttons and picks the handler by
      // event source. Help has its own listener that passes a fixed id to VTHelp.display.
      SymAction lSymAction = new SymAction();
      LogFileDotsButton.addActionListener(lSymAction);
      CancelButton.addActionListener(lSymAction);
      OKButton.addActionListener(lSymAction);
      HelpButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            VTHelp.getInstance().display(552L);
          }
        });
    }
    // Initialization
    m_programModel = ProgramModel.getInstance();
    // Each boolean property missing from the saved state reads as false, so a fresh saved state
    // shows every one of these boxes unchecked.
    m_globalState = GlobalState.getInstance();
    SynchCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("IsSynched",false));
    TSECheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("DoesTSE",false));
    onceCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("DoesOnce",false));
    keyCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("DoesKey",false));
    libCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("DoesLibc",false));
    SystemEventsCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents",false));
    DeletedObjectsBox.setState(
      m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects",false));

    /* Gets the initial value that indicates which debugger interface to use,
     * and sets the appropriate checkbox to reflect it. */
    if (
      m_globalState.m_savedState.getIntProperty("DebugGUIFlag",-1) != 0)
    {
      // A missing DebugGUIFlag reads as -1, which is not 0, so it selects Graphical. Only a stored
      // 0 selects Command line. OK stores 4 for graphical and 0 for command line.
      DebugGUIButton.setState(true);
    }
    else
    {
      DebugCLButton.setState(true);
    }

    // Initialize the available logging options.

    m_logfile = LogFile.m_instance;
    // Log states OPEN_ON and OPEN_OFF are the only ones that check the trace box. loggingOptions
    // treats the same two states as an open trace file.
    if (m_logfile.getState() == LogFile.OPEN_ON ||
        m_logfile.getState() == LogFile.OPEN_OFF)
    {
      LogCheckbox.setState(true);
    }
    else
    {
      LogCheckbox.setState(false);
    }

    // The file name field is filled for every log state except EMPTY.
    if (m_logfile.getState() != LogFile.EMPTY)
    {
      // OK keeps the field's text as typed. loggingOptions later compares that text with
      // getFilename to decide whether the file must be reopened.
      LogFileTextField.setText(m_logfile.getFilename());
    }
    // A missing CallDepth reads as -1. That text matches no entry, so select(String) changes
    // nothing and index 0 stays chosen.
    int cd = m_globalState.m_savedState.getIntProperty("CallDepth",-1);
    CallStackChoice.select(new Integer(cd).toString());
    // Maps the saved buffer size in MB to its entry index; for example, 16 gives index 5 and 0
    // gives Default at index 0. A missing property (-1) or any unlisted value falls to default and
    // keeps the earlier selection of index 0.
    switch (m_globalState.m_savedState.getIntProperty("DiskSpace",-1))
    {
      case 0: diskSpaceChoice.select(0); break;
      case 1: diskSpaceChoice.select(1); break;
      case 2: diskSpaceChoice.select(2); break;
      case 4: diskSpaceChoice.select(3); break;
      case 8: diskSpaceChoice.select(4); break;
      case 16: diskSpaceChoice.select(5); break;
      case 32: diskSpaceChoice.select(6); break;
      case 64: diskSpaceChoice.select(7); break;
      case 128: diskSpaceChoice.select(8); break;
      case 256: diskSpaceChoice.select(9); break;
      case 512: diskSpaceChoice.select(10); break;
      case 1024: diskSpaceChoice.select(11); break;
      default: ;
    } // switch

    // getUpdateTime is in milliseconds, so 5000 selects 5. Integer division turns 2500 into 2, and
    // a value with no matching entry leaves entry 0 selected.
    DynamicIntervalChoice.select(new Integer(m_programModel.getUpdateTime()/1000).toString());
    // pack resizes the dialog to the preferred sizes of its contents, replacing the earlier
    // setSize(400,340).
    pack();
  }

  public static OptionsDialog getInstance()
  {
    return m_instance;
  }

  /**
   * Positions and refreshes the dialog before displaying it. Only the synch box and the trace
   * controls are reloaded, so the other controls keep whatever they held when the dialog was last
   * hidden, including edits that were cancelled.
   */
  public void show()
  {
    FrameView.autoPosition(this,getParent());
    SynchCheckbox.setState(
      m_globalState.m_savedState.getBooleanProperty("IsSynched",false));
    // Uses the same rule as the constructor: only OPEN_ON and OPEN_OFF check the trace box.
    LogCheckbox.setState(m_logfile.getState() == LogFile.OPEN_ON || m_logfile.getState() == LogFile.OPEN_OFF);
    if (m_logfile.getState() != LogFile.EMPTY)
    {
      LogFileTextField.setText(m_logfile.getFilename());
    }
    // The control panel state is read once here and used for all the enable decisions below.
    int cs = ControlPanel.getInstance().getState();
    // Trace file controls are disabled in control panel states STATE_REPLAYING and
    // STATE_FORWARDING_RUN, and in STATE_PAUSED_REPLAY when not ready to replay or run.
    // loggingOptions returns true at once when they are disabled.
    boolean allowed = cs!=ControlPanel.STATE_REPLAYING && cs!=ControlPanel.STATE_FORWARDING_RUN &&
      !(cs==ControlPanel.STATE_PAUSED_REPLAY && !ControlPanel.getInstance().isReadyToReplayOrRun());
    // While the trace checkbox is disabled, loggingOptions returns true at once, so OK leaves the
    // trace file untouched.
    LogCheckbox.setEnabled(allowed);
    LogFileTextField.setEnabled(allowed);
    LogFileLabel.setEnabled(allowed);
    LogFileDotsButton.setEnabled(allowed);
    // In STATE_FORWARDING_RUN the synch and collection boxes are also disabled, in other states
    // enabled again.
    SynchCheckbox.setEnabled(cs!=ControlPanel.STATE_FORWARDING_RUN);
    onceCheckbox.setEnabled(cs!=ControlPanel.STATE_FORWARDING_RUN);
    keyCheckbox.setEnabled(cs!=ControlPanel.STATE_FORWARDING_RUN);
    TSECheckbox.setEnabled(cs!=ControlPanel.STATE_FORWARDING_RUN);
    libCheckbox.setEnabled(cs!=ControlPanel.STATE_FORWARDING_RUN);
    // Because the dialog is modal, this call returns only after the dialog is hidden again.
    super.show();
  }

  /**
   * A window close is handled as Cancel. The null event is never read by CancelButton_Action.
   */
  void OptionsDialog_WindowClosing(WindowEvent event)
  {
    CancelButton_Action(null);
  }

  /**
   * Opens the control panel's file dialog, using the trimmed current name as the starting value
   * and *.trc as the pattern. A null result means nothing was chosen, and the field keeps its
   * text.
   */
  void LogFileDotsButton_Action(ActionEvent event)
  {
    String filename = LogFileTextField.getText().trim();
    ControlPanel cp = ControlPanel.getInstance();
    String pathname = cp.getLogFileDialog().displayDialog(
      "Trace File",filename,"*.trc");
    if (pathname != null)
    {
      LogFileTextField.setText(pathname);
    }
  }

  void CancelButton_Action(ActionEvent event)
  {              
    // Clears in-use mark 3 in Useage. OK clears the same mark only after loggingOptions succeeds.
    Useage.getInstance().clearInUse(3);
    // Hiding does not reset any widget. The next show reloads only the synch and trace controls.
    this.setVisible(false);
  }

  void OKButton_Action(ActionEvent event)
  {

    ProgramModel programModel = ProgramModel.getInstance();
    EventDB eventDB = ProgramModel.getEventDB();
    // bufferChanged is set when the disk buffer size differs from the saved one. Together with
    // deferredChanges, it decides whether the next-run message is shown.
    boolean bufferChanged = false;
    boolean deferredChanges = false;
    int controlPanelState = ControlPanel.getInstance().getState();
    // Changes are marked deferred when the control panel is not ready to replay or run and its
    // state is STATE_REPLAYING, STATE_RUN_PROGRAM, STATE_PAUSED_RUN, STATE_PAUSED_REPLAY or
    // STATE_FORWARDING_RUN. This flag only chooses which message is shown later; it never
    // stops a change from being saved.
    if (!ControlPanel.getInstance().isReadyToReplayOrRun() &&
        (controlPanelState==ControlPanel.STATE_REPLAYING ||
         controlPanelState==ControlPanel.STATE_PAUSED_REPLAY ||
         controlPanelState==ControlPanel.STATE_PAUSED_RUN ||
         controlPanelState==ControlPanel.STATE_FORWARDING_RUN ||
         controlPanelState==ControlPanel.STATE_RUN_PROGRAM))
    {
      deferredChanges = true;
    }
    // Parses the selected seconds; for example, 10 gives 10000 ms. Only a value that differs from
    // the current update time updates ProgramModel and saves UpdateInterval, in seconds.
    int intervalTime = (new Integer(DynamicIntervalChoice.getSelectedItem())).intValue();
    if (intervalTime*1000 != programModel.getUpdateTime())
    {
      programModel.setUpdateTime(intervalTime*1000);
      m_globalState.m_savedState.put("UpdateInterval",Integer.toString(intervalTime));
    }
    // The debugger flag is written on every OK, whether or not it changed.
    if (DebugGUIButton.getState()==true)
    {
      m_globalState.m_savedState.put("DebugGUIFlag",Integer.toString(4));
    }
    else
    {
      // Command line debugger interface.
      m_globalState.m_savedState.put("DebugGUIFlag",Integer.toString(0));
    }
    // The property is written only when the box differs from the saved value, which reads as false
    // if missing.
    if (DeletedObjectsBox.getState() !=
          m_globalState.m_savedState.getBooleanProperty("ShowDeletedObjects",false))
    {
      // put "ShowDeletedObjects" on the permanent state list
      m_globalState.m_savedState.put("ShowDeletedObjects",DeletedObjectsBox.getState());
    }

    // Runs before any data-collection setting is touched. If the trace file cannot be opened or
    // verified, the dialog stays open, but the update interval, debugger flag and deleted-objects
    // setting above are already stored.
    if (!loggingOptions(false))
    {
      return;
    }

    // From here on, the in-use mark is cleared even if a fast-forward check below returns early.
    Useage.getInstance().clearInUse(3);

    // This code is wrapped in a try block, since an exception may be
    // thrown when a data stream is enabled or disabled.
    try
    {
      // Synch is applied only when the box differs from the saved IsSynched value.
      if (SynchCheckbox.getState()!=
          m_globalState.m_savedState.getBooleanProperty("IsSynched",false))
      {
        // Each changed collection setting runs its own fast-forward check. A return leaves the
        // dialog open, and settings stored earlier in this method stay stored.
        if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }
      	// put "IsSynched" on the permanent state list
        m_globalState.m_savedState.put("IsSynched",SynchCheckbox.getState());
        if (eventDB!=null)
        {
	      // 65535 turns synch events on and 0 turns them off. IsSynched is saved first, so it
	      // stays stored even if this call throws VTException.
	      eventDB.ProcessEnableSynchEvents(SynchCheckbox.getState() ? 65535 : 0);
	    }
      }
      // bChanged records whether any of the four collection flags changed. eventTypeMask starts
      // with the low 16 bits set, and disabled event types are cleared from it below.
      boolean bChanged = false;
      int eventTypeMask = 65535;
      if (TSECheckbox.getState() !=
          m_globalState.m_savedState.getBooleanProperty("DoesTSE",false))
      {
        if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }
        bChanged = true;
        // put "DoesTSE" on the permanent state list
        m_globalState.m_savedState.put("DoesTSE",TSECheckbox.getState());
      }
      if (onceCheckbox.getState() !=
          m_globalState.m_savedState.getBooleanProperty("DoesOnce",false))
      {
        if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }
        bChanged = true;
        // put "DoesOnce" on the permanent state list
        m_globalState.m_savedState.put("DoesOnce",onceCheckbox.getState());
      }
      if (keyCheckbox.getState() !=
          m_globalState.m_savedState.getBooleanProperty("DoesKey",false))
      {
        if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }
        bChanged = true;
        // put "DoesKey" on the permanent state list
        m_globalState.m_savedState.put("DoesKey",keyCheckbox.getState());
      }
      if (libCheckbox.getState() !=
            m_globalState.m_savedState.getBooleanProperty("DoesLibc",false) )
      {

      	if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }
      	
 		bChanged = true;
        // put "DoesLibc" on the permanent state list
        m_globalState.m_savedState.put("DoesLibc",libCheckbox.getState());
     
      }
      // The mask is built from the saved values, which now hold the new states, clearing one bit
      // per disabled flag: thread scheduling 0x40, once 0x20, key 4, library 0x1000. With all four
      // off, 0xFFFF becomes 0xEF9B; with only key on, it becomes 0xEF9F.
      if (!m_globalState.m_savedState.getBooleanProperty("DoesTSE",false))
      {
        eventTypeMask &= ~0x40;
      }
      if (!m_globalState.m_savedState.getBooleanProperty("DoesOnce",false))
      {
        eventTypeMask &= ~0x20;
      }
      if (!m_globalState.m_savedState.getBooleanProperty("DoesKey",false))
      {
        eventTypeMask &= ~4;
      }
      if (!m_globalState.m_savedState.getBooleanProperty("DoesLibc",false))
      {
       eventTypeMask &= ~0x1000;
      }
      // The mask is sent only when at least one flag changed and an EventDB exists, after one more
      // fast-forward check.
      if (bChanged && eventDB != null)

	{

     if (ControlPanel.getInstance().FastForwarding())
        {
          MessageHandler.getInstance().handleMessage(this,
                                new Message(1,
                                            "Cannot change these option(s) during a Fast Forward operation.",
                                            false),
                                            null);
          return;
        }

      	eventDB.ProcessEnableEvents(eventTypeMask);

      }
      // This setting is only stored here; no EventDB call is made for it.
      if (SystemEventsCheckbox.getState() !=
          m_globalState.m_savedState.getBooleanProperty("ShowSystemEvents",false) )
      {
        // put "ShowSystemEvents" on the permanent state list
        m_globalState.m_savedState.put("ShowSystemEvents",SystemEventsCheckbox.getState());
      }

      // The selected text is parsed as the depth; for example, 16 gives 16.
      int cd = (new Integer(CallStackChoice.getSelectedItem())).intValue();
      // The depth is saved and sent only when the choice is enabled and differs from the saved
      // CallDepth.
      if (CallStackChoice.isEnabled() &&
            cd != m_globalState.m_savedState.getIntProperty("CallDepth",-1))
      {
        // put "CallDepth" on the permanent state list
        m_globalState.m_savedState.put("CallDepth",Integer.toString(cd));
        try
        {
          if (eventDB!=null)
          {
            // A NoReadException from this call is caught and dropped after CallDepth is already
            // saved, so the rest of OK continues.
            eventDB.ProcessSetCollectedCalls(cd);
          }
        }
        catch(NoReadException re)
        {
        }
      }


      int ds;
      // Default, or None, gives 0. Any other entry gives the number before its first space; for
      // example, 256 MB gives 256.
      if (diskSpaceChoice.getSelectedItem() != "None" &&
          diskSpaceChoice.getSelectedItem() != "Default")
      {
        int spaceIndex =
          diskSpaceChoice.getSelectedItem().indexOf(' ');
        ds = (new Integer(diskSpaceChoice.getSelectedItem().
                          substring(0,spaceIndex))).intValue();
      }
      else
      {
        ds = 0;
      }

      // A missing DiskSpace reads as -1, so the first OK on a fresh saved state always stores a
      // value, even 0 for Default.
      if (m_globalState.m_savedState.getIntProperty("DiskSpace",-1) != ds)
      {
        bufferChanged = true;
        // put "DiskSpace" on the permanent state list
        m_globalState.m_savedState.put("DiskSpace",Integer.toString(ds));
        if (eventDB!=null)
        {
          eventDB.ProcessSetDiskBufferSize(ds);
        }
      }
    }
    catch (VTException e)
    {
      // A VTException from any EventDB call above lands here and skips the settings after the
      // failing call. When BasicUtils.isVMS() is true and changes are deferred, a code-2 message
      // says they apply on the next run; otherwise a code-1 failure message is shown with the
      // exception.
      if (BasicUtils.isVMS() && deferredChanges == true)
      {
        MessageHandler.getInstance().handleMessage(this,
                                                   new Message(2,
                                                   "Option changes take effect on the next program run.",
                                                   false), null);
      }
      else
      {
        MessageHandler.getInstance().handleMessage(this,
                                                   new Message(1,
                                                   "Failed to change options.",
                                                   false), e);
      }
    }
    // bufferChanged is set before ProcessSetDiskBufferSize runs. So if that call threw, this
    // message can follow the one from the catch block.
    if ((bufferChanged == true)  && deferredChanges == true)
    {
      MessageHandler.getInstance().handleMessage(this,
                                                 new Message(2,
                                                 "Data buffering changes take effect on the next program run.",
                                                 false), null);
    }
    // Unlike the early returns above, the dialog is hidden after a caught VTException as well.
    this.setVisible(false);
  }

  /**
   * Returns false and shows the same fast-forward message as the checks inline in OK; otherwise
   * returns true.
   */
  private boolean OkToChange()
  {
    if (ControlPanel.getInstance().FastForwarding())
    {
      MessageHandler.getInstance().handleMessage(this,
                            new Message(1,
                                        "Cannot change these option(s) during a Fast Forward operation.",
                                        false),
                                        null);
      return false;
    }
    return true;
  }

  /**
   * Applies the trace file settings from the dialog. It returns false only when a requested file
   * cannot be opened or verified, and the caller then keeps the dialog open. ExitAfter skips the
   * early return for STATE_PAUSED_REPLAY when ready.
   */
  public boolean loggingOptions(boolean ExitAfter)
  {
    // The LogDialog instance does the actual opening or verifying of a named file.
    LogDialog logDialog = LogDialog.m_instance;
    String newFilename = LogFileTextField.getText().trim();

    // show disables the trace checkbox in the replay and forwarding states, so this covers those
    // cases.
    if (!LogCheckbox.isEnabled())
    {
      /* Do nothing, since the trace file option has been grayed out. */
      return true;
    }

    // With ExitAfter false, a paused replay that is ready to replay or run leaves the trace
    // settings untouched. With ExitAfter true, this return is skipped.
    if (!ExitAfter && ControlPanel.getInstance().getState()==ControlPanel.STATE_PAUSED_REPLAY &&
      ControlPanel.getInstance().isReadyToReplayOrRun())
    {
      // Trace options are left unchanged while the program is
      // ready to be replayed or run.
      return true;
    }

    // Depending on the current log state, either update the current
    // settings (including possibly logging state), or open a new
    // logging session.

    int state = m_logfile.getState();
    // logging is the requested state, which is compared below with the file's current state.
    boolean logging = LogCheckbox.getState();

    // When a file is open and the box stays checked with the same name as getFilename, nothing
    // changes and the method returns true.
    if (state == LogFile.OPEN_ON ||
        state == LogFile.OPEN_OFF)
    {
      // When recording, the old file is closed before anything else when recording is switched
      // off or the name changes.
      if (!logging || !newFilename.equals(m_logfile.getFilename())) // Close old and open new
      {
        // The old file is closed before the new one is opened or verified. If the steps below
        // fail, no file is left open.
        m_logfile.closeFile();
        if (logging)
        {
          // When setAndOpenFile succeeds, logging is switched on and the control panel is told
          // which file is being written. On failure, OK keeps the dialog open.
          if (logDialog.setAndOpenFile(newFilename))
          {
            m_logfile.setLogging(true);
            ControlPanel.getInstance().setWritingFile(newFilename);
            ControlPanel.getInstance().setWritingFileEnable(true);
          }
          else
          {
            return false;
          }
        }
        else // Do NOT log events
        {
          // With logging off, an empty name needs nothing more. A non-empty name is only checked
          // with setAndVerifyFile and is not opened.
          if (newFilename == null || newFilename.length() == 0)
          {
            /* Do nothing -- no trace file requested. */
          }
          else
          {
            if (!logDialog.setAndVerifyFile(newFilename))
            {
              return false;
            }
          }
        }
      }
    }
    else // Not currently logging.
    {
      // Reached for any state other than OPEN_ON and OPEN_OFF, including EMPTY. No file is closed
      // here.
      if (logging)
      {
        // Uses the same open-and-announce steps as the open-file branch above.
        if (logDialog.setAndOpenFile(newFilename))
        {
          m_logfile.setLogging(true);
          ControlPanel.getInstance().setWritingFile(newFilename);
          ControlPanel.getInstance().setWritingFileEnable(true);
        }
        else
        {
          return false;
        }
      }
      else if (newFilename == null || newFilename.length() == 0)
      {
        /* Do nothing -- no trace file requested. */
      }
      else if (!logDialog.setAndVerifyFile(newFilename))
      {
        // A name that fails verification makes OK keep the dialog open, even though logging was
        // not requested.
        return false;
      }
    }
    // True means OK may go on to the data-collection settings.
    return true;
  }

  /**
   * Window listener that keeps a reference to its dialog and forwards only closing events whose
   * source is that dialog.
   */
  static class SymWindow extends WindowAdapter
  {
    private OptionsDialog owner;
    public void windowClosing(WindowEvent event)
    {
      if (event.getSource() == owner)
      {
        owner.OptionsDialog_WindowClosing(event);
      }
    }
    SymWindow(OptionsDialog dialog)
    {
      this.owner = dialog;
    }
  }

  /**
   * Non-static, so it can compare the event source with this dialog's button fields.
   */
  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Events are told apart by object identity with the three buttons. A source that matches
      // none of them is ignored.
      Object object = e.getSource();
      if (object == CancelButton)
      {
        CancelButton_Action(e);
      }
      else if (object == OKButton)
      {
        OKButton_Action(e);
      }
      else if (object == LogFileDotsButton)
      {
        LogFileDotsButton_Action(e);
      }
    }
  }

}

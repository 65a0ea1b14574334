/*
 * Builds and runs the main window of the analysis tool: a status panel, a running graph, playback
 * buttons, a speed slider and menus, plus a state machine that enables or disables these controls.
 * The constructor lays out the widgets and routes every menu item and button to one SymAction
 * dispatcher. SymAction ignores input until finishInit has read saved settings, configured the
 * event database and set m_initComplete, and show() disables the menus with a wait cursor until
 * then. Runs, attaches and trace replays start through runProgram, attachProgram or replay. Each
 * incoming event reaches updateNow, which updates the counters, reacts to action bits and handles
 * end of input, while setStarted and setStopped switch between running and paused. Settings live
 * in GlobalState's saved state, which the statistics methods and window closing write back.
 */
import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import jclass.bwt.JCLabel;

import symantec.itools.awt.HorizontalSlider;

/**
 * This class is the main window of Visual Threads. It provides the main
 * interface for the user to load a file or binary program.
 */
	  public class ControlPanel extends FrameView implements ViewInterface, VCRInterface {
		
		/**
		  * The single instance, returned by {@link #getInstance()}.
		  */
		private static ControlPanel m_instance ;
		  /**
		   * Shared singleton whose m_savedState holds the persisted properties read in the
		   * constructor and finishInit, and written by the statistics methods and on close.
		   */
		  private GlobalState m_globalState ;
		  
		  private JCLabel  m_timeCounter ;
		  private RunningGraph   m_graph ;
		  private EventDB      m_eventDB ;
		  /**
		   * Number of the last event shown by updateEventInfo; miAttach_Action sets it back to 0.
		   */
		  private long       m_numEvents ;
		  /**
		   * Entry 13 of the summary fetched in gatherSystemInfo; a nonzero value makes
		   * debugMenu_Action show the DebugSetUid message before opening the debugger.
		   */
		  private long       m_systemFlags ;
		  private VTDatabase       m_vtb ;
		  private ProgramModel m_programModel ;
		  private VTHelp m_vtHelp = VTHelp.getInstance();
		  private AlarmDialog  m_alarmDialog ;
		  private Useage       m_useage ;
		  /**
		   * Hidden frame used as the parent of alarm, message and image dialogs; getFrame
		   * positions it before handing it out.
		   */
		  private FrameView m_errorFrame = new FrameView() ;
		  /**
		   * Set by the stop button and the Terminate menu so updateNow skips the summary window at
		   * the end; cleared whenever a run, attach or replay starts.
		   */
		  private boolean	   m_userTerminated ;
		  /**
		   * Reloaded from the saved property named by DISABLE_QUERY_TERM on each stop click, so a
		   * change made through the dialog's checkbox takes effect on the next click.
		   */
		  private boolean    m_disableQueryTerminate ;
		  private static final String DISABLE_QUERY_TERM = "DisableQueryTerminate";
		  /**
		   * Reloaded from DISABLE_QUERY_FF on each fast forward click, the same way as
		   * m_disableQueryTerminate.
		   */
		  private boolean    m_disableQueryFF ;
		  private static final String DISABLE_QUERY_FF = "DisableQueryFastForward";
		  
		  /**
		   * m_initComplete is set to true once finishInit has completed. It is used to
		   * disable all menus during startup, and to prevent updates while the
		   * ControlPanel is initializing.
		   */	  
		  private boolean m_initComplete = false ;
		  
		  /**
		   * Stored by showAtomResultsLater and read by showAtomResultsNow once the run dialog has
		   * closed; the flag tells miRun_Action and playButton_actionPerformed whether to open the
		   * results dialog.
		   */
		  String m_atomCommand ;
		  boolean m_showAtomResults = false ;
		  String m_image ;
		  String[] m_argv;
		  String[] m_envp;
		  
		  /**
		   * Per-statistic bit sets, parallel to m_statisticNames; bits inside 0x1f80 are the
		   * object type masks from statGetMaskFromType. Allocated by loadStatSettings, so the stat
		   * methods need finishInit to have run.
		   */
		  int[]    m_statsEnabled ;
		  /**
		   * Default flags per statistic from the event database; bit 4 marks a statistic enabled
		   * by default, and its 0x1f80 bits are the default masks.
		   */
		  long[]    m_statsDefaultFlags ;
		  String[]   m_statisticNames ;
		  /**
		   * Always one of the STATE_ constants; setState is the only writer and keeps the buttons
		   * and menus in step with it.
		   */
		  private int m_state ;
		  private LogFile m_logfile ;
		  private static final String m_readLabel = "Reading File:" ; 
		  private static final String m_writeLabel = "Writing File:" ;
		  
		  /**
		   * The shown code compares these values only with == and !=, so their numeric order
		   * carries no meaning here.
		   */
		  public final static  int STATE_NONE = 1 ;
		  public final static  int STATE_REPLAYING = 2 ;
		  public final static  int STATE_RUN_PROGRAM = 3 ;
		  public final static  int STATE_PAUSED_REPLAY = 7 ;
		  public final static  int STATE_PAUSED_RUN = 4 ;
		  public final static  int STATE_EOF = 5 ;
		  public final static  int STATE_TERMINATED = 6 ;
		  public final static  int STATE_FORWARDING_RUN = 8 ;
		  /**
		   * Read once when the class loads; when the system property X is set, the View menu gains
		   * the VP Data, CPU Graph, Thread Transitions and Memory Layout items.
		   */
		  public static boolean m_extensions = System.getProperty("X") != null;
		  /**
		   * 2 after a replay and 3 after a run or attach. The constructor restores it from the
		   * saved RunType property (-1 when absent), finishInit reloads the matching session for 2
		   * or 3, and closing saves it.
		   */
		  private int m_runType = 1 ;
		  /**
		   * True while a trace or program is loaded but not started, or after one has finished;
		   * the play button then starts a fresh replay or run instead of resuming, and the paused
		   * states disable stop and terminate.
		   */
		  private boolean m_firstLoadReplay ;
		  private boolean m_firstLoadRun ;
		  private boolean m_isExiting ;
		  /**
		   * True between a successful StartFastForward and the matching StopFastForward, or until
		   * setState reaches STATE_EOF or STATE_TERMINATED.
		   */
		  private boolean m_fastForwarding ;
		  /**
		   * Turned on when the image-name action arrives during a run; until then
		   * ffButton_actionPerformed shows AppInitializing instead of forwarding.
		   */
		  private boolean m_fastForwardEnabled ;
                  /**
                   * Gates the image missing dialog in updateNow; resetAskAboutImages turns it off,
                   * and each new run, attach or replay turns it back on.
                   */
                  private boolean m_askAboutImages = true ;
		  private ViewHandler m_viewHandler ;
		  private TipOfTheDay m_TOTD ;
		  private RunDialog m_runDialog ;
		  private AttachDialog m_attachDialog ;
		  private ReplayDialog m_replayDialog ;
		  private VTUnixDirectoryDialog m_programFileDialog ;
		  private VTUnixDirectoryDialog m_logOpenFileDialog ;
		  private ObjectBrowser m_browser ;
		  private SummaryView m_summary ;
		  private CleanupDialog m_cleanupDialog ;
		  private ThreadStateGraph m_threadTransistionsGraph ;
		  private MemoryLayout m_memoryLayoutGraph ;
		  private VPData m_VPData ;
		  private CpuGraph m_cpuGraph ;
		  private GraphSpeedListener m_listener ;
		  /**
		   * Each row pairs a menu label with an interval string that getGraphInterval parses; the
		   * numbers are one million per second of the label, so "0.1 sec" gives 100000.
		   */
		  private final String[][] m_graphSpeeds = {
			  { "OFF", "0" },
			  { "0.01 sec", "10000" },
			  { "0.1 sec", "100000" },
			  { "1 sec", "1000000" },
			  { "10 sec", "10000000" } } ;
		  
		  /**
		   * Must match one label in m_graphSpeeds exactly; the constructor checks that item at
		   * startup and getGraphInterval falls back to it when nothing is selected.
		   */
		  private final String m_defaultSpeed = "1 sec" ;

Panel programPanel;
Label StateLabel;
Label State;
Label programLabel;
Label programNameLabel;
Label EventsLabel;
JCLabel Events;
Label logFileLabel;
Label logfileNameLabel;
Label timeLabel;
Panel buttonPanel;
VTImageButton playButton;
VTImageButton pauseButton;
VTImageButton stopButton;
VTImageButton ffButton;
Panel sliderPanel;
Label slowLabel;
HorizontalSlider speedSlider;
Label fastLabel;
Panel timePanel;
MenuBar mainMenuBar;
Menu fileMenu;
MenuItem miRun;
MenuItem miAttach;
MenuItem miReplay;
MenuItem miTerminate;
MenuItem miDebug;
MenuItem miCleanup;
MenuItem miExit;
Menu View;
MenuItem objectBrowserMenu;
MenuItem miEventWindow;
MenuItem MonitorMenu ;
Menu GraphIntervalMenu;
MenuItem summaryView ;
MenuItem miThreadTransistions ;
MenuItem miMemoryLayout ;
MenuItem miVPData ;
MenuItem miCPUGraph ;
Menu setupMenu;
MenuItem miRuleSetup;
MenuItem miSourceDir;
MenuItem statMenu ;
MenuItem miOptions;
Menu helpMenu;
MenuItem miIntro;
MenuItem miBasicTasks;
MenuItem miGettingStarted;
MenuItem miControlPanel;
MenuItem miGlossary;
MenuItem miTOTD;
MenuItem miAbout;

	  /**
	   * Makes the Graph Interval checkbox items behave as a radio group: one item stays checked,
	   * and every change pushes the new interval to the graph and the program model.
	   */
	  class GraphSpeedListener implements ItemListener{
		  CheckboxMenuItem current ;
		  /**
		   * Finds the row whose label equals the checked item's label, giving -1 when nothing is
		   * checked or the label is not in the table.
		   */
		  public int getSelectedIndex(){
			  if( current == null )
				  return -1 ;
			  for( int i = 0 ; i < m_graphSpeeds.length ; i++ ){
				  if( current.getLabel().compareTo( m_graphSpeeds[ i ][ 0 ] ) == 0)
					  return i ;
			  }
			  return -1 ;
		  }
		  /**
		   * Marks the startup choice without calling updateGraphInterval, because the constructor
		   * runs before finishInit has set the speed.
		   */
		  public void addDefault( CheckboxMenuItem item ){
			  current = item ;
			  current.setState(true);
		  }
			  
		  /**
		   * Clicking the already checked item unchecks it first, but since the source becomes
		   * current again it is checked once more, so one item always stays selected.
		   */
		  public void itemStateChanged(ItemEvent e) {
			  if( current != null ) 
				  current.setState(false);
			  current = (CheckboxMenuItem)e.getSource() ;
			  current.setState(true);
			  updateGraphInterval();
		  } 
      }
      /**
       * Lays out the main grid with the status panel in row 0, the running graph in row 2 and the
       * button row in row 3. Then it builds the menus, registers SymAction on every item, creates
       * the collaborators, sets fonts and colors and ends in STATE_NONE. finishInit must run after
       * this and after show.
       */
      public ControlPanel() {
      	setLayout( new GridBagLayout() ) ;
     	setVisible(false);
    
		this.programPanel = new Panel();
		GridBagLayout programPanel_gl = new GridBagLayout();
		programPanel.setLayout(programPanel_gl);
		programPanel.setBounds(getInsets().left+25,getInsets().top,665,46);
		GridBagConstraints programPanel_gc = new GridBagConstraints() ;
  		programPanel_gc.gridx=0 ;
  		programPanel_gc.gridy = 0 ;
  		programPanel_gc.fill = GridBagConstraints.BOTH ;
  		programPanel_gc.insets = new Insets( 0, 0, 0, 0 ) ; 
  		((GridBagLayout)getLayout()).setConstraints(programPanel, programPanel_gc);
  		this.add(programPanel);
	    VTLine line1 = new VTLine();
	    GridBagConstraints line1_gc = new GridBagConstraints() ;
		line1_gc.gridx = 0 ;
		line1_gc.gridy = 0 ;
		// The separator line spans all five columns of the status panel's label grid, above the
		// state/program row and the events/trace file row.
		line1_gc.gridwidth = 5 ;
		line1_gc.fill = GridBagConstraints.HORIZONTAL ;
		line1_gc.insets = new Insets( 0, 0, 0, 0 ) ;
		programPanel_gl.setConstraints(line1, line1_gc);
		programPanel.add(line1);
		
		this.StateLabel = new Label("State:");
		GridBagConstraints StateLabel_gc = new GridBagConstraints() ;
		StateLabel_gc.gridx = 0 ;
		StateLabel_gc.gridy = 1 ;
		StateLabel_gc.fill=GridBagConstraints.NONE ;
		StateLabel_gc.anchor = GridBagConstraints.WEST ;
		StateLabel_gc.insets = new Insets( 0, 25, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(StateLabel, StateLabel_gc);
   		programPanel.add(StateLabel);
   		
		this.State = new Label("");
		GridBagConstraints State_gc = new GridBagConstraints() ;
		State_gc.gridx = 1 ;
		State_gc.gridy = 1 ;
		State_gc.weightx = 0.3 ;
		State_gc.anchor = GridBagConstraints.WEST ; 
		State_gc.fill = GridBagConstraints.BOTH ;
		State_gc.insets = new Insets( 0, 0, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(State, State_gc);
   		programPanel.add(State);
   		
		programLabel = new Label("Program:");
		GridBagConstraints programLabel_gc = new GridBagConstraints() ;
		programLabel_gc.gridx = 2 ;
		programLabel_gc.gridy = 1 ;
		programLabel_gc.weighty = 1.0 ;
		programLabel_gc.anchor = GridBagConstraints.WEST ;
		programLabel_gc.fill=GridBagConstraints.BOTH ;
		programLabel_gc.insets = new Insets( 0, 0, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(programLabel, programLabel_gc);
   		programPanel.add(programLabel);
   		
		programNameLabel = new Label();
		GridBagConstraints programNameLabel_gc = new GridBagConstraints() ;
		programNameLabel_gc.gridx = 3 ;
		programNameLabel_gc.gridy = 1 ;
		programNameLabel_gc.weightx = 1.0 ; 
		programNameLabel_gc.weighty = 1.0 ;
		programNameLabel_gc.fill = GridBagConstraints.BOTH ;
		programNameLabel_gc.insets = new Insets( 0, 0, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(programNameLabel, programNameLabel_gc);
   		programPanel.add(programNameLabel);
   		
		EventsLabel = new Label("Events:");
		GridBagConstraints EventsLabel_gc = new GridBagConstraints() ;
		EventsLabel_gc.gridx = 0 ;
		EventsLabel_gc.gridy = 2 ;
		EventsLabel_gc.anchor = GridBagConstraints.WEST ;
		EventsLabel_gc.fill=GridBagConstraints.NONE ;
		EventsLabel_gc.insets = new Insets( 0, 25, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(EventsLabel, EventsLabel_gc);
   		programPanel.add(EventsLabel);
   		
		Events = new JCLabel();
		GridBagConstraints Events_gc = new GridBagConstraints() ;
		Events_gc.gridx = 1 ;
		Events_gc.gridy = 2 ;
		Events_gc.weightx = 0.30 ;
		Events_gc.anchor = GridBagConstraints.WEST ;
		Events_gc.fill = GridBagConstraints.BOTH ;
		Events_gc.insets = new Insets( 0, 0, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(Events, Events_gc);
   		programPanel.add(Events);
   		
		logFileLabel = new Label(m_readLabel);
		GridBagConstraints logFileLabel_gc = new GridBagConstraints() ;
		logFileLabel_gc.gridx = 2 ;
		logFileLabel_gc.gridy = 2 ;
		logFileLabel_gc.weighty = 1.0 ;
		logFileLabel_gc.fill=GridBagConstraints.BOTH ;
		logFileLabel_gc.insets = new Insets( 0, 0, 0, 0 ) ;	
		((GridBagLayout)programPanel.getLayout()).setConstraints(logFileLabel, logFileLabel_gc);
   		programPanel.add(logFileLabel);
   		
		logfileNameLabel = new Label();
		GridBagConstraints logfileNameLabel_gc = new GridBagConstraints() ;
		logfileNameLabel_gc.gridx = 3 ;
		logfileNameLabel_gc.gridy = 2 ;
		logfileNameLabel_gc.weightx = 1.0 ;
		logfileNameLabel_gc.weighty = 1.0 ;
		logfileNameLabel_gc.fill = GridBagConstraints.BOTH ;
		logfileNameLabel_gc.insets = new Insets( 0, 5, 0, 0 ) ;
		((GridBagLayout)programPanel.getLayout()).setConstraints(logfileNameLabel, logfileNameLabel_gc);
   		programPanel.add(logfileNameLabel);
		   	
		// The graph alone has both weights set to 1.0 in the main grid, so it takes the extra
		// space when the window is resized.
		m_graph = new RunningGraph();
			GridBagConstraints graph_gc = new GridBagConstraints() ;
			graph_gc.gridx = 0 ;
			graph_gc.gridy = 2 ;
			graph_gc.weightx = 1.0 ;
			graph_gc.weighty = 1.0 ;
			graph_gc.fill = GridBagConstraints.BOTH ;
			graph_gc.insets = new Insets( 0, 10, 0, 10 ) ;
			((GridBagLayout)getLayout()).setConstraints(m_graph, graph_gc);
		this.add(m_graph);
		
		this.buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,40,0));
		GridBagConstraints buttonPanel_gc = new GridBagConstraints() ;
  		buttonPanel_gc.gridx=0 ;
  		buttonPanel_gc.gridy = 3 ;
  		buttonPanel_gc.weightx = 1.0 ;
  		buttonPanel_gc.anchor = GridBagConstraints.WEST ;
  		buttonPanel_gc.fill = GridBagConstraints.HORIZONTAL ;
  		buttonPanel_gc.insets = new Insets( 0, 10, 0, 0 ) ; 
  		((GridBagLayout)getLayout()).setConstraints( buttonPanel, buttonPanel_gc );
  		this.add(buttonPanel);
  		
		this.timePanel = new Panel();
		timePanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,5));
		buttonPanel.add(timePanel);
		
		this.timeLabel = new Label("Time:");
		this.timePanel.add(timeLabel);
		
		this.m_timeCounter = new JCLabel("");
		// A fixed preferred size keeps the time counter wide enough for the formatted time;
		// updateEventInfo relayouts only when the text grows.
		this.m_timeCounter.setPreferredSize( 70, 40 ) ;
		this.timePanel.add(m_timeCounter);
		Container buttons = new Panel();
		buttons.setLayout( new FlowLayout(FlowLayout.CENTER, 2, 0 ) ) ;
		
			this.ffButton = new VTImageButton();
			// The fast forward button is always created so listeners and setState can use it, but
			// it is added to the window only off VMS; setFastForwardEnabled(false) below keeps it
			// disabled until an image-name action.
			if (!BasicUtils.isVMS() ) {
				buttons.add(ffButton);
			}
			this.playButton = new VTImageButton();
			buttons.add(playButton) ;
			this.pauseButton = new VTImageButton();
			buttons.add(pauseButton) ;
			this.stopButton = new VTImageButton();
			buttons.add(stopButton) ;
		buttonPanel.add( buttons ) ;
		setFastForwardEnabled( false ) ;
		this.sliderPanel = new Panel();
		sliderPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,5));
		buttonPanel.add(sliderPanel);		
		slowLabel = new Label("slow", Label.RIGHT );
		sliderPanel.add(slowLabel);
		speedSlider = new HorizontalSlider();
		// A vetoed property change is ignored and the slider keeps its previous setting.
		try {
			speedSlider.setShowBorder( false ) ;
		}catch( PropertyVetoException e ){
			
		}
		try {
			// The starting value 5 is replaced by 10 in finishInit, which also sends that speed to
			// the program model.
			speedSlider.setValue( 5 ) ;
		}catch( PropertyVetoException e ){
			
		}
		speedSlider.setBounds(40, 5, 87, 40);
		sliderPanel.add(speedSlider);
		fastLabel = new Label("fast");
		sliderPanel.add(fastLabel);
		this.setTitle("Visual Threads");
		mainMenuBar = new MenuBar();
		fileMenu = new Menu("File");
		miRun = new MenuItem("Run...");
		fileMenu.add(miRun);
		miAttach = new MenuItem("Attach...");
		// Attach, Debug Program and Cleanup Files are left out of the menu on VMS, although their
		// listeners are still registered below.
		if( !BasicUtils.isVMS() )
			fileMenu.add(miAttach);
		miReplay = new MenuItem("Play Trace File...");
		fileMenu.add(miReplay);
		fileMenu.addSeparator();
		miTerminate = new MenuItem("Terminate Program");
		fileMenu.add(miTerminate);
		miDebug = new MenuItem("Debug Program");
		if( !BasicUtils.isVMS() )
			fileMenu.add(miDebug);
		fileMenu.addSeparator();
		miCleanup = new MenuItem("Cleanup Files...");
		if( !BasicUtils.isVMS() )
			fileMenu.add(miCleanup);
		miExit = new MenuItem("Exit");
		fileMenu.add(miExit);
		mainMenuBar.add(fileMenu);
		View = new Menu("View");
		objectBrowserMenu = new MenuItem("Object Browser");
			View.add(objectBrowserMenu);
		miEventWindow = new MenuItem("Events");
			View.add(miEventWindow);
		
		MonitorMenu = new MenuItem( "Monitor" ) ;
			View.add(MonitorMenu);
		
		GraphIntervalMenu = new Menu("Graph Interval");
			View.add(GraphIntervalMenu);
		m_listener = new GraphSpeedListener() ;
		// One checkbox item is made per row of m_graphSpeeds, and the one labeled m_defaultSpeed
		// ("1 sec") starts checked.
		for( int i = 0 ; i < m_graphSpeeds.length ; i++ ){ 
			CheckboxMenuItem mi = new CheckboxMenuItem( m_graphSpeeds[ i ][ 0 ] ) ;
			mi.setFont(Util.getDefaultFont() );
			mi.addItemListener( m_listener ) ;
			GraphIntervalMenu.add( mi ) ;
			if( m_graphSpeeds[ i ][ 0 ].compareTo( m_defaultSpeed ) == 0 ){
				m_listener.addDefault( mi ) ;
			}
		}
		
		summaryView = new MenuItem( "Summary" ) ;
		View.add( summaryView ) ;
		
		// The extension items are created only when m_extensions is true; otherwise their fields
		// stay null, and the listener registrations below are guarded the same way.
		if( m_extensions ){
			View.addSeparator() ;
			miVPData = new MenuItem( "VP Data" ) ;
			miVPData.setFont( Util.getDefaultFont() ) ;
			View.add( miVPData );
		}
		
		if( m_extensions ){
			miCPUGraph = new MenuItem( "CPU Graph" ) ;
			miCPUGraph.setFont(Util.getDefaultFont() );
			View.add(miCPUGraph);
			
			miThreadTransistions = new MenuItem( "Thread Transitions" ) ;
			View.add( miThreadTransistions ) ;
			miThreadTransistions.setFont(Util.getDefaultFont() );
			
			miMemoryLayout = new MenuItem( "Memory Layout" ) ;
			View.add( miMemoryLayout ) ;
			miMemoryLayout.setFont( Util.getDefaultFont() ) ;
		}
		
		
		mainMenuBar.add(View);
		setupMenu = new Menu("Setup");
		miRuleSetup = new MenuItem("Rules...");
		setupMenu.add(miRuleSetup);
		miSourceDir = new MenuItem("Source Directories...");
		 	setupMenu.add(miSourceDir);
	
		statMenu = new MenuItem( "Statistics..." );
			setupMenu.add(statMenu);
		
		miOptions = new MenuItem("Options...");
			setupMenu.add(miOptions);
		mainMenuBar.add(setupMenu);
		helpMenu = new Menu("Help");
		
		mainMenuBar.setHelpMenu(helpMenu);
		miIntro = new MenuItem("Contents, Index, and Find");
			helpMenu.add(miIntro);
		miGettingStarted = new MenuItem("Getting Started");
		helpMenu.add(miGettingStarted);
		
		miControlPanel = new MenuItem("On Main Window");
			helpMenu.add(miControlPanel);
		
		miBasicTasks = new MenuItem("Basic Tasks");
			helpMenu.add(miBasicTasks);
		
		miGlossary = new MenuItem("Glossary and Concepts");
			helpMenu.add(miGlossary);
		
		miTOTD = new MenuItem("Tip of the Day");
			helpMenu.add(miTOTD);
		 miAbout = new MenuItem("About Visual Threads");
		 	helpMenu.add(miAbout);
		mainMenuBar.add(helpMenu);
		this.setMenuBar(mainMenuBar);
		addWindowListener(new SymWindow(this));
		// One SymAction instance serves every menu item, button and the slider, telling them apart
		// by event source.
		SymAction lSymAction = new SymAction();
		miAbout.addActionListener(lSymAction);
		miBasicTasks.addActionListener(lSymAction);
		miGettingStarted.addActionListener(lSymAction);
		miControlPanel.addActionListener(lSymAction);
		miGlossary.addActionListener(lSymAction);
		miTOTD.addActionListener(lSymAction);
		miIntro.addActionListener(lSymAction);
		miCleanup.addActionListener(lSymAction);
		miExit.addActionListener(lSymAction);
		miRun.addActionListener(lSymAction);
		miAttach.addActionListener(lSymAction);
		miReplay.addActionListener(lSymAction);
		miRuleSetup.addActionListener(lSymAction);
		miEventWindow.addActionListener(lSymAction);
		playButton.addActionListener(lSymAction);
		pauseButton.addActionListener(lSymAction);
		stopButton.addActionListener(lSymAction);
		ffButton.addActionListener(lSymAction);
		speedSlider.addActionListener(lSymAction);
		miOptions.addActionListener(lSymAction);
		miSourceDir.addActionListener( lSymAction ) ;
		objectBrowserMenu.addActionListener( lSymAction ) ;
		MonitorMenu.addActionListener( lSymAction ) ;
		summaryView.addActionListener( lSymAction ) ;
		if( m_extensions )
			miVPData.addActionListener( lSymAction ) ;
		if( m_extensions ){
			miCPUGraph.addActionListener( lSymAction ) ;
			miThreadTransistions.addActionListener( lSymAction ) ;
			miMemoryLayout.addActionListener( lSymAction ) ;
		}
		miTerminate.addActionListener( lSymAction ) ;
		miDebug.addActionListener( lSymAction ) ;
		statMenu.addActionListener( lSymAction ) ;


	      m_viewHandler = ViewHandler.getInstance() ;
	      m_programModel = ProgramModel.getInstance() ;
	      m_state = STATE_NONE ;
	      m_globalState = GlobalState.getInstance() ;
	      // A second construction reports an error but still replaces m_instance, so getInstance
	      // returns the newest panel.
	      if( m_instance != null )
	      	ErrorDialog.show(this, "Programming Error: ControlPanel created multiple times." ) ;
	      m_instance = this ;
	      // The tip window is shown once this frame becomes visible rather than now, while the
	      // frame is still hidden.
	      m_TOTD = new TipOfTheDay( this ) ;
	      m_TOTD.displayWhenVisible( this ) ;
	      m_vtb = new VTDatabase() ;
	      
	      setSize(10,10);
	      
	      m_logfile = new LogFile() ;
	      // The LogDialog built here is reached later through LogDialog.m_instance when updateNow
	      // must ask for a trace file name.
	      new LogDialog(this);
		 
		Util.initImageButton( playButton, 22, "Start/Continue analysis" ) ;
		Util.initImageButton( pauseButton, 23, "Pause analysis" ) ;
		Util.initImageButton( stopButton, 34, "Stop analysis/application" ) ;
		Util.initImageButton( ffButton, 35, "FastForward application" ) ;
		
		m_numEvents = 0 ;
		this.setBackground(ColorDatabase.getInstance().getBackground());
	  	this.setForeground(ColorDatabase.getInstance().getForeground());
	  	m_errorFrame.setBackground(ColorDatabase.getInstance().getBackground());
	  	m_errorFrame.setForeground(ColorDatabase.getInstance().getForeground());	  	
	  	this.logFileLabel.setText(m_readLabel);
		
		/**
		  * Replace the native font object in all menu items with our own.
		  */
		this.setFont( Util.getDefaultFont() ) ;
		m_errorFrame.setFont( Util.getDefaultFont()) ;
		StateLabel.setFont( Util.getBoldFont() ) ;
		programLabel.setFont( Util.getBoldFont() ) ;
		EventsLabel.setFont( Util.getBoldFont() ) ;
		logFileLabel.setFont( Util.getBoldFont() ) ;
		timeLabel.setFont( Util.getBoldFont() ) ;
		
		Events.setAlignment( 3 ) ;
		Events.setDoubleBuffer(true) ;
		
		m_timeCounter.setAlignment( 3 ) ;
		m_timeCounter.setDoubleBuffer(true) ;
		fileMenu.setFont( Util.getDefaultFont() ) ;
		miRun.setFont( Util.getDefaultFont() ) ;
		miAttach.setFont( Util.getDefaultFont() ) ;
		miReplay.setFont( Util.getDefaultFont() ) ;
		miDebug.setFont( Util.getDefaultFont() ) ;
		miTerminate.setFont( Util.getDefaultFont() ) ;
		miCleanup.setFont( Util.getDefaultFont() ) ;
		miExit.setFont( Util.getDefaultFont() ) ;
		View.setFont( Util.getDefaultFont() ) ;
		miEventWindow.setFont( Util.getDefaultFont() ) ;
		MonitorMenu.setFont( Util.getDefaultFont() ) ;
		objectBrowserMenu.setFont( Util.getDefaultFont() ) ;
		GraphIntervalMenu.setFont( Util.getDefaultFont() ) ;
		summaryView.setFont( Util.getDefaultFont() ) ;
	   
		setupMenu.setFont( Util.getDefaultFont() ) ;
		miOptions.setFont( Util.getDefaultFont() ) ;
		miRuleSetup.setFont( Util.getDefaultFont() ) ;
		miSourceDir.setFont( Util.getDefaultFont() ) ;
		statMenu.setFont( Util.getDefaultFont() ) ;
		helpMenu.setFont( Util.getDefaultFont() ) ;
		miIntro.setFont( Util.getDefaultFont() ) ;
		miAbout.setFont( Util.getDefaultFont() ) ;
		miBasicTasks.setFont( Util.getDefaultFont() ) ;
		miGettingStarted.setFont( Util.getDefaultFont() ) ;
		miControlPanel.setFont( Util.getDefaultFont() ) ;
		miGlossary.setFont( Util.getDefaultFont() ) ;
		miTOTD.setFont( Util.getDefaultFont() ) ;
	
		setSize(100,100);
		pack();
		this.setLocation( 150, 150 ) ;
			
		m_viewHandler.register(this) ;
		m_firstLoadReplay = false ;
		m_firstLoadRun = false ;
		// Restores the last session's run type; -1 means none was saved, and finishInit then loads
		// nothing.
		m_runType = m_globalState.m_savedState.getIntProperty( "RunType", -1 ) ;
		m_userTerminated = false ;
		m_isExiting = false ;
		m_useage = new Useage() ;
		m_fastForwarding = false ;
		// Starts with cleared labels and every playback button disabled until a program or trace
		// is loaded.
		setState( STATE_NONE ) ;
	
   
  }
  
  /**
   * Second half of startup, to be called after show. It applies saved options to the event
   * database, loads statistics settings, builds the rule dialog, reloads the last replay or run,
   * and only then sets m_initComplete and re-enables the menus that show() disabled.
   */
  public void finishInit(){
	  // The message handler is created before any handleMessage call below goes through
	  // MessageHandler.getInstance.
	  new MessageHandler( this.getLocale() ) ;
	  // The saved update interval is read in seconds and multiplied by 1000 when passed to
	  // setUpdateTime.
	  int currentUpdateTime = m_globalState.m_savedState.getIntProperty( "UpdateInterval", -1 ) ;
	  // The starting speed of 10 goes with the interval of the checked Graph Interval item,
	  // 1000000 for the default "1 sec".
	  m_programModel.setSpeed( 10, getGraphInterval() ) ;
	  try {
		  speedSlider.setValue( 10 ) ;
	  } catch( PropertyVetoException e ){
	  }
	  m_programModel.setUpdateTime( currentUpdateTime * 1000 ) ;	  
	  m_eventDB = ProgramModel.getEventDB() ;
	  int cacheSize =  m_globalState.m_savedState.getIntProperty("EventCacheSize", -1) ;
	  // Only sizes above 1000 are applied, so a missing property (-1) or a small value leaves the
	  // database's own cache size.
	  if( cacheSize > 1000 )
		  m_eventDB.SetCacheSize( cacheSize ) ;
	  // start with every event class enabled and drop the optional ones
	  int flags = 65535 ;
	  if (!m_globalState.m_savedState.getBooleanProperty("DoesTSE", false))
		  flags &= ~0x40;
	  if (!m_globalState.m_savedState.getBooleanProperty("DoesOnce", false))
		  flags &= ~0x20;
	  if (!m_globalState.m_savedState.getBooleanProperty("DoesKey", false))
		  flags &= ~4;
	  if (!m_globalState.m_savedState.getBooleanProperty("DoesLibc", false))
		  flags &= ~0x1000;
	  int callDepth ;
	  try {
		  // A VTException from any of the three calls skips the remaining ones and is reported
		  // once as NoOptions.
		  m_eventDB.ProcessEnableEvents(flags);
		  callDepth = GlobalState.getInstance().m_savedState.getIntProperty( "CallDepth", -1 ) ;
		  // A missing CallDepth property gives depth 1; a missing DiskSpace below gives 4.
		  if( callDepth == -1 )
			  callDepth = 1 ;
		  m_eventDB.ProcessSetCollectedCalls(callDepth) ;
		  int diskSpace = m_globalState.m_savedState.getIntProperty("DiskSpace", -1);
		  if( diskSpace == -1 )
			  diskSpace = 4 ;
		  m_eventDB.ProcessSetDiskBufferSize(diskSpace) ;	
	  }catch( VTException e ){
		  MessageHandler.getInstance().handleMessage( this, new Message( 0, "NoOptions" ), e ) ;
	  }
	  
	  // Needs m_eventDB, assigned above, to fetch statistic names and flags.
	  loadStatSettings() ;  
	
	   // An attached session always reloads as a run, whatever run type was saved.
	   if(DETAdapter.getInstance().getDETMode() == DETAdapter.DETMODE_ATTACHED)
		m_runType =  3;
	   // The rule dialog is created before the session reload because updateNow and setState reach
	   // it through RuleSetupDialog.getInstance.
	   new RuleSetupDialog( Util.isJava2() ? this : m_errorFrame ) ;
	   if( m_runType == 2 )
		   loadForReplay() ;
	   else if( m_runType == 3 )
		   loadForRun() ;
	   // From here on SymAction accepts input and the menus disabled in show() work again.
	   m_initComplete = true ;
	   setCursor( Cursor.getDefaultCursor() ) ;
	   fileMenu.setEnabled( true ) ;
	   View.setEnabled( true ) ;
	   setupMenu.setEnabled( true ) ;
	   helpMenu.setEnabled( true ) ;
  }
  
  public int getState(){
  	return m_state ;
  }
  
  public String getStateString(){
  	return State.getText() ;
  }
  
  /**
   * True while a loaded trace or program waits to be started, or after one has finished.
   */
  public boolean isReadyToReplayOrRun(){
  	if( m_firstLoadReplay || m_firstLoadRun )
  		return true ;
  	return false ;
  }
  
  public int getRunType(){
  	return m_runType ;
  }
  
  public void setWritingFile( String fName ){
  	logfileNameLabel.setText( fName ) ;
  	logFileLabel.setText( m_writeLabel ) ;
  }
  
  public void setWritingFileEnable(boolean b) {
  	logfileNameLabel.setEnabled( b ) ;
  	logFileLabel.setEnabled( b ) ;
  }
  
  /**
   * True unless a program is running, forwarding, or paused after having been started; for example
   * STATE_PAUSED_RUN with m_firstLoadRun true still counts as not running.
   */
  public boolean isNotRunning(){
  	if( m_state != STATE_RUN_PROGRAM && m_state != STATE_FORWARDING_RUN  && ( m_state != STATE_PAUSED_RUN || m_firstLoadRun ) )
  		return true ;
  	return false ;
  }
  
  /**
   * Reopens the saved ReplayFile as a paused replay ready to play. It returns without change when
   * no file name is saved or FileOpen throws a VTException other than LogFileException.
   */
  public void loadForReplay() {
  	String filename = m_globalState.m_savedState.getProperty( "ReplayFile" ) ;
  	if( filename == null )
  		return ;
  	try {
  		m_eventDB.FileOpen(filename) ;
  	} catch (LogFileException e) {
  	} catch (VTException e) {
  		return ;
  	}
  	logfileNameLabel.setText( filename ) ;
  	logFileLabel.setText( m_readLabel ) ;
  	
  	m_firstLoadReplay = true ;
  	setState( STATE_PAUSED_REPLAY ) ;
  }
  
  /**
   * Reloads the saved RunFile, or the executable given by the DET adapter when attached, as a
   * paused run ready to play. A null or empty name returns at once, and a NoSymbolException still
   * counts as loaded.
   */
  public void loadForRun() {
  	String filename = m_globalState.m_savedState.getProperty( "RunFile");
	// when attached, the executable comes from the DET adapter
	if( DETAdapter.getInstance().getDETMode() == DETAdapter.DETMODE_ATTACHED )
		filename = DETAdapter.getInstance().getExecutable() ;
  	if( filename != null && filename.equals( "" ) == false ){
  		try {
  			m_eventDB.ProcessSetImage(filename) ;
  		}catch (NoSymbolException e) {
  		}catch (VTException e) {
  			return ;
  		}
  	}else
  		return ;
  	String logfile = m_globalState.m_savedState.getProperty( "LogFile" ) ;
	// no saved trace file is used when attached
	if( DETAdapter.getInstance().getDETMode() == DETAdapter.DETMODE_ATTACHED )
		logfile = null ;
  	// Only a saved trace name is passed to m_logfile; the label shows the write caption even when
  	// no name was saved.
  	if( logfile != null )
  		m_logfile.setFilename( logfile ) ;
  	programNameLabel.setText( filename ) ;
  	logFileLabel.setText( m_writeLabel ) ;
  	
  	m_firstLoadRun = true ;
  	setState( STATE_PAUSED_RUN ) ;
  }
  
  /**
   * Sends bit 1 together with the statistic's enabled masks and any extra flag; for example
   * enabled 0x1f80 and flag 0 send 0x1f81. Errors are reported, not thrown.
   */
  protected void statUpdate( int statIndex, int flag ){ 
	  try {
	 	m_eventDB.ObjectSetStatisticOptions( 0, m_statisticNames[ statIndex ], 1 | statGetEnabled( statIndex ) | flag ) ;
	  }catch( VTException e ){ 
		  MessageHandler.getInstance().handleMessage(this, new Message(0, e),null);
	  }
  }

  /**
   * Maps an object type code to its single mask bit. Type 0 returns 8064, which is 0x1f80 and the
   * sum of all six masks (128+256+512+1024+2048+4096); unknown types return 0.
   */
  public int statGetMaskFromType( int objectType ) {
  	if( objectType == 20 )
		return 128 ;
  	else if( objectType == 18 )
  		return 256 ;
  	else if( objectType == 22 )
  		return 512 ;
  	else if( objectType == 19 )
  		return 1024;
  	else if( objectType == -8 )
  		return 2048 ;
  	else if( objectType == 21 )
  		return 4096 ;
	else if( objectType == 0 )
		return 8064;
  	return 0 ;
  }
  
  /**
   * Scans from the last name down and stops at the first name equal to s. It updates only when
   * type is 0 or some of type's bits are not enabled yet. For example, enabled 128 and type 256
   * give 128 & 256 = 0, so it sends 1|128|256 = 385.
   */
  public void statMonitor( String s, int type ){
  	for( int i = m_statisticNames.length - 1 ; i >= 0 ; i-- ){ 	
  	 	if( s.equals(m_statisticNames[ i ])){
  	 			if( type == 0 || ( ( statGetEnabled( i ) & type ) != type ) ){ 
  	 		statUpdate( i, type ) ;
 	 		Debug.out.println( "Monitoring: " + m_statisticNames[ i ] + " Type:" + type ) ;
             
  	 	}
  	 	break ;
  	 	}
  	} 	
  } 
  
  /**
   * Stores the new flags, pushes them to the database, then persists them under the name with
   * spaces turned into underscores, as in "Lock Wait" becoming "Lock_Wait".
   */
  public void statEnable( int i, int flags ){ 
  	m_statsEnabled[ i ] = flags ;
  	statUpdate( i, 0 ) ;
  	StringBuffer tmp = new StringBuffer( m_statisticNames[ i ] ) ;
  	String key ;
  	for( int j = tmp.length() - 1 ; j >= 0 ; j-- )
  		if( tmp.charAt( j ) == ' ' )
  			tmp.setCharAt( j, '_' ) ;
  	key = tmp.toString() ;
  	// For a default-on statistic, a value equal to its default masks removes the key, so only
  	// deviations are saved; otherwise any nonzero value is saved and 0 removes the key.
  	if( ( m_statsDefaultFlags[ i ] & 4 ) != 0 ){
  		if( m_statsEnabled[ i ] != ( m_statsDefaultFlags[ i ] & 0x1f80 ) )
  			m_globalState.m_savedState.put( key, Integer.toString( m_statsEnabled[ i ] ) ) ;
  		else
  			m_globalState.m_savedState.remove( key ) ;
  	}else
  		if( m_statsEnabled[ i ] != 0 )
  			m_globalState.m_savedState.put( key, Integer.toString( m_statsEnabled[ i ] ) ) ;
  		else
  			m_globalState.m_savedState.remove( key ) ;
  }
  
  /**
   * Keeps only the object type mask bits, 0x1f80, dropping other flag bits.
   */
  public int statGetEnabled( int i ){
  	return ( m_statsEnabled[ i ] & 0x1f80 )  ;
  }
  
  /**
   * True when the statistic's flags include the mask for this object type; for example type 20
   * tests bit 128, and type 0 tests all six masks at once.
   */
  public boolean statIsEnabled( int statIndex, int objectType ){ 
  	if( ( m_statsEnabled[ statIndex ] & statGetMaskFromType( objectType ) ) == 0 ) 
  		return false ;
  	return true ;
  }
  
  /**
   * The saved key gets an "_INTRVL" suffix and is written only if the database accepted the
   * interval, so loadStatSettings restores only values that worked before.
   */
  public void statSetInterval( int i, int t ){ 
  	StringBuffer tmp = new StringBuffer( m_statisticNames[ i ] ) ;
  	String key ;
  	for( int j = tmp.length() - 1 ; j >= 0 ; j-- )
  		if( tmp.charAt( j ) == ' ' )
  			tmp.setCharAt( j, '_' ) ;
  	key = tmp.toString() ;
  	try { 
  		m_eventDB.ObjectSetStatisticInterval( m_statisticNames[ i ], t ) ;
  		m_globalState.m_savedState.put( key + "_INTRVL", Integer.toString( t ) ) ;
  	}catch( VTException e ){ 
  		MessageHandler.getInstance().handleMessage(this, new Message(0, e),null);	    }
  }
  
  /**
   * The threshold is saved under the "_THRESHOLD" suffix as an int after the database call
   * returns.
   */
  public void statSetThreshold( int i, long t ){ 
  	StringBuffer tmp = new StringBuffer( m_statisticNames[ i ] ) ;
  	String key ;
  	for( int j = tmp.length() - 1 ; j >= 0 ; j-- )
  		if( tmp.charAt( j ) == ' ' )
  			tmp.setCharAt( j, '_' ) ;
  	key = tmp.toString() ;
  	m_eventDB.ObjectSetStatisticThreshold( m_statisticNames[ i ], t ) ;
  	m_globalState.m_savedState.put( key + "_THRESHOLD", Integer.toString( ( int )t ) ) ;
  }
  
  public String[] statGetNames(){
  	return m_statisticNames ;
  }
  
  /**
   * Fetches statistic names and default flags, then for each statistic restores its enabled masks,
   * interval and threshold from saved state and pushes them to the database. If names cannot be
   * fetched it reports the error and returns before allocating the arrays.
   */
  private void loadStatSettings(){ 
  	try { 
  		m_statisticNames = m_eventDB.ObjectGetStatisticNames( 0, 0 ) ;
  	}catch( VTException e ){ 
  		MessageHandler.getInstance().handleMessage(this, new Message(0, e),null);
  		return ;
  	}
  	m_statsEnabled = new int[ m_statisticNames.length ] ;
  	m_statsDefaultFlags = m_eventDB.ObjectGetStatisticFlags( )  ;
  	for( int i = 0 ; i < m_statisticNames.length ; i++ ){ 
  		m_statsEnabled[ i ] = 0 ;
  		try { 
  			// match each saved object name with its corresponding statistic object name.
  			StringBuffer tmp = new StringBuffer( m_statisticNames[ i ] ) ;
  			String key ;
  			for( int j = tmp.length() - 1 ; j >= 0 ; j-- ){
  				if( tmp.charAt( j ) == ' ' )
  					tmp.setCharAt( j, '_' ) ;
  			}
  			key = tmp.toString() ;
  			String tempVal = m_globalState.m_savedState.getProperty( key ) ;
  			if( tempVal != null ){
  				// A saved value may be "true" (all masks), "false" (none) or an integer mask; text
  				// that does not parse leaves the statistic at 0.
  				if( tempVal.startsWith( "true" ) ){ 
  					m_statsEnabled[ i ] |= 0x1f80 ;
  				}else if( tempVal.startsWith( "false" ) ){ 
  				}else{ 
  					try {
  						m_statsEnabled[ i ] |= new Integer( tempVal ).intValue() ;
  					}catch( NumberFormatException e ){ 
  					} 
  				} 
  				// Sends the restored masks to the database even when they are 0.
  				statUpdate( i, 0 ) ;
  			}else 
  				if( ( m_statsDefaultFlags[ i ] & 4 ) != 0 ) 
					statEnable( i, ( int )( m_statsDefaultFlags[ i ] & 0x1f80 ) ) ;

  			int val ;
  			// -1 marks a missing property, so saved intervals or thresholds of -1 are never
  			// restored.
  			val = m_globalState.m_savedState.getIntProperty( key + "_INTRVL", -1 ) ;
  			if( val != -1 ){
				Debug.out.println( "Found Interval" ) ;
  				m_eventDB.ObjectSetStatisticInterval( m_statisticNames[ i ], val ) ;
  			}
  			val = m_globalState.m_savedState.getIntProperty( key + "_THRESHOLD", -1 ) ;
  			if( val != -1 ){
				Debug.out.println( "Found Threshold" ) ;
  				m_eventDB.ObjectSetStatisticThreshold( m_statisticNames[ i ], val ) ;
  			}
  		}catch( VTException e ){ 
  			MessageHandler.getInstance().handleMessage(this, new Message(0, e),null);
  		} 
  	}
  }
  
  /**
   * Handles one update: either end of input, which sets the final state, shows the summary and
   * marks the session as loaded for a restart, or a single event whose action bits trigger alarms,
   * logging changes, messages and image handling before the running graph is updated.
   */
  public void updateNow( int action, EventData event, int eventState ){
  	// end of a trace file replay or of a live run
  	if( ( eventState & 6 ) != 0  ){
  		Debug.out.println( "End of File" );
  		// EVENT_M_EOF marks a normal end of input, EVENT_M_PROCESS_TERMINATED a terminated program
  		if( m_isExiting )
  			return ;
		// When both end bits are set, EVENT_M_EOF wins. setState(STATE_EOF) then shows "Terminated"
		// only if the previous state was already STATE_TERMINATED.
		if ((eventState & ProgramModel.EVENT_M_EOF) != 0) {
	    setState(STATE_EOF);
		} else if ((eventState & ProgramModel.EVENT_M_PROCESS_TERMINATED) != 0)
				setState(STATE_TERMINATED);
   		  		
  		if( event != null ){
  			updateEventInfo( event ) ;
  			m_graph.updateNow( event, true ) ;
  		}
		// Restores the data protection setting in the rule dialog at the end of each run or
		// replay.
		RuleSetupDialog.getInstance().recallDataProtectionState() ;

 		// Put up a summary window for this run or replay, unless the user
		// terminated the program.
  		if( !m_userTerminated ){
  			// The summary window is created once and reused; clearSummaryView drops it so the next
  			// end builds a new one.
  			if( m_summary == null )
  				m_summary= new SummaryView( this ) ;
  			m_summary.setVisible( true ) ;
  		}
    // now that the program is finished, mark it as loaded for the next start
		if( m_runType == 2 ){
			m_firstLoadReplay = true ;
	    }else {
			m_firstLoadRun = true ;
		}
  	}else{ 
  		if( event == null ){
  			// An event-less update reaches the graph only when EVENT_M_PAUSING is set in eventState;
  			// otherwise it does nothing.
  			if( ( eventState & ProgramModel.EVENT_M_PAUSING ) != 0 ) 
  				m_graph.updateNow( event, true ) ;
  			return ;
  		}
  		// Counters are updated before rule handling, so the alarm dialog and an early return still
  		// leave the event number and time current.
  		updateEventInfo( event ) ;
  		// check which rule was violated, if any, and take appropriate action
  		if( event.m_violatedRule != 0 ){
  			// m_violatedRule is used directly as an index into the rule dialog's rule vector.
  			Rule r =((Rule)RuleSetupDialog.getInstance().getRules().elementAt(event.m_violatedRule));
			if( r == null ){
		       Debug.out.println("ControlPanel:updateNow cannot find a rule defintion which matches m_violatedRule.");
  				return ;
  			}
  			// Action bit 1 opens a non-modal alarm for the violated rule and pauses the program;
  			// setStarted later shuts the alarm when playback resumes.
  			if( ( action & 1 ) != 0 ){	
  				m_alarmDialog = new AlarmDialog( m_errorFrame, false, event, r ) ;
  				m_alarmDialog.show() ;

  				m_programModel.stop() ;
  			}else if( ( action & 2 ) != 0 ){
  				// Bits 2 and 4 switch trace logging on or off, and are ignored while replaying
  				// since no trace is being written then.
  				if( m_state != STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY ){
  					switch( m_logfile.getState() ){ 
  					case LogFile.EMPTY:
  					case LogFile.NOT_VERIFIED:
  					case LogFile.NOT_OPEN:
  						// In log states EMPTY, NOT_VERIFIED and NOT_OPEN this loops until
  						// getFilenameAndOpen returns nonzero, so processing of this event does not
  						// go on until a trace file has been opened. A failed try asks for a name
  						// again.
  						while( LogDialog.m_instance.getFilenameAndOpen() == 0 ){
  							// Each failed attempt invalidates the dialog before the loop asks
  							// again.
  							LogDialog.m_instance.invalidate() ;
  						}
  						// Reached only after a file has been opened, so the name shown is the
  						// newly opened trace file.
  						m_logfile.setLogging( true ) ;
  						setWritingFile( m_logfile.getFilename() ) ;
  						setWritingFileEnable( true ) ;
  						break ;
  					// A file that is already open but not logging only needs logging switched on.
  					case LogFile.OPEN_OFF:
  						setWritingFileEnable( true ) ;
  						m_logfile.setLogging( true ) ;
  						break ;
  					}
  				}
  			}else if( ( action & 4 ) != 0 ){
  				if( m_state != STATE_REPLAYING && m_state != STATE_PAUSED_REPLAY ){
  					switch( m_logfile.getState() ){ 
  					// Only a file that is actually logging is switched off; other log states are
  					// left alone.
  					case LogFile.OPEN_ON:
  						setWritingFileEnable( false ) ;
  						m_logfile.setLogging( false ) ;
  						break ;
  					}
  				}
  			}
  		}
  		// check if any abnormal events occured, and if so, handle them
  		if( action != 0 ){
  			// Bit 0x10 carries the program image name in string argument 1. It updates the label,
  			// model and saved ImageName, and suppresses rule template 1 for Java images. Any
  			// failure there is swallowed, and the system info fetch and fast forward enabling
  			// still happen.
  			if( ( action & 0x10 ) != 0 ){
				try {
					String val = m_eventDB.EventGetStringArg( event, 1 );
  					programNameLabel.setText( val ) ;
  					m_programModel.setProgramFile( val ) ; 
					m_globalState.m_savedState.put( "ImageName", val==null?"":val );
  					Debug.out.println("Image name "+val) ;
					if( isJavaProgram(val) ) 
						RuleSetupDialog.getInstance().suppressTemplate( 1 ) ;
					
  				}catch( Exception e ){ 
  				} 
  				gatherSystemInfo() ;
				// Fast forward becomes possible only once a running program has reported its
				// image.
				if( m_state == STATE_RUN_PROGRAM ){
					setFastForwardEnabled( true ) ;
				}
  			}
  			// Bits 0x40 and 0x20 each show their own warning through the hidden error frame; both
  			// can fire for one event.
  			if( ( action & 0x40 ) != 0 ){
  				MessageHandler.getInstance().handleMessage(
  						m_errorFrame, new Message( 1, "OutOfMemory" ), null ) ;
  			}
  			if( ( action & 0x20 ) != 0 ){
  				MessageHandler.getInstance().handleMessage(
  						m_errorFrame, new Message( 1, "TimeMapAlert" ), null ) ;
  			}
  			// Bit 0x80 renames the object the event refers to, using string argument 2, if the
  			// object is known to m_vtb.
  			if( ( action & 0x80 ) != 0 ){
  				BaseData v = m_vtb.lookupObject( event.m_object, event.m_objectType ) ;
  				if( v != null ) 
  					try { 
  						v.setName( m_eventDB.EventGetStringArg( event, 2 ) ) ;
  					}catch( VTException e){ 
  						MessageHandler.getInstance().handleMessage(m_errorFrame, 
  								new Message(0, e), null);  					
  					}
  			}
  			// Bit 8 opens a modal image missing dialog unless resetAskAboutImages turned this off.
  			// For events named thread.init* the text shows the trace file instead of the image
  			// name.
  			if( ( action & 8 ) != 0 && m_askAboutImages ){ 
				ImageMissingDialog d = new ImageMissingDialog( m_errorFrame, true ) ; 
				String imName = "" ;
				try {
					imName = m_eventDB.EventGetStringArg( event, 1 ) ;
					Debug.out.println( "Image not found " + imName ) ;
				}catch( Exception e ){ 
				} 
				if( event.m_eventName.startsWith( "thread.init" ) )
					imName = "for " + m_programModel.getLogFile() ;
				d.setImageName( imName ) ;
  				d.show() ;
  				// The program label is reread from the model after the modal dialog closes.
  				programNameLabel.setText( m_programModel.getProgramFile() ) ;
  			}
			// Bit 0x100 adds a column to the Thread Transitions view only while that view exists.
			if( ( action & 0x100 ) != 0 ){
				if( m_threadTransistionsGraph != null )
					m_threadTransistionsGraph.addColumn( event ) ;
			}
  		}
  		// EVENT_M_PAUSING in eventState is passed on to the graph as its second argument.
  		m_graph.updateNow( event, ( eventState & ProgramModel.EVENT_M_PAUSING ) != 0 ) ;
  	}
  }
  
  /**
   * Shows the event's number and time and records the number. The label is laid out again only
   * when the new time text is longer, for example going from "9.9999" (6 chars) to "10.0000" (7
   * chars).
   */
  public void updateEventInfo( EventData event ){
  	Events.setText(Long.toString(event.m_eventNum));
  	m_numEvents = event.m_eventNum ;
  	String s = Util.formatTime( event.m_time, 4 ) ;
  	int length = m_timeCounter.getText().length() ;
  	m_timeCounter.setText( s ) ;
  	if( s.length() > length ){
  		m_timeCounter.invalidate() ;
 		m_timeCounter.validate() ;
  	}
  	
  }
  
  public String getApplicationTime(){
  	return m_timeCounter.getText() ;
  }
  
  public void clearAlarmDialog(){
  	m_alarmDialog = null ;
  }
  
  public void updateSummaryView(){
  	if( m_summary != null )
  		m_summary.update_Action( null ) ;
  }
  
  public void clearSummaryView(){
  	m_summary = null ;
  }
  
  /**
   * Returns the panel to the empty state: clears labels and graph, forgets loaded sessions and
   * leaves fast forward off and disabled.
   */
  public void reset(){
  	setState( STATE_NONE ) ;
  	m_graph.reset() ;
   	m_firstLoadReplay = false ;
	m_firstLoadRun = false ;
    m_fastForwarding = false ;
    setFastForwardEnabled( false ) ;
  }
  
  public Window getWindowComponent(){
  	return this ;
  }
  
  public long getNumEvents(){
  	return m_numEvents ;
  }

/**
 * Turns off the image missing dialog for the rest of the current session; the next run, attach or
 * replay turns it back on.
 */
public void resetAskAboutImages() {
    m_askAboutImages= false;
}

public void runProgram() {
    // a running program is terminated first, unless all its events are already loaded
    if( m_state == STATE_RUN_PROGRAM && !m_firstLoadRun  )
	terminateProgram() ;

     // Each new session clears the terminate and loaded flags and turns image questions back on
     // before the state changes to running.
     m_askAboutImages = true ;
	m_userTerminated = false ;
	m_firstLoadRun = false ;
	m_firstLoadReplay = false ;
	
    m_runType = 3 ;
    setState( STATE_RUN_PROGRAM ) ;
    // setState runs before go, so the controls already show Running when the program model starts.
    m_programModel.go() ;
}

/**
 * Starts a trace replay. Only a program in STATE_RUN_PROGRAM is terminated first; a paused or
 * forwarding run is left as it is.
 */
public void replay() {
    if( m_state == STATE_RUN_PROGRAM )
	terminateProgram() ;

     m_askAboutImages = true ;
	m_userTerminated = false ;
	m_firstLoadRun = false ;
	m_firstLoadReplay = false ;
	
    m_runType = 2 ;
    setState( STATE_REPLAYING ) ;
    m_programModel.go() ;
}

/**
 * Moves a paused run or replay to its running state and closes any open alarm dialog; other states
 * are kept. The summary window, if open, refreshes.
 */
public void setStarted() {
    if( m_alarmDialog != null )
	m_alarmDialog.shutdown() ;
    if( m_state == STATE_PAUSED_RUN )
	setState( STATE_RUN_PROGRAM ) ;
    else if( m_state == STATE_PAUSED_REPLAY )
	setState( STATE_REPLAYING ) ;
    if( m_summary != null )
    	m_summary.updateNow( 0, null, 0 ) ;
}

/**
 * Moves a running program or replay to its paused state; other states, including forwarding, are
 * kept.
 */
public void setStopped() {
    if( m_state == STATE_RUN_PROGRAM )
	setState( STATE_PAUSED_RUN ) ;
    else if( m_state == STATE_REPLAYING )
	setState( STATE_PAUSED_REPLAY ) ;
    if( m_summary != null )
    	m_summary.updateNow( 0, null, 0 ) ;
	
}

/**
 * Leaves only the play button enabled without changing m_state.
 */
public void setInvalid() {
    pauseButton.setEnabled( false ) ;
	playButton.setEnabled( true ) ;
	ffButton.setEnabled( false ) ;
    stopButton.setEnabled( false ) ;
}

/**
 * Starts an attached session as a run with run type 3, terminating a program still in
 * STATE_RUN_PROGRAM first, whether or not it was a fresh load.
 */
public void attachProgram() {
    if( m_state == STATE_RUN_PROGRAM )
	terminateProgram() ;
	
     m_askAboutImages = true ;
	m_userTerminated = false ;
	m_firstLoadRun = false ;
	m_firstLoadReplay = false ;
	
    m_runType = 3 ;
    setState( STATE_RUN_PROGRAM ) ;
    m_programModel.go() ;
}

  /**
   * Adjust the enabled status for each menu, LED panel, and button to
   * reflect the given state. Any transient state orthogonal to the VCR model
   * (e.g. FastForwarding) must be adjusted in the method which changes that
   * state.
   *
   * @param state the state defined by one of the above static constants
   * @see #m_state
   */
  public void setState( int state ) {
    // The previous state is kept so STATE_EOF can show "Terminated" instead of "Completed" when
    // the program had already been terminated.
    int previousState = m_state ;
    m_state = state ;
	// The event window may not exist; each branch checks for null before passing on the state.
	EventWindow eventWindow = m_viewHandler.getCurrentEventWindow() ;
	// cleared state
    if( m_state == STATE_NONE ){
		State.setText( "" ) ;
		Events.setText( "" ) ;
		programNameLabel.setText( "" ) ;
		logfileNameLabel.setText( "" ) ;
		miTerminate.setEnabled( false ) ;
	    miDebug.setEnabled( false ) ;
    	pauseButton.setEnabled( false ) ;
		playButton.setEnabled( false ) ;
		ffButton.setEnabled( false ) ;
    	stopButton.setEnabled( false ) ;
    	if( eventWindow != null )
    		eventWindow.setInvalid() ;
	}else if (m_state == STATE_REPLAYING ){
		State.setText( "Playing" ) ;
		logfileNameLabel.setText( m_programModel.getLogFile() ) ;
		logFileLabel.setText( m_readLabel ) ;
		programNameLabel.setText( m_programModel.getProgramFile() ) ;
	    speedSlider.setEnabled( true ) ;
		fastLabel.setEnabled( true ) ;
		slowLabel.setEnabled( true ) ;
		pauseButton.setEnabled( true ) ;
		playButton.setEnabled( false ) ;
		stopButton.setEnabled( true ) ;
		ffButton.setEnabled( false ) ;
		miRun.setEnabled( false ) ;
		miAttach.setEnabled( false ) ;
		miTerminate.setEnabled( true ) ;
		miReplay.setEnabled( false ) ; 
		miDebug.setEnabled( false ) ;
		if( eventWindow != null )
			eventWindow .setStarted() ;
	} else if( m_state == STATE_RUN_PROGRAM ){
		State.setText( "Running" ) ;
		// The trace file name is shown only when a trace is open; otherwise the label keeps its
		// old text.
		if( m_logfile.getState() == LogFile.OPEN_ON ||
			m_logfile.getState() == LogFile.OPEN_OFF )
			logfileNameLabel.setText( m_logfile.getFilename() ) ;
		programNameLabel.setText( m_programModel.getProgramFile() ) ;
		logFileLabel.setText( m_writeLabel ) ;
	    speedSlider.setEnabled( true ) ;
		fastLabel.setEnabled( true ) ;
		slowLabel.setEnabled( true ) ;
		pauseButton.setEnabled( true ) ;
		playButton.setEnabled( false ) ;
		stopButton.setEnabled( true ) ;
		// During a run the fast forward button follows m_fastForwardEnabled, so it stays off until
		// the image-name action has arrived.
		if( m_fastForwardEnabled )
			ffButton.setEnabled( true ) ;
		else
			ffButton.setEnabled( false ) ;
		miRun.setEnabled( false ) ;
		miAttach.setEnabled( false ) ;
		miReplay.setEnabled( false ) ; 
		miTerminate.setEnabled( true ) ;
		miDebug.setEnabled( true ) ;
		if( eventWindow != null )
			eventWindow .setStarted() ;
	} else if( m_state == STATE_PAUSED_REPLAY ){
		State.setText( "Paused" ) ;
		pauseButton.setEnabled( false ) ;
		playButton.setEnabled( true ) ;
		ffButton.setEnabled( false ) ;
		miRun.setEnabled( true ) ;
		miAttach.setEnabled( true ) ;
		miReplay.setEnabled( true ) ; 
		miDebug.setEnabled( false ) ;
		// A trace loaded but never started cannot be stopped or terminated, so stop and Terminate
		// stay off until it has run.
		if( !m_firstLoadReplay ){
			miTerminate.setEnabled( true ) ;
			stopButton.setEnabled( true ) ;
		} else { 
			miTerminate.setEnabled( false ) ;
			stopButton.setEnabled( false ) ;
		}
		if( eventWindow != null )
			eventWindow.setStopped() ;
	} else if( m_state == STATE_PAUSED_RUN ){
		State.setText( "Paused" ) ;
		 pauseButton.setEnabled( false ) ;
		playButton.setEnabled( true ) ;
		ffButton.setEnabled( false ) ;
		miRun.setEnabled( true ) ;
		miAttach.setEnabled( true ) ;
		miReplay.setEnabled( true ) ;
		// Debug, Terminate and stop need a started process; a program only loaded disables all
		// three.
		if( !m_firstLoadRun ){
			miDebug.setEnabled( true ) ;
			miTerminate.setEnabled( true ) ;
			stopButton.setEnabled( true ) ;
		} else {
			miDebug.setEnabled( false ) ;
			miTerminate.setEnabled( false ) ;
			stopButton.setEnabled( false ) ;
		}
		if( eventWindow != null )
			eventWindow.setStopped() ;
	} else if( m_state == STATE_EOF ){
		if( previousState != STATE_TERMINATED )
			State.setText( "Completed" ) ;
		else
			State.setText( "Terminated" ) ;
		pauseButton.setEnabled( false ) ;
		playButton.setEnabled( false ) ;
		ffButton.setEnabled( false ) ;
		stopButton.setEnabled( false ) ;
		miRun.setEnabled( true ) ;
		miAttach.setEnabled( true ) ;
		miTerminate.setEnabled( false ) ;
		miReplay.setEnabled( true ) ;
		miDebug.setEnabled( false ) ;
		// Any rule templates suppressed during the session are restored when input ends.
		RuleSetupDialog.getInstance().resetSuppressedRules() ;
 		if( eventWindow != null )
			eventWindow.setInvalid() ;
// if a fast forward was still active, fake a stop fast forward
		if (FastForwarding()) { 
			m_fastForwarding= false ;
			m_graph.stopFastForward();
		}
	} else if( m_state == STATE_TERMINATED ){
		State.setText( "Terminated" ) ;
		pauseButton.setEnabled( false ) ;
		ffButton.setEnabled( false ) ;
		stopButton.setEnabled( false ) ;
		playButton.setEnabled( true ) ;
		miRun.setEnabled( true ) ;
		miAttach.setEnabled( true ) ;
		miTerminate.setEnabled( false ) ;
		miReplay.setEnabled( true ) ;
		miDebug.setEnabled( false ) ;
		RuleSetupDialog.getInstance().resetSuppressedRules() ;
		if( eventWindow != null )
			eventWindow.setInvalid() ;
// if a fast forward was still active, fake a stop fast forward
		if( FastForwarding() ){
			m_fastForwarding = false ;
			m_graph.stopFastForward() ;
		}
	} else if( m_state == STATE_FORWARDING_RUN ){
		// While forwarding, pause is disabled and play is enabled; the play button calls
		// StopFastForward before resuming.
		State.setText( "Forwarding" ) ;
		pauseButton.setEnabled( false ) ;
		ffButton.setEnabled( false ) ;
		stopButton.setEnabled( true ) ;
		playButton.setEnabled( true ) ;
		miRun.setEnabled( false ) ;
		miAttach.setEnabled( false ) ;
		miTerminate.setEnabled( true ) ;
		miReplay.setEnabled( false ) ;
		miDebug.setEnabled( true ) ;
		if( eventWindow != null )
			eventWindow.setForwarding() ;
	}
  }
  
  /**
   * Returns the most recently constructed panel, or null before the first construction.
   */
  public static ControlPanel getInstance() {
  	return m_instance ;
  }
  
  /**
   * Positions the hidden error frame before returning it so dialogs that use it as parent appear
   * in a sensible place; needs an existing instance.
   */
  static public Frame getFrame() {
  	FrameView.autoPosition(m_instance.m_errorFrame) ;
  	return m_instance.m_errorFrame ;
  }
    
	/**
	 * Disables every menu and shows a wait cursor as the frame appears; finishInit undoes both, so
	 * it must follow this call.
	 */
	public void show(){
		fileMenu.setEnabled( false ) ;
		View.setEnabled( false ) ;
		setupMenu.setEnabled( false ) ;
		helpMenu.setEnabled( false ) ;
		super.show();
    	setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) ) ;
    	setLocationReference( this );
 	}
  
  /**
   * Runs on window close and from Exit. After a completed init it saves run type and trace name,
   * terminates a live program, and saves state and default rules. It then shuts down help, asks
   * the server to exit, waits for the DET adapter when attached, and ends the JVM.
   */
  void ControlPanel_WindowClosing(WindowEvent event) {
  	m_isExiting = true ;
	if( m_initComplete ){
		Rectangle r = getBounds() ;
		r.width = r.width - getInsets().left - getInsets().right ;
		r.height = r.height - getInsets().top - getInsets().bottom ;
		m_globalState.m_savedState.put( "RunType", Integer.toString( m_runType ) ) ;
		String file = m_logfile.getFilename() ;
		// The trace name is saved only when m_logfile has one.
		if( file != null )
			m_globalState.m_savedState.put( "LogFile", file == null ? "" : file ) ;

		// A live, paused or forwarding program is terminated before saving, so no traced process
		// outlives the window.
		if(m_state == STATE_RUN_PROGRAM  || m_state == STATE_PAUSED_RUN || m_state == STATE_FORWARDING_RUN ) 
					terminateProgram() ;

	 		m_globalState.m_savedState.saveState();
			RuleSetupDialog.getInstance().saveDefaultRuleFile() ;
	 	}
	VTHelp.getInstance().shutDown() ;
	try {
		m_eventDB.VTServerExit();
	}catch( Exception e ){
	}
	// When attached and not stopped by the DET adapter, it waits up to 10 × 500 ms = 5 seconds for
	// the server to report it has exited.
	if(DETAdapter.getInstance().getDETMode() == DETAdapter.DETMODE_ATTACHED) {
		if( !DETAdapter.getInstance().getStoppedByDET() ) {
			int ct = 0 ;
			while( !DETAdapter.getInstance().vtServerExited() && ct < 10 ) {
				try {
					Thread.sleep(500);
				}catch( Exception e ){
				}
				ct++ ;
			}
		}else
		try {
						// Otherwise the exit request is repeated until a call throws, which ends
						// the loop.
						for(;;)
							m_eventDB.VTServerExit();
					} catch (Exception e) {
					}
		DETAdapter.getInstance().closeToolkit();
	}
	setVisible(false);
	dispose();
	System.exit(0);
  }
	
	/**
	 * Returns the interval of the checked Graph Interval item, falling back to m_defaultSpeed's
	 * row when nothing matches; for example "0.1 sec" gives 100000 and the fallback gives 1000000.
	 */
	private int getGraphInterval(){
		int index = m_listener.getSelectedIndex() ;
		if( index == -1 ){
			for( int i = 0 ; i < m_graphSpeeds.length ; i++ )
				if( m_graphSpeeds[ i ][ 0 ].compareTo( m_defaultSpeed ) == 0 ){
					index = i ;
					break ;
				}
		}
		return (new Integer( m_graphSpeeds[ index ][ 1 ] )).intValue() ;
	}	
	
	/**
	 * Called on each Graph Interval change; sends the interval to the graph and, with the current
	 * slider value, to the program model.
	 */
	public void updateGraphInterval(){
		int interval  = getGraphInterval() ;
		m_graph.setInterval( interval ) ;
		m_programModel.setSpeed( speedSlider.getValue(), interval ) ;
	}
	
    void miAbout_Action(ActionEvent event)  {
  		AboutDialog a = new AboutDialog( this, true ) ;
  		a.show() ;
  }
  
  /**
   * Each help item opens the help system at a fixed topic number.
   */
  void intro_Action(ActionEvent event) {
	m_vtHelp.display(0L);
  }
  
  void miBasicTasks_Action(ActionEvent event){
    	m_vtHelp.display(3L) ;
  }

  void miGettingStarted_Action(ActionEvent event){
    	m_vtHelp.display(1L) ;
  }
  
  void miControlPanel_Action(ActionEvent event){
    m_vtHelp.display(76L) ;
  }
  
  void miGlossary_Action(ActionEvent event){
    m_vtHelp.display(24L) ;
  }
  
  void miTOTD_Action(ActionEvent event){
   m_TOTD.display() ;
  }
  
  /**
   * Asks for confirmation only while running or forwarding; a paused program is still terminated
   * without asking by ControlPanel_WindowClosing.
   */
  void miExit_Action(ActionEvent event){ 
	if( m_state == STATE_RUN_PROGRAM  || m_state == STATE_FORWARDING_RUN ){ 
		YesNoDialog dg = new YesNoDialog(this, "Really Exit?", null, "Exiting will terminate your program. Exit anyway?", null, null, null, null, 19L) ;
		dg.setVisible(true) ;
		boolean confirmed = dg.getAnswer() ;
		dg.dispose() ;
		if(  !confirmed ) 
			return ;
	} 
    ControlPanel_WindowClosing(null);
	}

  void miCleanup_Action(ActionEvent event){ 
  		if( m_cleanupDialog == null )
  			m_cleanupDialog = new CleanupDialog( this ) ;
  		m_cleanupDialog.show() ;
  		
	}
	/**
	 * Returns at once while usage slot 0 is in use, and otherwise marks it before showing the run
	 * dialog. m_showAtomResults is cleared before show and read after it returns;
	 * showAtomResultsLater is what sets it.
	 */
	void miRun_Action(ActionEvent event) {
		if( m_useage.inUse( 0 ) )
			return ;
		m_useage.setInUse( 0 ) ;
  		m_showAtomResults = false ;
		if( m_runDialog == null )
			m_runDialog = new RunDialog( this ) ;
	 	m_runDialog.show() ;
		if( m_showAtomResults )
			showAtomResultsNow() ;
	}
	  
	void miAttach_Action(ActionEvent event) {
		// The event count is cleared before the slot check, so it resets even when the attach
		// dialog is not opened.
		m_numEvents = 0 ;
		if( m_useage.inUse( 2 ) )
			return ;
		m_useage.setInUse( 2 ) ;
		if( m_attachDialog == null )
			m_attachDialog = new AttachDialog( this ) ;
	 	m_attachDialog.show() ;
	}
	
	/**
	 * Same guard as the other dialogs, using usage slot 1 for replay.
	 */
	void miReplay_Action(ActionEvent event) {
		if( m_useage.inUse( 1 ) )
			return ;
		m_useage.setInUse( 1 ) ;
		if( m_replayDialog == null )
			m_replayDialog = new ReplayDialog( this ) ;
	 	m_replayDialog.show() ;
	}
	
	/**
	 * Usage slot 4 guards the rule setup dialog.
	 */
	void miRuleSetup_Action(ActionEvent event) {
		if( m_useage.inUse( 4 ) )
			return ;
		m_useage.setInUse( 4 ) ;
	 	RuleSetupDialog.getInstance().show();
	}
  

	/**
	 * Reuses the current event window when one exists, otherwise creates one.
	 */
	void miEventWindow_Action(ActionEvent event) {
		FrameView f = m_viewHandler.getCurrentEventWindow() ;
		if( f == null )
			f = new EventWindow() ;
		f.setVisible( true ) ;
	}
		
  /**
   * With a trace loaded but not started it replays it through the replay dialog, and with a
   * program loaded it reruns it through the run dialog. Otherwise it leaves fast forward if active
   * and resumes the program model.
   */
  void playButton_actionPerformed(ActionEvent event) {
  	if( m_firstLoadReplay  ){
  		if( m_replayDialog == null )
  			m_replayDialog = new ReplayDialog( this ) ;
		m_replayDialog.replayButton_Action( null, true ) ;
  		return ;
  	} else if( m_firstLoadRun  ){
		m_showAtomResults = false ;
  		if( m_runDialog == null )
			m_runDialog = new RunDialog( this ) ;
  		// Play is disabled only when the run dialog reports the program started.
  		if( m_runDialog.runCurrentProgram() ){
			playButton.setEnabled( false ) ;
			if( m_showAtomResults )
				showAtomResultsNow() ;
		}
  		return ;
  	}
	if (FastForwarding())
	    StopFastForward() ;
	m_programModel.go() ;
  }


  /**
   * Pauses through the program model; the matching state change comes through setStopped.
   */
  void pauseButton_actionPerformed(ActionEvent event) {
  	m_programModel.stop() ;
  }


  /**
   * Does nothing when input has ended, the program has terminated or nothing is loaded. Live
   * programs need confirmation unless the DisableQueryTerminate preference is set; a replay stops
   * without asking.
   */
  void stopButton_actionPerformed(ActionEvent event){
		if( m_state == STATE_EOF || m_state == STATE_TERMINATED || m_state == STATE_NONE )
			return ;
		if (m_state == STATE_RUN_PROGRAM || m_state == STATE_PAUSED_RUN  || m_state == STATE_FORWARDING_RUN ) {
			m_disableQueryTerminate = m_globalState.m_savedState.getBooleanProperty( DISABLE_QUERY_TERM, false ) ;
			if( !m_disableQueryTerminate ){
			YesNoDialog dg = new YesNoDialog(this, "Really Terminate?", null, "This will terminate your program.", null, null, "OK", "Cancel", 19L, DISABLE_QUERY_TERM) ;
				dg.setVisible(true) ;
				boolean confirmed = dg.getAnswer() ;
				dg.dispose() ;
				if( !confirmed ) 
					return ;
			}
		}
		m_userTerminated = true ;
		terminateProgram() ;
	}

	/**
	 * Shows AppInitializing until an image-name action has enabled fast forward. Starting it asks
	 * for confirmation unless already forwarding or the preference disables the question.
	 */
	void ffButton_actionPerformed(ActionEvent event){
	   if( !m_fastForwardEnabled ){
	   	MessageHandler.getInstance().handleMessage(m_errorFrame, new Message( 0, "AppInitializing" ), null ) ;
	   	return ;
	   }
		m_disableQueryFF = m_globalState.m_savedState.getBooleanProperty( DISABLE_QUERY_FF, false ) ;
	   if ( !m_fastForwarding && !m_disableQueryFF ){
	   		YesNoDialog dg = new YesNoDialog(this, "Really FastForward?", null, "Fast forwarding the application will stop events and event analysis.","Many rules will also be suppressed for the entire run.", null, "OK","Cancel", 150L, DISABLE_QUERY_FF) ;
	   		dg.setVisible(true) ;
	   		boolean confirmed = dg.getAnswer() ;
	   		dg.dispose() ;
	   		if( !confirmed ) 
	   			return ;
	   }
		StartFastForward();
	}
/**
 * Turns on fast forward in the traced process and, on success, switches the graph and panel to
 * STATE_FORWARDING_RUN.
 */
private void StartFastForward() {
	EventDB eventDB = ProgramModel.getInstance().getEventDB() ;
	String ff_enabled = eventDB.ProcessGetEnv( "VT_FF_RULES" ) ;
	
	// unless VT_FF_RULES is set, suppress the rule templates that fast forwarding would break
	if( ff_enabled.equals( "" ) ) { 
		RuleSetupDialog.getInstance().suppressTemplate(1);
		RuleSetupDialog.getInstance().suppressTemplate(34);
		RuleSetupDialog.getInstance().suppressTemplate(2);
		RuleSetupDialog.getInstance().suppressTemplate(13);
		RuleSetupDialog.getInstance().suppressTemplate(3);
		RuleSetupDialog.getInstance().suppressTemplate(12);
		RuleSetupDialog.getInstance().suppressTemplate(36);
		RuleSetupDialog.getInstance().suppressTemplate(16);
		RuleSetupDialog.getInstance().suppressTemplate(17);
	}
// On failure the message is shown and the state is unchanged, though any templates suppressed
// above stay suppressed.
try {
	eventDB.ProcessStartFastForward( 0, 0 ) ;
  }catch( AckFailException e ){
	MessageHandler.getInstance().handleMessage( this, new Message( 0, "IncompleteFastForward" ), null ) ;
	return ;
  }catch( VTException e ){
	MessageHandler.getInstance().handleMessage( this, new Message( 0 ), e ) ;
	return ;
  }  	
	m_fastForwarding= true ;
	m_graph.startFastForward() ;
	setState( STATE_FORWARDING_RUN ) ;
}

/**
 * Ends fast forward, passing the event classes from GlobalState and 1 or 0 for the IsSynched
 * preference. On failure it reports the error and stays in STATE_FORWARDING_RUN.
 */
private void StopFastForward() {
	int eventTypes = m_globalState.GetEventClasses() ;
	int synchGUI = m_globalState.m_savedState.getBooleanProperty( "IsSynched", false ) ? 1 : 0 ;
	try {
		ProgramModel.getInstance().getEventDB().ProcessStopFastForward( eventTypes, synchGUI ) ;
	}catch ( VTException e ){
		MessageHandler.getInstance().handleMessage( this, new Message( 0 ), e ) ;
		return ;
	}
	m_fastForwarding = false ;
	m_graph.stopFastForward() ;
	setState( STATE_RUN_PROGRAM ) ;
}

private void ResetFFState() {
	if( FastForwarding() ){
		m_fastForwarding = false ;
		m_graph.stopFastForward() ;
	}
}

  /**
   * Keeps m_fastForwardEnabled and the button in step; setState also reads the flag when entering
   * STATE_RUN_PROGRAM.
   */
  void setFastForwardEnabled( boolean enabled ) {
	  	m_fastForwardEnabled = enabled ;
	  	ffButton.setEnabled( enabled ) ;
  }
  
  public boolean FastForwarding() {
  	return m_fastForwarding ;
  }

  /**
   * Sends the slider value together with the current graph interval, so speed and interval always
   * reach the model as a pair.
   */
  void speedSlider_actionPerformed(ActionEvent event) {
	int val = speedSlider.getValue() ;
	m_programModel.setSpeed( val, getGraphInterval() ) ;
  }

  
/**
 * Usage slot 3 guards the options dialog, which is created once and reached through its own
 * getInstance.
 */
void miOptions_Action(ActionEvent event){
	if( m_useage.inUse( 3 ) )
		return ;
	m_useage.setInUse( 3 ) ;
	if( OptionsDialog.getInstance() == null )
		new OptionsDialog( this ) ;
	OptionsDialog.getInstance().show() ;
}
  
  void miSourceDir_Action(ActionEvent event){
  	SourceDirList.getInstance().showDialog( this ) ;
  }

  void objectBrowser_Action(ActionEvent event){
  	if( m_browser == null )
  	  	m_browser = new ObjectBrowser( "Object Browser" ) ;
  	m_browser.setVisible( true ) ;
  }

  public void shutdown(){ 
  }
  
  public boolean isPinned(){
	  return false ;
  }
  
  void Monitor_Action(ActionEvent event){
  	Monitor m = new Monitor( 0 ) ;
  	m.setVisible( true ) ;
  }

  /**
   * If filename names an existing file, the dialog opens in its parent directory with the file
   * preselected. Otherwise the whole string is used as the directory and no file is preselected.
   */
  public static void initFileBrowser( FileDialog fd, String filename ) {

	String file = "" ;
	File f = new File( filename ) ;
	if( f.isFile() ) {
                filename= f.getParent();
		file = f.getName() ;
	}
	fd.setDirectory( filename );
	fd.setFile( file );
	}
	
  /**
   * Creates the summary window on first use and reuses it after that.
   */
  public void Summary_Action( ActionEvent event ){
  	if( m_summary == null )
  		m_summary= new SummaryView( this ) ;
  	m_summary.setVisible( true ) ;
  }
  
  public void ThreadTransitionsGraph_Action( ActionEvent event ){
  	if( m_threadTransistionsGraph == null )
  		m_threadTransistionsGraph = new ThreadStateGraph( this ) ;
  	m_threadTransistionsGraph.setVisible( true ) ;
  }
  
  /**
   * Drops the cached view so the next menu action builds a new one and updateNow stops adding
   * columns to it.
   */
  public void resetThreadStateGraph(){
  	m_threadTransistionsGraph = null ;
  }
  
  public void MemoryLayout_Action( ActionEvent event ){
  	if( m_memoryLayoutGraph == null )
  		m_memoryLayoutGraph = new MemoryLayout( this ) ;
  	m_memoryLayoutGraph.setVisible( true ) ;
  }
  
  /**
   * Drops the cached Memory Layout view so the next menu action creates a new one.
   */
  public void resetMemoryLayout(){
  	m_memoryLayoutGraph = null ;
  }
  
  /**
   * Unlike the summary, a new VP Data window is made on every use; the same holds for the CPU
   * graph below.
   */
  public void VPData_Action( ActionEvent event ){
  	m_VPData = new VPData( this ) ;
  	m_VPData.setVisible( true ) ;
  }
  
  public void CPU_Action( ActionEvent event ){
  	m_cpuGraph = new CpuGraph( this ) ;
  	m_cpuGraph.setVisible( true ) ;
  }
  
  /**
   * Marks the termination as the user's so no summary opens when the end arrives.
   */
  void terminate_Action( ActionEvent event ){
  	m_userTerminated = true ;
	terminateProgram()  ;
  }
  
  /**
   * Asks the program model to terminate the process, reporting a ProcessException. It then closes
   * any alarm dialog and moves to STATE_TERMINATED even when the request failed.
   */
  public void terminateProgram() {
 	try { 
   	   m_programModel.terminateProgram() ;
  	  }catch( ProcessException e ){
  	  		MessageHandler.getInstance().handleMessage(this, new Message(0, "ProcessCommError"), e);
  	   	}
  	   	if( m_alarmDialog != null )
  	   		m_alarmDialog.shutdown() ;
	    setState( STATE_TERMINATED ) ;
  }
	  
  /**
   * Warns first when system flags were reported, then places the debugger window 100 pixels right
   * of and below this window and opens it with bit 1 added to the DebugGUIFlag property.
   */
  void debugMenu_Action(ActionEvent event){ 
		if( m_systemFlags != 0 )
  			MessageHandler.getInstance().handleMessage( this, new Message( 1, "DebugSetUid" ), null ) ;
		Point loc = this.getLocation() ;
		m_eventDB.ProcessSetWindow( loc.x + 100, loc.y + 100 ) ;
		try {
        	m_eventDB.ProcessDisplayDebug( 1 | m_globalState.m_savedState.getIntProperty( "DebugGUIFlag", -1 ) ) ;
        }catch( ProcessException ex ){        
            MessageHandler.getInstance().handleMessage(this, new Message(0, "DebugFailed"), ex);
        } 
	}
	
	/**
	 * Fetches summary 32 and records the active CPU count in the graph and the system flags; on
	 * failure both keep their previous values.
	 */
	private void gatherSystemInfo(){ 
		long[] info = null ;
		try { 
			info = m_eventDB.SummaryGet( 32, 0 ) ;
		}catch( VTException e ){ 
			return ;
		}
		// entry 12 holds the active CPU count, entry 13 the system flags
		m_graph.setActiveCPUs( ( int )info[ 12 ] );
		m_systemFlags = info[ 13 ] ;
	}
	
	/**
	 * Only records what to show; the results dialog opens after the run dialog returns, through
	 * showAtomResultsNow.
	 */
	void showAtomResultsLater( String image, String[] argv, String[] envp, String command ){
		m_showAtomResults = true ;
		m_atomCommand = command ;
		m_image = image ;
		m_argv= argv ;
		m_envp= envp ;
	}
	
	/**
	 * The dialog's worker thread is started before the modal show, so the work proceeds while the
	 * dialog blocks this caller.
	 */
	private void showAtomResultsNow(){
		InstResultsDialog d= new InstResultsDialog( this, true, m_image, m_argv, m_envp, m_atomCommand ) ;
		Thread t = new Thread( d, "AtomInst Results" ) ;
		d.setThread(t) ;
		t.start() ;
		d.show() ;
	}
		
	void statMenu_Action(ActionEvent event){ 
		new StatDialog( this, true ).show() ;
  }
  
  /**
   * Created on first request and reused, so the directory last browsed is kept between uses.
   */
  public VTUnixDirectoryDialog getLogFileDialog(){
            if( m_logOpenFileDialog == null )
  	       m_logOpenFileDialog= new VTUnixDirectoryDialog( "Trace File", this, true, 
                                                    VTUnixDirectoryDialog.FILES_AND_DIRS  ) ;
            return m_logOpenFileDialog ;
  }
  
  public VTUnixDirectoryDialog getProgramFileDialog(){
       if( m_programFileDialog == null )
  	       m_programFileDialog= new VTUnixDirectoryDialog( "Program to run", this, true, 
                                                    VTUnixDirectoryDialog.FILES_AND_DIRS  ) ;
            return m_programFileDialog ;
  }
  
  /**
   * On VMS the name matches when it contains one of the launcher names, ignoring case. Elsewhere
   * it must end with one of six names, so "/usr/bin/java" matches but "/usr/bin/javac" does not.
   */
  public static final boolean isJavaProgram( String val ){
  	      if( BasicUtils.isVMS() ){
  	      	String tmp = val.toUpperCase() ;
  	      	if( tmp.indexOf( "JAVA.EXE" ) == -1 && tmp.indexOf( "JAVA_G.EXE" ) == -1  && tmp.indexOf( "JAVA$JRE.EXE" ) == -1 )
  	      			return false ;
  	      }
  	else if( !val.endsWith( "java" ) && !val.endsWith( "java_g" ) && !val.endsWith( "java-taso" ) && !val.endsWith( "java-taso_g" ) && !val.endsWith( "jre" ) && !val.endsWith( "jre_g" ) )
  	       return false ;
  	return true ;
  }
  
  public final RunningGraph getRunningGraph(){
  	return m_graph ;
  }
  
  
	/**
	 * Forwards a close request to ControlPanel_WindowClosing only when it comes from the panel it
	 * was built for.
	 */
	static class SymWindow extends WindowAdapter {
	public void windowClosing(WindowEvent event) {
		Object object = event.getSource();
		if (object == controlPanel)
			controlPanel.ControlPanel_WindowClosing(event);
		}	
	SymWindow( ControlPanel parent ) {
		controlPanel = parent ;
	}
		ControlPanel controlPanel;
	}


	/**
	 * Ignores every action until finishInit has completed, then calls the handler for the matching
	 * source by identity. Extension fields that were never created stay null and simply never
	 * match.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if( !m_initComplete )
				return ;
			Object object = event.getSource();
			if (object == miAbout)
				miAbout_Action(event);
			else if (object == miExit)
				miExit_Action(event);
			else if (object == miCleanup)
				miCleanup_Action(event);
			else if( object == miRun ) 
				miRun_Action( event ) ;
			else if( object == miAttach ) 
				miAttach_Action( event ) ;
			else if( object == miReplay ) 
				miReplay_Action( event ) ;
			else if( object == miRuleSetup ) 
				miRuleSetup_Action( event ) ;
			else if( object == miEventWindow ) 
				miEventWindow_Action( event ) ;
			else if( object == playButton ) 
				playButton_actionPerformed( event ) ;
			else if( object == pauseButton ) 
				pauseButton_actionPerformed( event ) ;
			else if( object == stopButton )
				stopButton_actionPerformed( event ) ;
			else if( object == ffButton )
				ffButton_actionPerformed( event ) ;
			else if( object == speedSlider )
				speedSlider_actionPerformed( event ) ;
			else if (object == miOptions)
				miOptions_Action(event);
			else if( object == miSourceDir )
				miSourceDir_Action( event ) ;
			else if( object == objectBrowserMenu )
				objectBrowser_Action( event ) ;
			else if( object == MonitorMenu )
				Monitor_Action( event ) ;
			else if( object == summaryView )
				Summary_Action( event ) ;
			else if( object == miThreadTransistions )
				ThreadTransitionsGraph_Action( event ) ;
			else if( object == miMemoryLayout )
				MemoryLayout_Action( event ) ;
			else if( object == miVPData )
				VPData_Action( event ) ;
			else if( object == miCPUGraph )
				CPU_Action( event ) ;
			else if( object == miTerminate )
				terminate_Action( event ) ;
			else if( object == miIntro )
				intro_Action( event ); 
			else if( object == miDebug )
				debugMenu_Action( event ) ;
			else if( object == statMenu )
				statMenu_Action( event ) ;
			else if (object == miBasicTasks)
				miBasicTasks_Action(event);
			else if (object == miGettingStarted)
				miGettingStarted_Action(event);
			else if (object == miControlPanel)
				miControlPanel_Action(event);
			else if (object == miGlossary)
				miGlossary_Action(event);
			else if (object == miTOTD)
				miTOTD_Action(event);
		}
	}

	class SymItem implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
		}
	} 

	/**
	 * A minimum-priority thread that creates the run and replay dialogs ahead of time when they do
	 * not exist yet, yielding between the two.
	 */
	static class AutoLoader extends Thread {
		public AutoLoader( ControlPanel parent ){ 
			controlPanel = parent ;
			setName( "VT Class Auto-Loader" ) ;
			this.setPriority( Thread.MIN_PRIORITY ) ;
		}
				
		public void run(){
			if( controlPanel.m_runDialog == null)
				controlPanel.m_runDialog = new RunDialog( controlPanel ) ;
			Debug.out.println( "RunDialog loaded" ) ;
			Thread.yield() ;
			if( controlPanel.m_replayDialog == null )
				controlPanel.m_replayDialog = new ReplayDialog( controlPanel ) ;
			Debug.out.println( "ReplayDialog loaded" ) ;
		}
		ControlPanel controlPanel ;
	}

}

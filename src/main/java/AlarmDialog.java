/*
 * Shows one rule-violation alarm in a dialog made of a top panel and, for the full box, a bottom
 * panel of choices. The top panel holds a severity image, the template name, a location reference
 * and scrollable event details. The constructor finds the rule's template, sets the severity from
 * its flags, reads the trace-file and control-panel states, lays out the widgets, sizes the window
 * from the details height and registers with ViewHandler. Pressing OK applies the trace checkbox,
 * the suppress choice and the next-step choice in that order, then closes. Dismiss, window close
 * and reset all close through shutdown without applying any choice. Mouse handlers on the name and
 * location labels open help, an event popup or the event source.
 */
import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
   This class shows a rule violation event (an alarm) to the user and
   lets the user choose what happens when it is dismissed.
 */

public class AlarmDialog extends Dialog implements ViewInterface  {

    /**
       If true, the full box with the suppress and continue choices
       and the log checkbox is shown. If false, only the details with
       a Dismiss and Help button are shown.
    */
    private boolean m_wholeBox;
    
    /**
       The full name of the template.
    */
    private String m_nameWithClass;
    
    /**
     * Template name after its first '.', for example "lib.Foo" gives "Foo"; with no '.' indexOf
     * returns -1, so the substring starts at 0 and the whole name is kept.
     */
    private String m_nameWithoutClass;
    
    /**
       The severity prefix shown before the template name.
    */
    private String m_severity;
    
    /**
       The Image to display that indicates the severity of the
       event.
    */
    private Image m_image;
    
    /**
       Is set to true if the log file is currently being
       recorded. Otherwise its set to false.
    */
    private boolean m_loggingOn;

    /**
     * Event database taken from ProgramModel; used to look up event locations, read summary data,
     * drive the debugger and acknowledge events.
     */
    private EventDB m_eventDB;
    private EventData m_violationEvent;
    /**
     * Set by getFunctionReference when a location with a name and source is found; SymMouse opens
     * the event source from the function label only while this is true.
     */
    private boolean m_haveSourceInfo;
    private Rule m_rule;

    /**
       The template for the violation event.
    */
    private TemplateData m_template;

    /**
     * Built at the end of the constructor with this dialog as its owner.
     */
    protected ObjectPopup m_standardPopup;

    /**
     * Singletons read once when the dialog is created; the program model resumes the run after OK,
     * and the setup dialog supplies the template and records suppressions.
     */
    private final ProgramModel m_programModel = ProgramModel.getInstance();
    private final RuleSetupDialog m_rsd  = RuleSetupDialog.getInstance();

    /**
     * One listener instance is shared by nameLabel and functionLabel; it tells them apart by the
     * event source.
     */
    SymMouse aSymMouse = new SymMouse(this);

    private FontMetrics m_violationFontMetrics =       getFontMetrics(Util.getBoldFont());
    private FontMetrics m_defaultFontMetrics =       getFontMetrics(Util.getDefaultFont());


    /**
     * Fixed dialog width; doSetSize changes only the height.
     */
    private int m_width =700;

    /**
     * The OK handler matches the selected choice item against these same final fields, so editing
     * a label here also changes which action it triggers.
     */
    private final String m_AlarmStr      = "show this dialog again.";
    private final String m_NoAlarmStr    = "don't show it, but report it as an event.";
    private final String m_SuppressStr   = "don't show it.";
    private final String m_SuppressHereStr   = "don't show it if the location is the same.";

    private final String m_ContinueStr   = "continue running.";
    private final String m_PauseStr      = "pause.";
    private final String m_DebugStr      = "debug my program.";
    /**
     * Colour markup put before "[UL]" in the JCString labels so that clickable text is coloured
     * and underlined.
     */
    private final String m_colorStr =
            ColorDatabase.getInstance().getDefObjectColorString(); 


    Panel topPanel;
    AlarmFormatPanel detailsPanel;
    ScrollPane detailsScrollPane;
    JCLabel imageLabel;
    JCLabel nameLabel;
    JCLabel functionLabel;
    Panel TopButtonPanel;
    Panel bottomPanel;
    Checkbox logCheckbox;
    Panel nextPanel;
    Panel suppressPanel;
    Choice nextChoice;
    Choice suppressChoice;
    Label nextLabel;
    Label suppressLabel;
    Button okButton;
    Button dismissButton;
    Button helpButton;
    ButtonPanel smallBoxButtonPanel;


    /**
     * Not assigned anywhere in this class.
     */
    EventTable eventTable;


    
    /**
       Construct a full alarm dialog box for the violation event
       'violationEvent' of rule 'r'.
    */
    public  AlarmDialog(Frame parent, boolean modal, 
                        EventData violationEvent, Rule r) {
        // The four-argument form always builds the full box with the bottom choice panel.
        this(parent, modal, violationEvent, r, true);
    }

  public AlarmDialog(Frame parent, boolean modal, 
                      EventData ve, Rule r,
                     boolean wholeBox) {
    super(parent, modal);
      
    m_wholeBox = wholeBox;
    m_violationEvent = ve;
    m_rule = r;
    // The template supplies the displayed name, the severity flags and the help topic used by the
    // Help button and the name label.
    m_template = m_rsd.getTemplateForRule(m_rule);
    m_eventDB = ProgramModel.getInstance().getEventDB();


    m_nameWithClass = m_template.m_templateName;
    m_nameWithoutClass =
        m_nameWithClass.substring(m_nameWithClass.indexOf('.')+1); 

    // Bit 1 of the template flags wins over bit 2; a template with both bits set is shown as an
    // Error, and one with neither is shown as Info.
    if( (m_template.m_templateFlags & 1) != 0) {
        m_severity = "Error: ";
        m_image = Util.getImage(6);
    }
    else if(
        (m_template.m_templateFlags & 2) != 0) {
        m_severity = "Warning: ";
        m_image = Util.getImage(8);
    }
    else {
        m_severity = "Info: ";
        m_image = Util.getImage(10);
    }

    // Logging state is read once here; the checkbox label and the toggle in okButton_Action both
    // depend on this reading, not on the live state.
    LogFile lf = LogFile.m_instance;
    if(lf.getState() == LogFile.OPEN_ON )
        m_loggingOn = true;
    else
        m_loggingOn = false;

    // Control-panel state read once; replay states disable the trace checkbox and leave out the
    // debug choice.
    int dstate = ControlPanel.getInstance().getState();
      

    setLayout(new GridBagLayout());
    setVisible(false);


    topPanel = new Panel();

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    topPanel.setLayout(gridBagLayout1);


    GridBagConstraints gbc;

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    // topPanel and bottomPanel both have weighty 2.0, so extra vertical space is split evenly
    // between them.
    gbc.weighty = 2.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(10, 10, 0, 10);
    ((GridBagLayout)this.getLayout()).setConstraints(topPanel, gbc);
    add(topPanel);
     
    imageLabel = new JCLabel();
    imageLabel.setLabel("");
    imageLabel.setInsets(new Insets(2,5,2,5));
    imageLabel.setBounds(12, 137, 30, 24);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = gbc.NORTHWEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0, 5, 5, 0);
    ((GridBagLayout)topPanel.getLayout()).setConstraints(imageLabel, gbc);
    topPanel.add(imageLabel);

    nameLabel = new JCLabel("");
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = gbc.NORTHWEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(5, 10, 0, 0);
    ((GridBagLayout)topPanel.getLayout()).setConstraints(nameLabel, gbc);
    topPanel.add(nameLabel);

    functionLabel = new JCLabel("");
    gbc = new GridBagConstraints();
    gbc.gridx = 2; gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = gbc.NORTHWEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(5, 0, 0, 0);
    ((GridBagLayout)topPanel.getLayout()).setConstraints(functionLabel, gbc);
    topPanel.add(functionLabel);


    // Details sit inside a scroll pane; a unit increment of 15 makes each arrow click scroll 15
    // pixels in either direction.
    detailsScrollPane = new ScrollPane(); 
    detailsScrollPane.setBackground(
                   ColorDatabase.getInstance().getTableBackground());
    detailsScrollPane.setForeground(
                   ColorDatabase.getInstance().getTableForeground());

    detailsScrollPane.getVAdjustable().setUnitIncrement(15);
    detailsScrollPane.getHAdjustable().setUnitIncrement(15);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)topPanel.getLayout()).setConstraints(detailsScrollPane,
                                                         gbc);
    topPanel.add(detailsScrollPane);

    // The details panel is given topPanel as its container; its dynamic height later sets the
    // scroll pane and dialog height in doSetSize.
    detailsPanel = new AlarmFormatPanel(m_violationEvent, m_rule, false,
                           topPanel);
    detailsScrollPane.add(detailsPanel);

    // Holds the trace checkbox, both choices and the OK and Help buttons; it stays hidden when the
    // dialog is not a full box.
    bottomPanel = new Panel();
    GridBagLayout gblbottom = new GridBagLayout();
    bottomPanel.setLayout(gblbottom);
    bottomPanel.setBounds(0, 362, 416, 104);
    gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 2.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout)this.getLayout()).setConstraints(bottomPanel, gbc);
    this.add(bottomPanel);


    logCheckbox = new Checkbox("");

    // The checkbox means "toggle": when checked, OK flips logging away from the state read at
    // construction.
    String label = m_loggingOn?"Stop recording the trace file.":"Start recording a trace file.";
    logCheckbox.setLabel(label);

    // In STATE_REPLAYING and STATE_PAUSED_REPLAY the trace file cannot be toggled from here, and
    // the debug choice is also left out below.
    if(dstate == ControlPanel.STATE_REPLAYING ||  dstate == ControlPanel.STATE_PAUSED_REPLAY)
        logCheckbox.setEnabled(false);

    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(15, 40, 15, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(logCheckbox, gbc);
    bottomPanel.add(logCheckbox);


    suppressLabel = new Label("If this alarm happens again during this run");
    gbc = new GridBagConstraints();
    gbc.gridx = 0; gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(20, 0, 0, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(suppressLabel, gbc);
    bottomPanel.add(suppressLabel);

    // Item order matters only for display; the first item, "show this dialog again", is the
    // default selection and makes OK skip any suppression.
    suppressChoice = new Choice();
    suppressChoice.addItem(m_AlarmStr);
    suppressChoice.addItem(m_SuppressStr);
    suppressChoice.addItem(m_NoAlarmStr);
    suppressChoice.addItem(m_SuppressHereStr);
    gbc = new GridBagConstraints();
    gbc.gridx = 2; gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(20, 0, 0, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(suppressChoice, gbc);
    bottomPanel.add(suppressChoice);

    nextLabel = new Label("When this box is dismissed");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(15, 0, 15, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(nextLabel, gbc);
    bottomPanel.add(nextLabel);

    nextChoice = new Choice();
    nextChoice.addItem(m_ContinueStr);
    nextChoice.addItem(m_PauseStr);
    // The debug item is added only when not replaying and the saved state has IsSynched set;
    // otherwise the choice offers only continue and pause.
    if(dstate != ControlPanel.STATE_REPLAYING && dstate != ControlPanel.STATE_PAUSED_REPLAY)
        if(GlobalState.getInstance().m_savedState.getBooleanProperty(
                "IsSynched",false))
            nextChoice.addItem(m_DebugStr);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(15, 0, 15, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(nextChoice, gbc);
    bottomPanel.add(nextChoice);

    okButton = new Button("OK");
    gbc = new GridBagConstraints();
    gbc.ipadx = 38;
    gbc.gridx = 5; gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.anchor = gbc.EAST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(20, 0, 0, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(okButton, gbc);
    bottomPanel.add(okButton);

    helpButton = new Button("Help");
    gbc = new GridBagConstraints();
    gbc.ipadx = 28;
    gbc.gridx = 5; gbc.gridy = 1;
    gbc.weightx = 0.0;
    gbc.anchor = gbc.EAST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(15, 0, 15, 0);
    ((GridBagLayout)bottomPanel.getLayout()).setConstraints(helpButton, gbc);
    bottomPanel.add(helpButton);

    
    setTitle("Alarm");

    addWindowListener(new SymWindow(this));
      
    SymMouseMotion amot = new SymMouseMotion(this);
    topPanel.addMouseMotionListener(amot);


    // One listener handles OK, Help and, in the small box, Dismiss, dispatching on the event
    // source.
    SymAction lSymAction = new SymAction();
    okButton.addActionListener(lSymAction);
    helpButton.addActionListener(lSymAction);

    // Small box: the bottom panel is hidden and a Dismiss/Help button row is placed in topPanel
    // instead, so Help keeps the same listener in both modes.
    if(!m_wholeBox) {
        // Make the button panel.
        bottomPanel.setVisible(false);

        dismissButton = new Button("Dismiss");
        ButtonPanel buttonPanel = new ButtonPanel(100, dismissButton, helpButton);
        gbc = new GridBagConstraints();
        // Row 51 just puts the button row below the details row (row 1); empty rows in between
        // take no space in GridBagLayout.
        gbc.gridx = 0; gbc.gridy = 51;
        gbc.gridwidth = 3;
        gbc.anchor = gbc.CENTER;
        gbc.insets = new Insets(15, 0, 0, 0);
        ((GridBagLayout)topPanel.getLayout()).setConstraints(
            buttonPanel, gbc);
        topPanel.add(buttonPanel);
        
        dismissButton.addActionListener(lSymAction);
    }

    // Must run after detailsPanel exists and the widgets are added, because it reads the details
    // height and the dialog insets.
    doSetSize();

    imageLabel.setLabel(m_image);
    nameLabel.setAlignment(0);
      
    nameLabel.addMouseListener(aSymMouse);
    // Name label text is the severity prefix followed by the template name in coloured, underlined
    // JCString markup, for example "Error: " then the underlined name.
    JCString labelName = JCString.parse(this, m_severity+m_colorStr+"[UL]"+m_nameWithClass);
     
    nameLabel.setLabel(labelName);

    functionLabel.setAlignment(0);
    functionLabel.addMouseListener(aSymMouse);
    // getFunctionReference also sets m_haveSourceInfo here, before any mouse handler can read it.
    labelName = JCString.parse(this, getFunctionReference());
    functionLabel.setLabel(labelName);
    m_standardPopup = new ObjectPopup(this, true, true, false);

    // Registration lets ViewHandler call reset, updateNow and refresh; shutdown unregisters it.
    ViewHandler.getInstance().register(this);
  }

  

  

  /**
   * Height is a fixed allowance (180 for the full box, 140 for the small box) plus the dialog's
   * top and bottom insets plus the details height; for example 180 + 30 + 5 + 200 = 415 pixels for
   * a full box with 200 pixels of details.
   */
  private void doSetSize() {
      
      // Current dynamic height of the panel with the data items in it.
      int areaHeight = detailsPanel.getDynamicHeight(); 
      
      int totalHeight =  (m_wholeBox?180:140) + getInsets().top +
          getInsets().bottom + areaHeight;

      Dimension pdims = detailsScrollPane.getSize();
      // The scroll pane keeps its current width but takes exactly the details height, so the
      // details show without vertical scrolling when the dialog gets its computed size.
      detailsScrollPane.setSize(pdims.width, areaHeight);

      setSize(m_width, totalHeight);
  }



  private String getFunctionReference() {
    Location[] eventLocations = null;
    try {
        eventLocations = m_eventDB.EventGetLocation(m_violationEvent);
    } catch(NoSuchObjectException e) {
        // On a lookup failure m_haveSourceInfo is not reset, so it keeps its earlier value, false
        // on first use.
        return "";
    } catch(OutOfScopeException e) {
        return "";
    }
    
    // Use the first name as default in case all locations are closed.
    String defaultName = "";      

    // Assume there is no source information.
    m_haveSourceInfo = false;

    for(int i = 0; i < eventLocations.length; i++) {
      // Keeps the first non-empty name as a fallback; an empty name leaves it unset so a later
      // location can supply it.
      if(defaultName.length() == 0)
        defaultName = eventLocations[i].m_name;

      // If we have a location name and some source information for
      // it then use it. 
      if( !eventLocations[i].m_name.equals("") &&
          eventLocations[i].hasSource()) {
        m_haveSourceInfo = true;

        String suffix = new String();
        
        // "()" is appended unless the name already ends with ')' or the platform is VMS.
        if( !eventLocations[i].m_name.endsWith(")") && 
            !BasicUtils.isVMS() )
            suffix = "()";

        // With a known line number the function name is underlined and "file":line may follow;
        // without one the name is plain and only the filename, if used, is underlined.
        if(eventLocations[i].m_lineno >= 0) {
          String ref = " in "+ m_colorStr +"[UL]"+
                        Util.escapeJCLabelFormating(
                            eventLocations[i].m_name) + suffix;
              
          if(eventLocations[i].useFilename()) {
              ref = ref+" \""+eventLocations[i].m_filename+"\":"+
                      (new Integer(eventLocations[i].m_lineno)).toString();
          }
          return ref;
        }
        else {
            String res = " in "+
                          Util.escapeJCLabelFormating(
                              eventLocations[i].m_name) + suffix;
            
            if(eventLocations[i].useFilename()) {
                res = res+" "+m_colorStr+"[UL]"+" \""+
                            eventLocations[i].m_filename+"\"";
            }
            
            return res;
        }
      } // if( !eventLocations[i].m_name.equals("") && eventLocations[i].hasSource())
    } // for(int i = 0; i < eventLocations.length; i++)

    // If all of the names in the event are closed, then print the
    // first location in the event without any source information.

    if(defaultName.length() != 0)
        return " in "+Util.escapeJCLabelFormating(defaultName);
    
    return "";
  }



    public void show() {
	// Positions the dialog before showing it, so it appears already placed.
	FrameView.autoPosition(this);
        super.show();
    }


  void WindowClosing(WindowEvent event) {
    shutdown();
  }

  /**
   * Applies the user's choices in a fixed order: trace-file toggle, rule suppression, then resume,
   * pause or debug, and finally closes the dialog.
   */
  void okButton_Action(ActionEvent event) {


    if(logCheckbox.getState()) {
      LogDialog ld = LogDialog.m_instance;
      LogFile lf = LogFile.m_instance;
      // Unless the log file is already in state OPEN_ON or OPEN_OFF, keep asking
      // the user for a file while the open attempt returns 0.

      if( lf.getState() != LogFile.OPEN_ON &&
          lf.getState() != LogFile.OPEN_OFF 
        ) {
          // This loop exits only when getFilenameAndOpen returns non-zero.
          while(ld.getFilenameAndOpen() == 0)
            ld.invalidate();
      }
      // Logging is set to the opposite of the state read at construction, and the field is flipped
      // to match.
      lf.setLogging( !m_loggingOn );
      m_loggingOn = !m_loggingOn;
    }

    String sstring = suppressChoice.getSelectedItem();
    // "Report as event" passes the event with false, "don't show it" passes no event with true,
    // "same location" passes the event with true; "show this dialog again" makes no call.
    if(sstring == m_NoAlarmStr) {
        m_rsd.suppressRule(m_rule, m_violationEvent, false);
    }
    else if(sstring == m_SuppressStr) {
        m_rsd.suppressRule(m_rule, null, true);
    }
    else if(sstring == m_SuppressHereStr) {
        m_rsd.suppressRule(m_rule, m_violationEvent, true);
    }

    String nstring = nextChoice.getSelectedItem();

    // Continue resumes the program, pause leaves it stopped, and any other item (only the debug
    // item) opens the debugger and then resumes.
    if(nstring == m_ContinueStr) {
        m_programModel.go();
    }
    else if(nstring == m_PauseStr) {
      // Stay paused.
    }
    else {
        debug();
        m_programModel.go();
    }

    shutdown();

  }

    /**
     * The single close path: only a full box clears the control panel's alarm-dialog slot, then
     * the view is unregistered and the native resources released.
     */
    public void shutdown() {
        if(m_wholeBox)
            ControlPanel.getInstance().clearAlarmDialog();
        setVisible(false);
        ViewHandler.getInstance().unregister(this);
        dispose();
    }

    /**
     * Opens the debugger for the current event. Non-zero system flags from the summary first show
     * the DebugSetUid message; the debug window is placed 100 pixels right of and below the
     * control panel. When synched, a non-zero display result opens a modal DebuggerDialog and the
     * event is then acknowledged; otherwise the display is requested with flag bit 1 set.
     */
    private void debug() {
        long systemFlags = 0;
        int res = 0;
        
        try {
            long siTab[] = m_eventDB.SummaryGet(32,0);
            systemFlags = siTab[13];
        } catch(BadValueException e) {
            // A failed summary read counts as no system flags, so the DebugSetUid message is
            // skipped.
            systemFlags = 0;
            Debug.out.println("couldn't get summary system data");
        }
        
        if(systemFlags != 0) {
            MessageHandler.getInstance().handleMessage(this,
                        new Message(1,"DebugSetUid"),
                        null);
        }

        GlobalState gs = GlobalState.getInstance();
        
        // DebugGUIFlag defaults to -1 when the property is not saved.
        int flags = gs.m_savedState.getIntProperty(
                        "DebugGUIFlag",-1);
        
        Point wloc = ControlPanel.getInstance().getLocation();
        ProgramModel.getInstance().getEventDB().ProcessSetWindow(wloc.x+100,
                                                                wloc.y+100);


        // If we have sync info then we want an interactive debug
        // window.
        
        if(gs.m_savedState.getBooleanProperty("IsSynched",
                                                 false)) {
                
            try {
                int pres = ProgramModel.getInstance().getEventDB().ProcessDisplayDebug(flags);
                res = (pres == 0)?0:1;
                
            } catch(ProcessException e) {
                MessageHandler.getInstance().handleMessage(this, 
                        new Message(0,
                                "DebugFailed"), e);
                // When the display fails the method returns early, so the event is not
                // acknowledged; okButton_Action still resumes the program afterward.
                return;
            }
            
            // If the debug display returned non-zero, show the
            // debugger dialog.
            if(res != 0) {
                DebuggerDialog dd = new DebuggerDialog(
                                        ControlPanel.getInstance(), true);
                dd.show();
            }

            // Acknowledge the event.
            try {
                m_eventDB.EventAck(1);
            } catch (OutOfScopeException e) {
                MessageHandler.getInstance().handleMessage(
                        this, new Message(0, "DebugFailed"), e);
            } catch (AckFailException e) {
                MessageHandler.getInstance().handleMessage(
                        this, new Message(0, "DebugFailed"), e);
            }
            
            return;
            }
        
        // Otherwise display the debugger with flag bit 1 added.
        try {
            // Bit 1 is ORed into the saved flags, for example 4 becomes 5; the default of -1
            // already has every bit set, so it stays -1.
            ProgramModel.getInstance().getEventDB().ProcessDisplayDebug(
                        flags | 1);
                
        } catch(ProcessException e) {
            MessageHandler.getInstance().handleMessage(this, 
                                new Message(0, "DebugFailed"), e);
        }
    }

  void helpButton_Action(ActionEvent event) {
      // Shows the template's violation help topic; clicking the name label without the META
      // modifier shows the same topic.
      VTHelp.getInstance().display(m_template.m_helpViolation);
  }

    /**
     * ViewHandler reset closes the alarm rather than refreshing it.
     */
    public void reset() {
        shutdown();
    }

    /**
     * Both updates are ignored, so the dialog keeps showing the event it was created with.
     */
    public void updateNow(int action, EventData ed, int eventState) {
    }


    public void refresh() {
    }

    public boolean isPinned() {
        return false;
    }

    /**
     * Forwards a window-close request to the owning dialog only when the event came from that
     * dialog.
     */
    static class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if(object == owner)
                owner.WindowClosing(event);
        }

        SymWindow(AlarmDialog adaptee) {owner = adaptee;}
        private AlarmDialog owner;
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if(object == okButton)
                okButton_Action(event);
            else if(object == helpButton)
                helpButton_Action(event);
            else if(object == dismissButton)
                shutdown();
        }
    }

    static class SymMouse extends MouseAdapter {

        /**
         * A press on the name label with the META modifier (AWT also sets it for a right-button
         * press) opens an event popup at the click point; any other press there shows help. A
         * press on the function label opens the event source only when source information was
         * found.
         */
        public void mousePressed(MouseEvent event) {
            Object object = event.getSource();

            if(object == owner.nameLabel) {
                if((event.getModifiers() & event.META_MASK) != 0) {
                    EventPopup ep = new  EventPopup(owner.nameLabel,
                                                     true, false);
                    ep.show(owner.nameLabel, event.getX(), event.getY(),
                                owner.m_violationEvent, null);
                }
                else  {

                    VTHelp.getInstance().display(
                        owner.m_template.m_helpViolation);
                }
            }
            else if(object == owner.functionLabel &&
                owner.m_haveSourceInfo == true ) {
                EventAttributes.displayEventSource(
                    owner.m_violationEvent.m_eventNum,
                    ControlPanel.getFrame());
            }
        }

        SymMouse(AlarmDialog adaptee) {owner = adaptee;}
        private AlarmDialog owner;
    }


    /**
     * Overrides no MouseMotionAdapter method, so motion events on topPanel are received and
     * ignored.
     */
    static class SymMouseMotion extends MouseMotionAdapter {

        SymMouseMotion(AlarmDialog adaptee) {owner = adaptee;}
        private AlarmDialog owner;

    }

    /**
     * Single-item "Copy" popup that puts its stored string on the system clipboard, naming itself
     * as clipboard owner.
     */
    static  class CopyPopup extends VTPopupMenu
        implements ClipboardOwner, ActionListener {

        CopyPopup(AlarmDialog p, String val) {
            owner = p;
            m_value = val;
            MenuItem item = new MenuItem("Copy");
            item.addActionListener(this);
            add(item);
        }

        public void actionPerformed(ActionEvent e) {
            StringSelection sel = new StringSelection(m_value);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel,
                                                                         this);

        }

        /**
         * Losing clipboard ownership needs no cleanup, because the copied string is not retained
         * anywhere else.
         */
        public void lostOwnership(Clipboard c, Transferable t) {
        }

        private AlarmDialog owner;
        String m_value;
    }


}// class AlarmDialog

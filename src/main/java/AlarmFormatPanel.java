import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Panel;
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
import java.util.Vector;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * A non-borderless version of a panel containing alarm information. Used in
 * the alarm dialog box.
 */
public class AlarmFormatPanel extends VTBorderPanel {
    private EventDB m_eventDB;
    private EventData m_violationEvent;
    private Rule m_rule;
    private TemplateData m_template;
    private final ProgramModel m_programModel = ProgramModel.getInstance();

    private final RuleSetupDialog m_rsd = RuleSetupDialog.getInstance();

    private int m_gridy;  // for the GridBagLayout, where we are currently
    private int m_sumMessageLines;  // total number of lines taken up by JCLabels
    private int m_sumTableHeights;    // total number of table height pixels
    private int m_countTables;

    private Vector m_liveLabels = new Vector(5);
    private boolean m_firstLabel = true;
    SymMouse aSymMouse = new SymMouse(this);
    CaptureSymMouse captureSymMouse = new CaptureSymMouse(this);
    private FontMetrics m_violationFontMetrics = getFontMetrics(Util.getBoldFont());
    private FontMetrics m_defaultFontMetrics = getFontMetrics(Util.getDefaultFont());
    /**
     * Wrap width in pixels for label text: 600, or 495 in the main window.
     */
    private int m_textWidth = 600;
    private Component m_parentWithDefaultBackground;

    /**
     * Registered once per class load and shared by every panel; getArgString embeds these ids as
     * "[image=n]".
     */
    private static int m_profileImageId = jclass.util.JCString.registerImage(Util.getImage(36));
    private static int m_errorImageId = jclass.util.JCString.registerImage(Util.getImage(5));
    private static int m_warningImageId = jclass.util.JCString.registerImage(Util.getImage(7));

    Panel detailsPanel;

    /**
     * The constructor.
     * @param violationEvent (EventData) an instance of the event
     * @param rule (Rule) the rule violated
     * @param thisIsMainWindow (boolean) true if this is part of the main window
     *        for a viewer, as opposed to a dialog box
     * @param parentWithDefaultBackground (Component) the parent providing a
     *        default background color
     */
    public AlarmFormatPanel(EventData violationEvent, Rule rule,
                            boolean thisIsMainWindow,
       Component parentWithDefaultBackground) {
        super(0, 0, thisIsMainWindow ? 3 : 0);
        if (thisIsMainWindow)
            m_textWidth -=  105;
        m_violationEvent = violationEvent;
        m_rule = rule;
        m_template = m_rsd.getTemplateForRule(m_rule);
        m_eventDB = ProgramModel.getInstance().getEventDB();

        setBackground(ColorDatabase.getInstance().getTextBackground());
        setForeground(ColorDatabase.getInstance().getTextForeground());
        m_parentWithDefaultBackground = parentWithDefaultBackground;

        setLayout(new GridBagLayout());
        detailsPanel = this;
        // Each row increments m_gridy before use, so the first row lands at gridy 2.
        m_gridy = 1;

        displayArgs();

        // If the dump option is set for this rule, then add the "Save alarms
        // in a file" option to the panel.
		if ((violationEvent.m_action & 0x200) != 0) {
	        // Added after displayArgs, so the link takes the last row below all arguments.
	        JCLabel l = Util.StringToHyperlink("Save alarms in a file.");
            l.setAlignment(0);
            l.addMouseListener(captureSymMouse);
            GridBagConstraints gridBagConstraints;
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            m_gridy++;
            gridBagConstraints.gridy = m_gridy;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(7, 10, 0, 0);
            ((GridBagLayout) detailsPanel.getLayout()).setConstraints(l,
                gridBagConstraints);
            detailsPanel.add(l);
            // It listens with captureSymMouse, not aSymMouse, yet is kept in the same list as the
            // argument labels.
            m_liveLabels.addElement(l);
		}
	}

    /**
     * Return the preferred height of this panel.
     * @return (int) the preferred height
     */
    public int getDynamicHeight() {
        // Example: 60 table pixels, 2 message lines and 3 built table rows give 60 + 50 + 81 + 10
        // + 25 = 226 pixels.
        int height = m_sumTableHeights+ m_sumMessageLines * 25 + m_countTables*27 + 10 + 25;

        // do not allow more than 12 lines of information
        if (height > 300)
            height = 300;
        return height;
    }

    /**
     * Find the number of lines in a string, defined as
     * the number of times \n occurs.
     * @param s (String) the string
     * @return (int) the number of lines in the string
     */
    private int numLines(String s) {
        int n = 0;
        int i = 0;

        while (i != -1) {
            i = s.indexOf('\n', i + 1);
            n++;
        }
        return n;
    }

    /**
     * Get the STRING describing the argument. For addresses, profile timings,
     * objects and event rule summaries, the string contains an HREF holding
     * the argument index. The rest of the arguments are returned
     * by EventGetStringArg.
     * @param index (int) the index of the argument, starting with 1
     * @param startOfSentence (boolean) true if the argument starts a sentence
     * @return (String) the result
     */
    private String getArgString(int index, boolean startOfSentence)
        throws VTException {
        StringBuffer result = new StringBuffer("");
       int type = m_eventDB.EventGetArgType(m_violationEvent, index);
        switch(type) {
		case -7:   // profile timing
			long intArg = m_eventDB.EventGetIntArg(m_violationEvent, index);
			String s = m_eventDB.EventGetStringArg(m_violationEvent, index);
            // The href carries the argument index; SymMouse parses it back with Integer.parseInt.
            result.append("[href=" + index + "]");
            result.append(ColorDatabase.getInstance().getDefObjectColorString(0));
            // for system profiles, display an icon
            if (intArg < 0) {
                int imageId = m_profileImageId;
                result.append("[image=" + imageId + "]Profile of ");
            }
            result.append(s);
            result.append("[/href][default_color]");
            break;
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:   // objects
			long longArg = m_eventDB.EventGetLongArg(m_violationEvent, index);
			String stringName =
				VTDatabase.getInstance().getObject(longArg, type).stringName();

			// If the string starts with the location, then assume we don't
			// have to prepend any of its name. Otherwise, append the type.
			// For example, suppose the string is "[104cc8f] resource
			// excl.2dg".  The following code will cause the output to
			// look like:
			// resource excl.2dg
			// resource [104cc8f] resource excl.2dg
			// [104cc8f] resource excl.2dg

			String thisObjectType = StaticMethodsForRuleText.getObjectTypePrefix(type);
			// indexOf gives -1 when there is no ']', so the comparison starts at position 0. The
			// type name is prefixed unless the text after the location already begins with the
			// type prefix, ignoring case, or a type 20 object ends in "default thread".
			if ((!stringName.regionMatches(true, stringName.indexOf(']',0)+1,
				thisObjectType, 0, thisObjectType.length()) &&
				// if the default thread, print what we have
				(type != 20 || !stringName.endsWith("default thread")))) {

				String typeName = StaticMethodsForRuleText.getObjectTypeName(type, startOfSentence);

                result.append(typeName + " ");
            }

            result.append("[href=" + index + "]");
            result.append(stringName);
            result.append("[/href][default_color]");
            break;
        case -4:   // event rule summary
            long eventID = m_eventDB.EventGetLongArg(m_violationEvent, index);
            try {
            	EventData e = EventCache.getInstance().retrieve(eventID);
            	int id = Util.getEventImageID(e);
                result.append("[href=" + index + "]");
                // Ids 5 and 7 are paired with the images registered as m_errorImageId and
                // m_warningImageId.
                if (id == 5)
                    result.append("[image=" + m_errorImageId + "]");
                else if (id == 7)
                    result.append("[image=" + m_warningImageId + "]");
                result.append(ColorDatabase.getInstance().getDefObjectColorString(0));
                result.append(e.m_eventName);
                result.append("[/href][default_color]");
            } catch (VTException e) {
                return m_eventDB.EventGetStringArg(m_violationEvent, index);
            }
            break;
        case 10:   // address
        	String addressArg = m_eventDB.EventGetStringArg(m_violationEvent, index);
            result.append(  " [href=" + index + "]");
            result.append(ColorDatabase.getInstance().getDefObjectColorString(0));
            result.append(addressArg);
            result.append("[/href][default_color]");
            break;

        // for all other cases, call EventGetStringArg to the String version
        default:
        	return m_eventDB.EventGetStringArg(m_violationEvent, index);

        }
        return result.toString();
    }

    /**
     * Display the arguments associated with the event.
     */
    void displayArgs() {
        StringBuffer label = new StringBuffer("");

        try {
        	String s;
            int argIndex = 1;    // starting index of argument (used for tables)
            int offset = 0;    // offset within the string in which to continue analysis (0-indexed)
            try
            {
            	// On this failure nothing is added and the panel stays empty; the message is shown
            	// against ControlPanel rather than this panel.
            	s = m_eventDB.EventGetViolationFormat(m_violationEvent);
            }
            catch (BadValueException e)
            {
                    // Parse error in event file has caused event with bad
                    // violation format string to get in event database
                    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(0, e),null);
                    // just return
                    return;
            }

            while (true) {
                int i = s.indexOf("%", offset);

                // if no more percent signs, append the rest of the label and
                // display the string
                if (i == -1) {
                    label.append(s.substring(offset, s.length()));
                    newLabel(label);
                    break;
                } else {
                    String prefix = s.substring(offset, i);
                    label.append(prefix);

                    // The format string must not end in a single '%', since the character after it
                    // is read here; the recognised pairs are %t, %r, %l, %x and %s.
                    switch (s.charAt(i+1)) {
                    case 't':	// table
                        {
                            newLabel(label);
                            label = new StringBuffer("");

                            // Text gathered so far is flushed first so it appears above the table.
                            int numTableArgs = newTable(s, i, argIndex);
                            argIndex += numTableArgs;
                            // Every consecutive "%t" was consumed by newTable at two characters
                            // each; e.g. "%t%t%t" at i=10 builds 3 rows, advances argIndex by 3
                            // and resumes at offset 16.
                            offset = i + 2*numTableArgs;
                            break;
                        }
                    case 'r':   // table describing the violation event itself
                        {
                            newLabel(label);
                            label = new StringBuffer("");
                            EventTable eventTable = new EventTable(m_violationEvent);
                            tableLayout(eventTable);
                            // The count is still zero only if no table row was built before, so
                            // this table gets column labels only in that case; it adds one to the
                            // count either way.
                            if (m_countTables++ == 0)
                                eventTable.constructLabels();
                            offset = i+2;
                            break;
                        }
                    case 'l':   // line feed character
                        newLabel(label);

                        label = new StringBuffer("");
                        offset = i+2;
                        break;
                    case 'x':  // skip (don't display) some argument
                        // The skipped argument still uses up an index, so later %s and %t keep
                        // their argument numbers.
                        ++argIndex;
                        offset = i+2;
                        break;
                    case 's':	// print a string
                        offset = i+2;

                        // If at the beginning of the line, maintain upper
                        // case, otherwise lower case.
                        boolean startOfSentence = false;
                        boolean startOfLine = false;
                        if (label.length() == 0)
                            startOfLine = startOfSentence = true;
                        else {
                            // A non-empty label with an empty prefix, as with two %s in a row,
                            // still gets a separating space.
                            startOfLine = prefix.endsWith(" ");
                            // E.g. a prefix "Done. " starts a sentence, so the argument keeps its
                            // capital.
                            startOfSentence = prefix.trim().endsWith(".");
                        }
                        if (!startOfLine)
                            label.append(' ');
                        label.append(getArgString(argIndex, startOfSentence));
                        ++argIndex;
                        break;
                        default:
                            label.append('%');
                        // An unrecognised pair keeps the '%' as literal text and resumes right
                        // after it, so the next character is scanned again as plain text; e.g.
                        // "100%d" is shown as "100%d".
                        offset = i + 1;
                        break;
                    }
                }
            }
        }
        catch (VTException e) {
            // Labels and tables added before the failure stay in the panel; text gathered since
            // the last flush is dropped.
            MessageHandler.getInstance().handleMessage(this, new Message(0, e), e);
        }

    }

     /** 
         * Creates a new Label in this frame from the given string using the appropriate
         * fonts, wrapping the string if necessary.  This method will append the created label to 'this'.
         * This may be called if a newline '%l' is encountered, or if a table is encountered
         * since we have to handle the formatting of pre-table labels correctly for tables to work.  
         * This method sets m_firstLabel to false when called, to internally track that a newLabel 
         * has been called.  
         * @param sbLabel - the text to use to create the label
         */
    private void newLabel(StringBuffer sbLabel) {
        FontMetrics fm;
        JCLabel l;
        GridBagConstraints gridBagConstraints;
        
        // return if there's a call to newLabel after the final parameter
        if (sbLabel.length() == 0)
            return;
        
        // prepend the violation font for the first label and calculate FontMetrics
        StringBuffer result = new StringBuffer("");
        // Only the first non-empty label gets the violation font, since an empty buffer returns
        // above before m_firstLabel is cleared.
        if (m_firstLabel) {
            result.append(StaticMethodsForRuleText.VIOLATION_FONT);
            result.append(sbLabel);
            result.append("[DEFAULT_FONT]");
            fm = m_violationFontMetrics;
        } else {
            fm = m_defaultFontMetrics;
            // In this branch wrapLine edits the caller's buffer in place; the callers in
            // displayArgs replace the buffer or stop after each call.
            result = sbLabel;
        }
        StaticMethodsForRuleText.wrapLine(result, m_textWidth, fm, fm);
        String textLine = result.toString();
        
        // Counted after wrapping, so each line break inserted by wrapLine adds 25 pixels in
        // getDynamicHeight.
        m_sumMessageLines += numLines(textLine);
        
        l = new JCLabel();
        l.setAlignment(0);
        l.addMouseListener(aSymMouse);
        
        l.setLabel(JCString.parse(this, textLine));
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        m_gridy++;
        gridBagConstraints.gridy = m_gridy;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The first label sits flush left; later labels are indented 10 pixels.
        gridBagConstraints.insets = new Insets(7,m_firstLabel?0:10,0,0);
        
        ((GridBagLayout) detailsPanel.getLayout()).setConstraints(l, gridBagConstraints);
        detailsPanel.add(l);
        // Registered so SymMouse can map a click back to its label.
        m_liveLabels.addElement(l);
        
        m_firstLabel = false;
    }
    
    /**
     * Add a table to the panel.
     * @param  s (String) the violation format string (associated with the event)
     * @param  i (int)  the current position within the violation format
     * @param argIndex (int) the argument index (starting with 1) of the first argument described in the table
     * @return (int) the number of rows (and arguments) in the table
     */
    private int newTable(String s, int i, int argIndex) {
        int numTableArgs = 0;
        int index = i;

        // count the number of consecutive %t entries
        while (s.startsWith("%t", index)) {
            // At least one pair is counted, since the caller found "%t" at i; counting stops at
            // the first position not starting with "%t".
            index += 2;
            ++numTableArgs;
        }

        // create the table
        EventTable newTable = new EventTable(numTableArgs);
        tableLayout(newTable);

        // on the first table, do the following
        if (m_countTables == 0)
            newTable.constructLabels();

        // process each of the rows
        long eventID = 0;    // event ID

        for (int j = 0; j < numTableArgs; ++j) {
            // get the event information (ignore events not in the event
            // database)

        	try
            {
                eventID = m_eventDB.EventGetLongArg(m_violationEvent, argIndex + j);
                newTable.constructOneEvent(m_eventDB.EventGetData(eventID), j);
                // The count grows once per row built, not once per table, so getDynamicHeight
                // allots 27 pixels for each built row.
                m_countTables++;
            }
            catch (VTException e) {
            }
        }

        return numTableArgs;
    }

    private void tableLayout(EventTable t) {
        GridBagConstraints gridBagConstraints;
        // add the table to the dialog box
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        m_gridy++;
        gridBagConstraints.gridy = m_gridy;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 15, 10, 5);
        ((GridBagLayout) detailsPanel.getLayout()).setConstraints(t, gridBagConstraints);
        detailsPanel.add(t);
        // The height is read as the table is added, before this panel lays it out.
        m_sumTableHeights += t.getSize().height;
    }
    
    /**
     * Mouse motion handler; currently handles no events.
     */
    static class SymMouseMotion extends MouseMotionAdapter {
        private AlarmFormatPanel owner;
        
        SymMouseMotion(AlarmFormatPanel app) {
            owner = app;
        }        
    }

    static class CopyPopup extends VTPopupMenu implements ClipboardOwner, ActionListener {
        private AlarmFormatPanel owner;
        String m_value;
        
        CopyPopup(AlarmFormatPanel app, String value){
            owner = app;
            m_value = value;
            MenuItem item = new MenuItem("Copy");
            item.addActionListener(this);
            add(item);
        }
       
        public void actionPerformed(ActionEvent event){
            StringSelection stringSelection = new StringSelection(m_value);
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(stringSelection, this);
        }
        
        // Do nothing, required because we implemented ClipboardOwner.
        public void lostOwnership(Clipboard clipboard, Transferable contents){}
    }
    
    /**
     * Mouse click must start a file capture.
     */
    static class CaptureSymMouse extends MouseAdapter {
        private AlarmFormatPanel owner;

        CaptureSymMouse(AlarmFormatPanel app) {
            owner = app;
        }

        public void mousePressed(MouseEvent event) {
            int retval = 0;
            StringBuffer nameBuf = new StringBuffer();
            // keep asking while the dialog returns 0; only 1 starts the dump
            for (;;) {
                retval = LogDialog.getNewFilenameAndVerify(ControlPanel.getInstance(), nameBuf);
                if (retval != 0)
                    break;
            }
            // Any result other than 1 cancels without dumping.
            if (retval != 1)
                return;

            owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
            owner.m_eventDB.CacheDump(nameBuf.toString());

            } catch(com.dec.vt.lib.SecurityException e) { // open failed
                MessageHandler.getInstance().handleMessage(owner.detailsPanel,
                    new Message(0,"Unable to use the specified output file.", false),e);
            } catch(FileNotFoundException e) {
                MessageHandler.getInstance().handleMessage(owner.detailsPanel,
                    new Message(0,"Unable to use the specified output file.", false),e);
            }

            // Restored after a dump or after either reported failure.
            owner.setCursor(Cursor.getDefaultCursor());
        }
    }
        
    /**
     * Handles the following mouse press events:
     * <li><span style="margin-left: 10%">LEFT - raise the object's attribute window (if not already done) and display it</span></li>
     * <li><span style="margin-left: 10%">RIGHT - raise an object menu correponding to the actual object</span></li>
     */
    static class SymMouse extends MouseAdapter {
        private AlarmFormatPanel owner;
        
        SymMouse(AlarmFormatPanel app) {
            owner = app;
        }
        
        /** Mouse pressed; find the object and act on it. */
        public void mousePressed(MouseEvent event) {
            int x = event.getX();
            int y = event.getY();
            JCLabel l = null;
            
            Object eventSource = event.getSource();
            // find the label which generated the event
            for (int j=0; j< owner.m_liveLabels.size(); j++) {
                // Matched by identity; a click from a label not in the list is ignored below.
                JCLabel label = (JCLabel)owner.m_liveLabels.elementAt(j);
                if (eventSource == label)
                    l = label;
            }
            
            // something went wrong (should never happen)
            if (l == null)
                return;
            
            // get the hyperlink - if no link associated with the hyperlink,
            // don't do anything
            JCString s = (JCString) l.getLabel();
            String link = s.getURL(x, y);
            if (link == null)
                return;
            
            // The link text is the argument index written by getArgString as "[href=n]"; an index
            // of 0 or below is ignored.
            int argIndex = Integer.parseInt(link);
            if (argIndex <= 0)
                return;
            
            try {
                
                // Get the event argument type. If it is an address, then
                // display the corresponding source line, or inform the user
                // that no source location is available.
                int type = owner.m_eventDB.EventGetArgType(owner.m_violationEvent, argIndex);

                
                // if it's an address and the right button is not pressed,
                // display the source
                if (type == 10) {
                    // Without the right button the source is shown; with it, a copy menu for the
                    // address text.
                    if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
                    	long addressArg = owner.m_eventDB.EventGetLongArg(owner.m_violationEvent, argIndex);
                        Location addressLoc = owner.m_eventDB.AddressGetLocation(addressArg);
                        // display source in source view
                        if (addressLoc.hasSource()) {
                            try {
                                Debug.out.println("Showing file " + addressLoc.m_filename + ":" +
                                               addressLoc.m_lineno);
                                SourceView.getInstance().showSource(addressLoc);
                                return;
                            } catch (VTException e){
                            }
                        }
                        // Reached when the address has no source or showSource throws.
                        MessageHandler.getInstance().handleMessage(owner, new Message(1, "AddressHasNoSource"), null);
                    } else {
                    	CopyPopup aCopyPopup = new CopyPopup(owner, owner.m_eventDB.EventGetStringArg(owner.m_violationEvent, argIndex));
                        // The popup is attached to the parent with the default background before
                        // it is shown at the click point.
                        owner.m_parentWithDefaultBackground.add(aCopyPopup);
                        aCopyPopup.show((Component)eventSource, x, y);                            
                    }
                } else if (type == -7) {
                    boolean isRightButton = ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0);
                    // if the right button is pressed, do nothing
                    if (isRightButton)
                        return;
                    
                    // if it's a system profile, don't bring up the attribute window;
                    // instead, bring up the profile graph
        			long intArg = owner.m_eventDB.EventGetIntArg(owner.m_violationEvent, argIndex);
        			String statName = owner.m_eventDB.EventGetStringArg(owner.m_violationEvent, argIndex);
                    double profile = 
                   		owner.m_eventDB.EventGetLongArg(owner.m_violationEvent, argIndex+1) / 100000.0;   
                    // A negative integer argument is a system profile, matching the icon test in
                    // getArgString.
                    if (intArg < 0) {
                        ProfileGraph.display(statName, profile, owner);
                    } else {
                    	// for other profiles, display the statistic's help
                    	long statisticID = owner.m_eventDB.ObjectGetStatisticHelpID(statName);
                    	VTHelp.getInstance().display(statisticID);
                    }
                    
                } else if (type == -4) {
                	try {
                    	long eventID = owner.m_eventDB.EventGetLongArg(owner.m_violationEvent, argIndex);                           	
                		EventData e = EventCache.getInstance().retrieve(eventID);
        				if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
        					// A violated rule of 0 means there is nothing to show; any other value
        					// indexes the rule vector directly.
        					if (e.m_violatedRule == 0)
        						return;
        					Rule r = (Rule) RuleSetupDialog.getInstance().getRules().elementAt(e.m_violatedRule);
        					if (r == null)
        						return; // if the rule was deleted don't display the AlarmDialog
        					Component findRoot = owner;
        					Frame window;
        					// Walk up to the enclosing Frame to own the dialog; if there is none,
        					// the control panel frame is used.
        					while (findRoot != null) {
        						if (findRoot instanceof Frame)
        							break;
        						findRoot = findRoot.getParent();
        					}
        					window = (findRoot == null) ? ControlPanel.getInstance().getFrame() : (Frame) findRoot;
        					AlarmDialog dialog = new AlarmDialog(window, false, e,r,false);
        					dialog.show();
        				} else {
        					EventPopup aEventPopup = new EventPopup(owner.m_parentWithDefaultBackground, null, false, true);
        					aEventPopup.show(owner.m_parentWithDefaultBackground,(Component)eventSource, event.getX(), event.getY(), e, e.m_eventName);  
            			}
                	}
                	catch (OutOfScopeException ex) {}
                	catch (VTException ex2){}
                	
                } else {
                    // An unknown type is reported, but the object lookup below still runs with it.
                    if (type != 19 &&
                        type != 21 &&
                        type != 22 &&
                        type != 18 &&
                        type != 20) {
                        // Somehow an unknown type got assigned as the arg type -
                        // this should never happen.
                        MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                            new Message(0,
                                "InternalError", "(AlarmFormatPanel)SymMouse.mouseClicked()",
                                "Unknown type: " + type), null);
                    }
                    // get the trace object using this ID
                    long objectID = owner.m_eventDB.EventGetLongArg(owner.m_violationEvent, argIndex);
                    BaseData object = VTDatabase.getInstance().getObject(objectID, type);

                    // if the right button is pressed, then display a popup menu
                    boolean isRightButton = ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0);
                    if (isRightButton) {
                        ObjectPopup aObjectPopup = new ObjectPopup(owner.m_parentWithDefaultBackground, true, true, false);
                        aObjectPopup.show(owner, (Component)eventSource, x, y, object);
                    } else {
						// get the attribute window for this object (create it if it doesn't
						// already exist)
						FrameView attributeWindow = object.getAttributeWindow();
						if (attributeWindow == null) {
							attributeWindow = object.createAttributeWindow();
						}
						// If no window exists and none could be created, nothing is shown.
						if (attributeWindow == null) {
							return;
						}

						// show the attribute window
						attributeWindow.setVisible(true);
					}
                }
            } // try
            catch (VTException e){
            }
        }
    } // static class SymMouse
    
} // class AlarmFormatPanel

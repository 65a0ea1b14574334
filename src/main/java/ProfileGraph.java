/*
 * Builds and manages a window that graphs a profiled statistic as one horizontal bar per location
 * bucket, scaled against the first bucket's value. The static display and displayByObject entry
 * points either re-show an open window with the same statistic, total and object, or close the
 * first unpinned graph and open a new one with buckets fetched from the event database. The
 * constructor lays out a header, a "Value / Percentage of Total" title row and a grid of paired
 * ValueCanvas and BarCanvas rows inside a scroll pane. Each canvas registers itself in the graph's
 * shared vectors, which SymMouse searches to map a click back to a row and open its source or
 * object view.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ProfileBucket;
import com.dec.vt.lib.VTException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import jclass.base.BaseComponent;
import jclass.bwt.JCComponent;
import jclass.bwt.JCLabel;

/**
 * A view window registered with ViewHandler; pinning it keeps display and displayByObject from
 * closing it for reuse.
 */
public class ProfileGraph extends FrameView implements ViewInterface {
	// visuals
	private final int m_width       =  600;		// width of component
	/**
	 * Total window height passed to setSize; the width is m_width plus scrollbar and inset widths.
	 */
	private final int m_Totalheight =  300;		// height of component
	private final int m_canvasHeight =  50;		// height of canvas
	/**
	 * Pixel width of the text "0.000000 " in the text font, set in the constructor; it sizes the
	 * value column and the "Value" caption.
	 */
	private       int m_labelWidth          ;		// width of label
	private final int vSpace           =  5;		// vertical separator
	private final int m_barHeight    =  10;		// height of the bar
	/**
	 * Text font shared by every graph; the three static fields below are recomputed from it by
	 * each constructor, so all open graphs paint with the values of the latest one built.
	 */
	private static Font          font = Util.getTextFont();
	private static FontMetrics fontMetric;
	private static int textHeight;
	/**
	 * Height of the bar plus a text line and the gap between them; canvases subtract it from their
	 * height and halve the rest to center that block vertically.
	 */
	private static int filler;

	// data
	private ProfileBucket[] m_profileData;
	/**
	 * Scale for bar lengths and the right-hand percentage label; starts as the first bucket's
	 * value and is raised if the accumulated bucket is larger.
	 */
	private double m_max;
	/**
	 * Threshold below which buckets after the first five are merged into one accumulated row.
	 */
	private double m_min;
	/**
	 * Filled by each ValueCanvas and BarCanvas constructor in creation order; SymMouse searches
	 * these to find the clicked row's index.
	 */
	private Vector m_valueCanvases;
	private Vector m_barCanvases;
	private String m_statName;
	private double m_total;
	/**
	 * Object the profile was restricted to, or null for a profile over all objects; it controls
	 * the header's "for" link, object names drawn in bars and window matching in the display
	 * methods.
	 */
	private BaseData m_objInfo;
	private JCLabel  m_objName;
	VTImageButton pinnedButton;
	/**
	 * True while the pin button is toggled on; read through isPinned when deciding which window to
	 * reuse.
	 */
	protected boolean m_pinned;

	// buttons
	Button   dismissButton;
	Button   helpButton;
	ButtonPanel buttonPanel;
	
	/**
	 * Builds the whole window and shows it; profileData may be empty, in which case a "No profile
	 * data to graph." label is shown and m_max and m_min stay zero.
	 */
	ProfileGraph(Component parent, String statName, BaseData objInfo, 
					double total, ProfileBucket[] profileData) 
	{
		m_statName  = statName;
		m_total     = total;
		m_profileData = profileData;
		m_objInfo   = objInfo;

		if (profileData.length > 0) {
			m_max = profileData[0].m_value;
		}

		if (profileData.length > 0) {
			// Five percent of the total: with total 200, buckets under 10 beyond the first five
			// are folded together.
			m_min = total*5/100;
		}


		setTitle("Profile Graph"); 

		setForeground(ColorDatabase.getInstance().getForeground()); 
		setBackground(ColorDatabase.getInstance().getBackground()); 
		fontMetric = getFontMetrics(font);
		// The sample string fixes the value column width regardless of the actual labels drawn in
		// it.
		m_labelWidth = fontMetric.stringWidth(new String("0.000000 "));
		textHeight = fontMetric.getMaxAscent()+fontMetric.getMaxDescent(); 
		filler = fontMetric.getHeight()+vSpace+m_barHeight; 

		BorderLayout layout;
		layout = new BorderLayout(0, 0);
		setLayout(layout);

		VTBorderPanel panel = new VTBorderPanel();
		panel.setBackground(ColorDatabase.getInstance().getTableBackground());
		panel.setBackground(ColorDatabase.getInstance().getBackground());

		// put statistic name and total into the header
		Panel headerPanel;
		headerPanel = new VTBorderPanel();
		// This one GridBagLayout is also installed on panel and hpanel below; constraints are
		// stored per component, so sharing it keeps each container's components separate.
		GridBagLayout gridbag = new GridBagLayout(); 
		headerPanel.setLayout(gridbag);
		GridBagConstraints constr = new GridBagConstraints();
		constr.fill = constr.BOTH; 
		Font font = Util.getBoldFont();
		constr.gridx = 0; 
		constr.gridy = 0;
		JCLabel statCaption = new JCLabel("Profiled Statistic:");
		statCaption.setAlignment(2);
		gridbag.setConstraints(statCaption, constr);
		statCaption.setFont(font);
		headerPanel.add(statCaption);
		constr.gridx = 1; 
		constr.gridy = 0;
		JCLabel statNameLabel = Util.StringToHyperlink(statName);
		statNameLabel.setAlignment(0);
		gridbag.setConstraints(statNameLabel, constr);
		statNameLabel.addMouseListener(new HelpAction(this));
		headerPanel.add(statNameLabel);
		// With no object, the header has only the caption and statistic link, and the pin lands in
		// column 2 instead of column 4.
		if (m_objInfo != null) {
			// object name follows the statistic name
			JCLabel label = new JCLabel("for");
			label.setAlignment(0);
			constr.gridx++;
			constr.gridy = 0;
			gridbag.setConstraints(label, constr);
			headerPanel.add(label);
			m_objName = new JCLabel(Util.ObjectToHyperlink(m_objInfo));
			m_objName.setAlignment(0);
			m_objName.setUserData(m_objInfo);
			constr.gridx++;
			constr.gridy = 0;
			gridbag.setConstraints(m_objName, constr);
			headerPanel.add(m_objName);
			m_objName.addMouseListener(new ObjectLinkAction(this));
		}

		// place pin at the right of the header
		constr.gridx++;
		constr.gridy = 0;
		
		// The pin sits in the next free column of row 0, pushed to the right edge.
		constr.anchor = constr.EAST;
		constr.insets = new Insets(vSpace,0,vSpace,vSpace); 
		pinnedButton = new VTImageButton();
		Util.initImageButton(pinnedButton, 
				17, 
				"Pin to keep the event in this window");
		m_pinned = false;
		gridbag.setConstraints(pinnedButton, constr);
		headerPanel.add(pinnedButton);
	
		// Constraints for row 1 of the header: total caption in column 0 and value in column 1,
		// anchored left without stretching.
		constr.weightx = 1; 
		constr.weighty = 0;
		constr.fill = constr.NONE;
		constr.gridwidth = GridBagConstraints.RELATIVE;
		constr.anchor = constr.WEST;
		constr.insets = new Insets(0, 0, 0, 0); 
		constr.gridx = 0; 
		constr.gridy = 1;

		JCLabel totalCaption = new JCLabel("Total Value:");
		totalCaption.setAlignment(2);
		totalCaption.setFont(font);
		gridbag.setConstraints(totalCaption, constr); 
		headerPanel.add(totalCaption);
		constr.gridx = 1; 
		constr.gridy = 1;
								 
		// Drops a trailing ".00" so whole totals show as integers; if what is left is "0", the
		// total is redone with five decimals so small totals are not shown as zero, e.g. "0.00"
		// becomes "0" and is then reformatted.
		String tot = Util.formatDouble(m_total, 2);
		if (tot.endsWith(".00")) {
			tot = tot.substring(0, tot.length()-3);
		}
		if (tot.compareTo("0") == 0) {
			tot = Util.formatDouble(m_total, 5);
		}
		JCLabel totalLabel = new JCLabel(tot);
		totalLabel.setAlignment(0);
		gridbag.setConstraints(totalLabel, constr); 
		headerPanel.add(totalLabel);

		add("North", headerPanel);
		
		panel.setLayout(gridbag);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		
		// An empty profile still gets the title row below, but the loop adds no rows and no
		// accumulated row is placed.
		if (profileData.length == 0) {
			JCComponent l = new JCLabel("No profile data to graph.");
			l.setBackground(ColorDatabase.getInstance().getTableBackground());
			l.setForeground(ColorDatabase.getInstance().getTableForeground());
			gridbag.setConstraints(l, constraints);
			panel.add(l);
		}
		
		// Construct an horizontal panel which fills the panel
		Panel hpanel = new Panel();
		hpanel.setBackground(ColorDatabase.getInstance().getTableBackground());
		JCLabel valueLabel = new JCLabel("Value ");
		valueLabel.setAlignment(2);
		Insets insets = valueLabel.getInsets();
		insets.left = insets.right = 0;
		valueLabel.setInsets(insets);
		// Two pixels narrower than the value column, leaving room for the one-pixel right inset
		// below.
		valueLabel.setPreferredSize(m_labelWidth-2, valueLabel.getSize().height);
		valueLabel.setBackground(ColorDatabase.getInstance().getTableLabel());
		valueLabel.setForeground(ColorDatabase.getInstance().getTableForeground());
		
		Panel par = new Panel();
		par.setLayout(new BorderLayout(0,0));
		par.setBackground(ColorDatabase.getInstance().getTableLabel());
		JCLabel l = new JCLabel("0%");
		l.setAlignment(0);
		l.setForeground(ColorDatabase.getInstance().getTableForeground());
		par.add("West", l);
		
		l = new JCLabel("Percentage of Total");
		l.setAlignment(1);
		l.setForeground(ColorDatabase.getInstance().getTableForeground());
		par.add("Center", l);
		
		// Share of the total reached by a full-length bar: m_max 30 with total 120 gives 25%;
		// values above 100% are clamped.
		double perc = m_max*100/total;
		if (perc > 100.0) perc = 100.0;
		l = new JCLabel(Util.formatDouble(perc,0)+"%");
		l.setAlignment(2);
		l.setForeground(ColorDatabase.getInstance().getTableForeground());
		par.add("East", l);
		
		hpanel.setLayout(gridbag);
		constraints.weightx = 0.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(0, 0, 0, 1);
		gridbag.setConstraints(valueLabel, constraints);
		hpanel.add(valueLabel);

		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.weightx = 1.0;
		constraints.gridx = 1;
		constraints.gridy = 0;
		gridbag.setConstraints(par, constraints);
		hpanel.add(par);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The title row spans every column of the grid.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(hpanel, constraints);
		panel.add(hpanel);
		
		m_valueCanvases = new Vector(profileData.length);
		m_barCanvases = new Vector(profileData.length);
		// Collects the merged value of the small buckets; it carries no location, so its bar is
		// labelled "Accumulated Other Locations".
		ProfileBucket bucket =
			new ProfileBucket(0.0,null,null,0,(byte)0);
		
		constraints.gridwidth = 1;
		constraints.weightx = 0.0;
		
		// Row i+1 holds bucket i because row 0 is the title row; skipped buckets leave their row
		// empty, which GridBagLayout collapses.
		for (int i=0; i < profileData.length; i++) {
			// The first five buckets are always drawn; later ones below m_min only add to the
			// accumulated bucket.
			if ( (profileData[i].m_value < m_min) && (i >= 5) ) {
				bucket.m_value += profileData[i].m_value;
				continue;
			}
			
			constraints.gridy = i+1;
			constraints.insets = new Insets(0, 0, 1, 0);
			
			ValueCanvas c = new ValueCanvas(this, profileData[i]);
			constraints.gridx = 0;
			gridbag.setConstraints(c, constraints);
			panel.add(c);
			BarCanvas b = new BarCanvas(this, profileData[i]);
			constraints.gridx = 1;
			gridbag.setConstraints(b, constraints);
			panel.add(b);
		}
		
		// The accumulated row goes one row below the last drawn bucket.
		if (bucket.m_value != 0.0) {
			// place the accumulated bucket in value column
			constraints.gridy++;
			constraints.gridx = 0;
			ValueCanvas c = new ValueCanvas(this, bucket);
			gridbag.setConstraints(c, constraints);
			panel.add(c);
			// The canvas constructors just added themselves to the vectors; removing them keeps
			// the accumulated row out of SymMouse's lookup, so clicks on it do nothing.
			m_valueCanvases.removeElement(c);
				
			// place the accumulated bucket in bar column
			BarCanvas b = new BarCanvas(this, bucket);
			constraints.gridx = 1;
			gridbag.setConstraints(b, constraints);
			panel.add(b);
			m_barCanvases.removeElement(b);
		}
		
		// The accumulated bucket can exceed the first bucket; it then becomes the scale and the
		// right-hand percentage is recomputed, so bars stay within their canvas.
		if (bucket.m_value > m_max) {
			m_max = bucket.m_value;
			// Must now update percent of totals Label
			double perc1 = m_max*100/m_total;
			// Here l is the last label created, the right-hand percentage label of the title row.
			l.setLabel(Util.formatDouble(perc1,0)+"%");
		}
		
		ScrollPane sp = new ScrollPane();
		sp.add(panel);
		add("Center", sp);
		
		dismissButton = new Button();
		dismissButton.setLabel("Dismiss");
    
		helpButton = new Button();
		helpButton.setLabel("Help");
    
		buttonPanel = new ButtonPanel(dismissButton, 
					      helpButton);
	
		add("South", buttonPanel);

		SymWindow aSymWindow = new SymWindow(this);
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		dismissButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		pinnedButton.addActionListener(lSymAction);
	
		// The window is shown before the sizes below are fixed; setSize and autoPosition then
		// adjust it.
		setVisible(true);
		

		// The preferred sizes, not the sizes of a layout that may not have happened yet.
		statCaption.setPreferredSize(statCaption.getPreferredSize().width, statCaption.getPreferredSize().height);
		// The total caption takes the statistic caption's width so both captions line up.
		totalCaption.setPreferredSize(statCaption.getPreferredSize().width, totalCaption.getPreferredSize().height);

		// Adds scrollbar and inset widths so m_width pixels of content fit without horizontal
		// scrolling.
		setSize(sp.getVScrollbarWidth()+getInsets().left+getInsets().right
				+sp.getInsets().left+sp.getInsets().right
				+m_width, m_Totalheight);
		FrameView.autoPosition(this, parent);
		ViewHandler.getInstance().register(this);
	}


    /**
     * Opens a graph for the statistic over all objects by building a ProfileGraph with null object
     * info.
     */
    ProfileGraph(Component parent, String statName, double total, 
                    ProfileBucket[] profileData) {

        new ProfileGraph(
                                              parent,
                                              statName,
                                              null,
                                              total,
                                              profileData);
    }

	/**
	 * Opens the all-objects profile of a statistic, reusing windows as described; the database is
	 * queried only when no exact match is open.
	 */
	public static void display(String stat_name, double total, Component parent)
	{
		Enumeration elements = ViewHandler.getViews();
		
		// if an existing window exactly matches parameters, exposes
		// that window and do not refresh
		while (elements.hasMoreElements())
		{
			ViewInterface lvi = (ViewInterface) elements.nextElement();
			if (lvi instanceof ProfileGraph)
			{
				ProfileGraph graph = (ProfileGraph) lvi;
				// A match needs the same statistic name, an equal total and no object; that window
				// is only shown, not refreshed.
				if (graph.m_statName.compareTo(stat_name) == 0 && graph.m_total == total && graph.m_objInfo == null)
				{
					// got a match
					graph.show();
					return;
				}
			}
		}
		
        ProfileGraph reuse = null; 
		elements = ViewHandler.getViews();
		while (elements.hasMoreElements())
		{
			ViewInterface lvi = (ViewInterface) elements.nextElement();
			// The first unpinned graph found is closed so the new window takes its place; pinned
			// windows are left open.
			if (lvi instanceof ProfileGraph && lvi.isPinned() == false)
			{
				reuse = (ProfileGraph) lvi;
				break;
			}
		}

        if (reuse != null) reuse.reset();
        
        ProfileBucket[] profileData;

		ViewHandler.getInstance().setWaitCursor(true);
      
        // A VTException from the query or construction is reported to the user and no window is
        // opened.
        try {
              profileData = ProgramModel.getInstance().getEventDB().ProfileGet(stat_name);
              new ProfileGraph(parent,
                                                    stat_name,
                                                    total,
                                                    profileData);
        } catch (VTException ex) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                                new Message(0, ex),
                                null);
        }

		ViewHandler.getInstance().setWaitCursor(false);
	}

	/**
	 * Same flow as display, but the profile is restricted to one object and fetched by its data
	 * part.
	 */
	public static void displayByObject(String stat_name, BaseData object, 
								   double total, Component parent)
	{
		Enumeration elements = ViewHandler.getViews();
		
		// if an existing window exactly matches parameters, exposes
		// that window and do not refresh
		while (elements.hasMoreElements())
		{
			ViewInterface lvi = (ViewInterface) elements.nextElement();
			if (lvi instanceof ProfileGraph)
			{
				ProfileGraph graph = (ProfileGraph) lvi;
				// Objects are compared by reference, so a different BaseData instance for the same
				// object does not match.
				if (graph.m_statName.compareTo(stat_name) == 0 && graph.m_total == total && graph.m_objInfo == object)
				{
					// got a match
					graph.show();
					return;
				}
			}
		}
		
        ProfileGraph reuse = null; 
		elements = ViewHandler.getViews();
		while (elements.hasMoreElements())
		{
			ViewInterface lvi = (ViewInterface) elements.nextElement();
			if (lvi instanceof ProfileGraph && lvi.isPinned() == false)
			{
				reuse = (ProfileGraph) lvi;
				break;
			}
		}

        if (reuse != null) reuse.reset();
        
        ProfileBucket[] profileData;

		ViewHandler.getInstance().setWaitCursor(true);
      
        try {
              profileData = 
              	ProgramModel.getInstance().getEventDB().ProfileGetByObject
              		(stat_name, object.getObjectDataPart());
            		
              new ProfileGraph(parent,
                                                    stat_name,
                                                    object,
                                                    total,
                                                    profileData);
        } catch (VTException ex) {
            MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
                                new Message(0, ex),
                                null);
        }

		ViewHandler.getInstance().setWaitCursor(false);
	}


	/**
	 * Hides the window, removes it from ViewHandler's list so the display methods no longer see
	 * it, then disposes it.
	 */
	public void reset() {
		setVisible(false);
		ViewHandler.getInstance().unregister(this);
		this.dispose();
	}
	
	public boolean isPinned()
	{
		return m_pinned;
	}
	

	/**
	 * Graphs are built once from a fetched profile, so event updates are ignored.
	 */
	public void updateNow(int action, EventData eventData, int eventState) 
	{
	}
	
	public void shutdown()
	{
	}

	private void ProfileGraph_WindowClosing(WindowEvent event) {
        reset();
    }
    
    /**
     * Toggles the pin state and swaps the button image and tooltip to match it.
     */
    void pinnedButton_Action(ActionEvent event)
	{
		if (m_pinned)
		{
			m_pinned = false;
			Util.initImageButton(pinnedButton, 
					17, 
					"Pin to keep this state in this window");
		} else {
			m_pinned = true;
			Util.initImageButton(pinnedButton, 
					16, 
					"Unpin to allow window reuse");
		}

	}

	/**
	 * Redraws the object link text in the header; graphs without an object have no such label.
	 */
	public void refresh()
	{
		if (m_objInfo == null) {
			return;
		}
		m_objName.setLabel(Util.ObjectToHyperlink(m_objInfo));
	}

	/**
	 * Routes button actions by source to the dismiss, help and pin handlers.
	 */
	private class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object component = event.getSource();
			if (component == dismissButton)
				dismissButton_Action(event);
			else if (component == helpButton)
				helpButton_Action(event);
			else if (component == pinnedButton)
				pinnedButton_Action(event);
	    }
	}

	/**
	 * Closes the graph through reset when its own window is closed.
	 */
	private static class SymWindow extends WindowAdapter 
	{		
		private ProfileGraph profileGraph;
		
		public void windowClosing(WindowEvent event) 
		{
			Object object = event.getSource();
			if (object == profileGraph)
			{
				profileGraph.ProfileGraph_WindowClosing(event);
			}

		}

		SymWindow(ProfileGraph graph)
		{
			profileGraph = graph;
		}
	}


	private void dismissButton_Action(ActionEvent event) 
	{
		reset();
    }

	private void helpButton_Action(ActionEvent event) {
        // Opens a fixed help topic for the graph window itself, unlike HelpAction, which looks up
        // help for the statistic.
        VTHelp.getInstance().display(146);
    }

	/**
	 * Shared by every value and bar canvas; on a click it finds the clicked row and opens either
	 * the object named in the bar or the source of the row's location.
	 */
	private static class SymMouse extends MouseAdapter 
	{		
		private ProfileGraph profileGraph;
		
		public void mousePressed(MouseEvent event)
		{
			Object source = event.getSource();

			boolean foundOne = false;
			int i = 0;
			// The index i at which the source is found in either vector is then used for the bar
			// canvas and the profile bucket.
			for (i=0; i<profileGraph.m_valueCanvases.size(); i++) {
				Canvas canvas = (Canvas)profileGraph.m_valueCanvases.elementAt(i);
				if (canvas == source) {
					foundOne = true;
					break;
				}
			}

			if (foundOne == false) {
				for (i=0; i<profileGraph.m_barCanvases.size(); i++) {
					Canvas canvas = (Canvas)profileGraph.m_barCanvases.elementAt(i);
					if (canvas == source) {
						foundOne = true;
						break;
					}
				}
			}

			if (foundOne == false) {
				return;
			}

			// The object name rectangle is set only when its bar has painted an object name;
			// otherwise it is null and the click falls through to the location.
			Rectangle objectRect = 
				((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).getObjectRectangle();
			if ( (objectRect != null) && (objectRect.contains(event.getPoint())) ) {
				// Dive into the object alone!
				BaseData summaryInfo;
				try {
					summaryInfo =
						VTDatabase.getInstance().getObject(
							((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).m_objectSeq,
							((BarCanvas)profileGraph.m_barCanvases.elementAt(i)).m_objectType);
				} catch (NoSuchObjectException ex) {
					// An object no longer in the database leaves the click with no effect.
					return;
				}
				FrameView attrview = 
					summaryInfo.getAttributeWindow();
				if (attrview == null) {
					attrview = summaryInfo.createAttributeWindow();
				}
				attrview.setVisible(true);
				return;
			}

			// Dive into the location alone!
			long addr = profileGraph.m_profileData[i].m_location[0];
			Location loc = 
				ProgramModel.getInstance().getEventDB().AddressGetLocation(addr);

			// A location without an address and without line information has nothing to open.
			if ( (loc != null) && (loc.m_lineno < 0) && 
					  (loc.m_address == 0) ) {
				// no address and no line information: nothing to show
				return;
			}

			// Locations without source are ignored; a missing file is reported with its file name,
			// other failures with the exception.
			if (loc != null && loc.hasSource()) {
				try {
					SourceView.getInstance().showSource(loc);
				} catch (FileNotFoundException ex) {
					MessageHandler.getInstance().handleMessage(profileGraph, new Message(1, "SourceNotFound", loc.m_filename), ex);
				} catch (VTException ex) {
					MessageHandler.getInstance().handleMessage(profileGraph, new Message(1, ex), null);
				}
			}

		}

		SymMouse(ProfileGraph graph)
		{
			profileGraph = graph;
		}
	}

	/**
	 * Handles clicks on the header's object link: with the meta modifier a popup menu for the
	 * object is shown, otherwise its attribute window is opened.
	 */
	static class ObjectLinkAction extends MouseAdapter
	{
		private ProfileGraph profileGraph;

		protected ObjectPopup m_objectPopup;
	    public void mousePressed(MouseEvent e) {
            BaseData info;
	    	boolean showPopup = false;
			Object source = e.getSource();

			// The object comes from the label's user data, set when the link was created.
			info = (BaseData)((BaseComponent)source).getUserData();
			
			if ((e.getModifiers() & Event.META_MASK) != 0) {
				showPopup = true;
			}
	
			if (showPopup) {
				// The popup is created on first use and reused for later clicks.
				if (m_objectPopup == null)
					m_objectPopup = new ObjectPopup((BaseComponent)source, true,true, false);
				m_objectPopup.show((BaseComponent)source, e.getX(), e.getY(), info);
			} else {
	          FrameView attrview = info.getAttributeWindow();
	          if (attrview == null) {
                   	attrview = info.createAttributeWindow();
	          }
	          attrview.setVisible(true);
            }
	    }
	    
	    ObjectLinkAction(ProfileGraph graph)
		{
			profileGraph = graph;
		}
	}

	/**
	 * Opens the help topic the event database associates with the graph's statistic when its name
	 * link is clicked.
	 */
	static class HelpAction extends MouseAdapter
	{
		private ProfileGraph profileGraph;
	    public void mousePressed(MouseEvent e) {

			long statHelpID = ProgramModel.getInstance().getEventDB().ObjectGetStatisticHelpID(profileGraph.m_statName);
			
			VTHelp.getInstance().display(statHelpID);
	    }
	    
	    HelpAction(ProfileGraph graph)
		{
			profileGraph = graph;
		}
	}


	/**
	 * Left column of a row: paints the bucket's value right-aligned.
	 */
	private static class ValueCanvas extends Canvas 
	{
		private ProfileGraph profileGraph;
		String m_label;
		ValueCanvas(ProfileGraph graph, ProfileBucket bucket) 
		{
			profileGraph = graph;
			// Same trimming as the header total: a trailing ".00" is dropped, and "0" is redone
			// with five decimals.
			m_label = Util.formatDouble(bucket.m_value, 2);
			if (m_label.endsWith(".00")) {
				m_label = m_label.substring(0, m_label.length()-3);
			}
			if (m_label.compareTo("0") == 0) {
				m_label = Util.formatDouble(bucket.m_value, 5);
			}
			graph.m_valueCanvases.addElement(this);
			addMouseListener(new SymMouse(graph));
		}
		
		public Dimension getPreferredSize() 
		{
			// Fifty pixels tall to leave room for the bar and the text line under it.
			return new Dimension(profileGraph.m_labelWidth, 50);
		}
		
		public void paint(Graphics g) 
		{
			Dimension d = getSize();
            g.setColor( ColorDatabase.getInstance().getTableBackground() );

			g.fillRect(0, 0, d.width, d.height);
			g.setFont(font);
            g.setColor( ColorDatabase.getInstance().getTableForeground() );
			int y;
			// Centers the bar-and-text block; the value sits at the bar's baseline height.
			y = (d.height - profileGraph.filler)/2;
			g.drawString(m_label, d.width-profileGraph.fontMetric.stringWidth(m_label)-
				profileGraph.fontMetric.stringWidth(" "), y+profileGraph.m_barHeight);
		}
	}

	/**
	 * Right column of a row: paints a bar proportional to the bucket's value, a description of its
	 * location below, and optionally the owning object's name as a clickable link.
	 */
	private static class BarCanvas extends Canvas 
	{
		private ProfileGraph profileGraph;
		private double m_val;
		private Location m_loc;
		private long m_objectSeq; 
		private int m_objectType;
		private Rectangle m_objectName;
		public BarCanvas(ProfileGraph graph, ProfileBucket bucket) 
		{
			profileGraph = graph;
			m_val  = bucket.m_value;
			m_objectSeq = bucket.m_objectSeq;
			m_objectType = bucket.m_objectType;

			// Buckets without a location, such as the accumulated one, keep m_loc null.
			if (bucket.m_location != null) {
				long dataAddr = bucket.m_location[0];
				m_loc = 
					ProgramModel.getInstance().getEventDB().AddressGetLocation(dataAddr);
			}
			graph.m_barCanvases.addElement(this);
			addMouseListener(new SymMouse(graph));
		}
		
		/**
		 * Scales the value against the graph maximum, e.g. 30 of 60 over 400 pixels gives 200.
		 */
		private int calculateLength(int length) 
		{
			// calculate the length in pixels of a bar
			return (int)(m_val/profileGraph.m_max*length);
		}
		
		public void paint(Graphics g) 
		{
			Dimension d = getSize();
			String str; 
            g.setColor( ColorDatabase.getInstance().getTableBackground() );
			g.fillRect(0, 0, d.width, d.height);
		
			int y;
			y = (d.height - profileGraph.filler)/2;
			g.setColor( ColorDatabase.getInstance().getColor(2) );

			// Bars use the canvas width less two pixels; a value that rounds to zero still gets a
			// one-pixel bar.
			if ( (int)(m_val/profileGraph.m_max*(d.width-2)) > 0) 
				g.fillRect(0, y, (int)(m_val/profileGraph.m_max*(d.width-2)), profileGraph.m_barHeight);
			else 
				g.fillRect(0, y, 1, profileGraph.m_barHeight);

			g.setFont(font);
			// The location label depends on how much is known: none, an address with no line, an
			// address alone, or full source information.
			if (m_loc == null) {
				g.setColor( ColorDatabase.getInstance().getTableForeground() );
				str = "Accumulated Other Locations";
			} else if (m_loc.m_lineno == -1) {
				// no line info
				g.setColor( ColorDatabase.getInstance().getTableForeground() );
				str = "0x" + Long.toHexString(m_loc.m_address);
				if (m_loc.m_name.length() > 0) 
					str += " in " + m_loc.m_name;
			} else if (m_loc.m_lineno == 0) {
				if (m_loc.m_address != 0) {
					// no symbols nor source
					g.setColor( ColorDatabase.getInstance().getTableForeground() );
					str = "0x" + Long.toHexString(m_loc.m_address);
				} else {
					// no address nor symbols nor source--system runtime library
					g.setColor( ColorDatabase.getInstance().getTableForeground() );
					str = "System runtime library";
				}
			} else {
				// source & all
				g.setColor(ColorDatabase.getInstance().getDefObjectColor(-1));
				String tail;
				// Appends "()" to the routine name unless it already ends with a parenthesis or
				// the platform is VMS.
				if (m_loc.m_name.endsWith(")") || BasicUtils.isVMS()) 
					tail ="";
				else
					tail = "()";
				str = "0x" + Long.toHexString(m_loc.m_address);
				if (m_loc.m_name.length() > 0) 
					str += " in " + m_loc.m_name + tail;

				if (m_loc.useFilename()) {
					str += " \"" + m_loc.m_filename+ "\"" 
						+ ":"+m_loc.m_lineno;
				}
			}
			g.drawString(str, 0, 
				y+profileGraph.m_barHeight+profileGraph.vSpace+profileGraph.textHeight);
			// Object names are drawn only in graphs covering all objects and only for buckets tied
			// to an object.
			if (profileGraph.m_objInfo == null && m_objectSeq != -1) {
				// The object name starts one space width after the location text.
				int start = profileGraph.fontMetric.stringWidth(str+" ");
				BaseData object = null;
				try {
					object = 
						VTDatabase.getInstance().getObject(m_objectSeq, m_objectType);
				} catch (NoSuchObjectException ex) {
					return;
				}
				String objStr = " " + object.name();
            	g.setColor( object.color());
				g.setFont(Util.getDefaultFont());
				g.drawString(objStr, start, y+profileGraph.m_barHeight+profileGraph.vSpace+profileGraph.textHeight);
				// Underlines the name to mark it as a link, trimming half a space at each end.
				g.drawLine(start + profileGraph.fontMetric.charWidth(' ')/2,
						   y+profileGraph.m_barHeight+profileGraph.vSpace+profileGraph.textHeight+1,
						   start + profileGraph.fontMetric.stringWidth(objStr) - profileGraph.fontMetric.charWidth(' ')/2, 
						   y+profileGraph.m_barHeight+profileGraph.vSpace+profileGraph.textHeight+1
						   );
				// Records where the name was drawn so SymMouse can test whether a click hit it; it
				// is refreshed on every paint.
				m_objectName = new Rectangle(
					start, y+profileGraph.m_barHeight+profileGraph.vSpace,
					profileGraph.fontMetric.stringWidth(objStr), profileGraph.textHeight);
			} 
		}
		
		public Dimension getPreferredSize() 
		{
			// Fills the rest of m_width beside the value column.
			return new Dimension(profileGraph.m_width - profileGraph.m_labelWidth, 50);
		}
		
		public Rectangle getObjectRectangle() {
			return m_objectName;
		}
	}
}

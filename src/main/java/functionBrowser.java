/*
 * Lets the user pick a function from the event database by narrowing the list with a library
 * choice, a name pattern and a file pattern. The constructor lays out the filter fields, fills the
 * library chooser, preselects the caller's library and runs the first search through updateTable.
 * The filter button, action events from either filter box, and a library change all go through
 * filter_Action, which reruns the search and rebuilds the centre panel. The last selected node is
 * kept in m_selectedNode by the outliner listeners. OK turns a leaf node into a BaseData, writes
 * the library back to the caller and hides the dialog, and getSelectedObject returns that result
 * afterwards.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCItemEvent;
import jclass.bwt.JCItemListener;
import jclass.bwt.JCLabel;
import jclass.bwt.JCOutliner;
import jclass.bwt.JCOutlinerNode;

/**
 *  The dialog box class for the Function Browser.
 *
 */

public class functionBrowser extends Dialog implements JCActionListener 
{
	/**
	 * Its selected item is the library argument of every symbol search, and it is written back to
	 * the caller on OK.
	 */
	private Choice libChooser;
        /**
         * Both pattern boxes start at "*", and their current text goes straight into the search.
         */
        private VTComboBox nameFilter;
        private VTComboBox fileFilter;

	/**
	 * Stays null until OK is pressed with a leaf node selected, and an earlier result survives
	 * later cancels.
	 */
	private BaseData m_selected;
        /**
         * May be null, and each use of it is guarded.
         */
        private TemplateArgPanelProgRef caller;
	protected EventDB m_edb;
	private Component m_parent;
	JCOutliner m_table;
	/**
	 * Cleared by every updateTable, so a stale node from an older list can't be confirmed.
	 */
	JCOutlinerNode m_selectedNode;

	VTBorderPanel borderPanel1;

	Panel buttonPanel;
	Button okButton;
	Button filterButton;
	Button cancelButton;
	Button helpButton;

	/**
	 *  Creates the Function Browser dialog box.
	*	@param parent The parent component of this dialog box.
	*	@param modal True if the dialog should be modal, false otherwise.
	*/
	public functionBrowser(Component parent, boolean modal, 
                               TemplateArgPanelProgRef tempArgPanel)
	{
		// The Dialog constructor needs a Frame owner, so findFrame resolves one before any field
		// is set.
		super(findFrame(parent), modal);
		m_parent = parent;
                caller = tempArgPanel;

		// One GridBagLayout serves both the dialog and the inner panel mp; constraints are stored
		// per component, so the two grids stay apart.
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		Insets lInsets = new Insets(5, 5, 0, 0);
		Insets rInsets = new Insets(5, 0, 0, 5);
		GridBagConstraints gc = new GridBagConstraints();
	        VTBorderPanel mp = new VTBorderPanel();
	        mp.setLayout(layout);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.insets = new Insets(10, 10, 0, 10);
		gc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(mp, gc);
		this.add(mp);

                // gc is reused for mp's children: fields set again here override the earlier
                // values, while fill stays HORIZONTAL from above, so the labels are stretched too.
                gc.gridx = 0;
                gc.gridy = 0;
                gc.weightx = 0.0;
                gc.insets = lInsets;
                gc.anchor = GridBagConstraints.WEST;
		Label libLabel = new Label("Library");
		((GridBagLayout)mp.getLayout()).setConstraints(libLabel, gc);
                mp.add(libLabel);

                gc.gridx = 1;
		gc.gridy = 0;
                gc.weightx = 1.0;
		gc.insets = rInsets;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		libChooser = new Choice();
		((GridBagLayout)mp.getLayout()).setConstraints(libChooser, gc);
                mp.add(libChooser);

                gc.gridx = 0;
                gc.gridy = 1;
                gc.weightx = 0.0;
                gc.insets = lInsets;
		gc.anchor = GridBagConstraints.WEST;
                Label nameLabel = new Label("Functions");
                ((GridBagLayout)mp.getLayout()).setConstraints(nameLabel, gc);
                mp.add(nameLabel);

                gc.gridx = 1;
                gc.gridy = 1;
                gc.weightx = 1.0;
                gc.insets = rInsets;
		gc.anchor = GridBagConstraints.WEST;
		nameFilter = new VTComboBox("*", 20);
                ((GridBagLayout)mp.getLayout()).setConstraints(nameFilter, gc);
                mp.add(nameFilter);

                gc.gridx = 0;
                gc.gridy = 2;
                gc.weightx = 0.0;
                gc.insets = lInsets;
		gc.anchor = GridBagConstraints.WEST;
                Label fileLabel = new Label("Files");
                ((GridBagLayout)mp.getLayout()).setConstraints(fileLabel, gc);
                mp.add(fileLabel);

                gc.gridx = 1;
                gc.gridy = 2;
                gc.weightx = 1.0;
                gc.insets = rInsets;
		gc.anchor = GridBagConstraints.WEST;
		fileFilter = new VTComboBox("*", 20);
                ((GridBagLayout)mp.getLayout()).setConstraints(fileFilter, gc);
                mp.add(fileFilter);

                // weightx is still 1.0 here, but fill NONE keeps the button at its natural width
                // and WEST pins it to the left.
                gc.gridx = 1;
                gc.gridy = 3;
		gc.insets = new Insets(10, 0, 5, 0);
		gc.anchor = GridBagConstraints.WEST;
                gc.fill = GridBagConstraints.NONE;
                filterButton = new Button("Apply Filter");
                ((GridBagLayout)mp.getLayout()).setConstraints(filterButton, gc);
                mp.add(filterButton);


		borderPanel1 = new VTBorderPanel();
		borderPanel1.setLayout(new BorderLayout(0, 0));

		// Fresh constraints keep values from the filter grid out; the list panel takes all spare
		// space both ways, and ipadx/ipady add 20 and 100 pixels to its size.
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.anchor = GridBagConstraints.CENTER;
                gc.insets = new Insets(10, 10, 10, 10);
		gc.ipadx = 20;
		gc.ipady = 100;
		gc.gridwidth = 2;
		layout.setConstraints(borderPanel1, gc);
		this.add(borderPanel1);

                gc = new GridBagConstraints();
                gc.gridx = 0;
		gc.gridy = 2;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(0, 10, 10, 10);
                gc.gridwidth = 2;
                buttonPanel = new Panel();
                layout.setConstraints(buttonPanel, gc);
                this.add(buttonPanel);

		m_selectedNode = null;
		// search for all the libraries
                try
                 {
                    ProgramModel pm = ProgramModel.getInstance();
		    EventDB edb = pm.getEventDB();
		    // A BadValueException from this search leaves the chooser empty, which in turn makes
		    // the first table search come up empty.
		    String []libs = edb.SymbolFind(25, "*", "*", "*");
		    for(int i=0; i < libs.length; i++)
		    {
		        // These four thread libraries are skipped; every other name is added in the order
		        // returned, and the first one added becomes the selected item.
		        if ((libs[i].equals("libpthread.so")) || (libs[i].equals("libpthreaddebug.so")) || (libs[i].equals("libmach.so")) || (libs[i].equals("libpthreadevent_vt.so")))
		        {
		        }
		        else
		        {    	
			    libChooser.add(libs[i]);
		        }
		    }
                 }
                catch (BadValueException e)
                 {
                    // No libraries: the chooser stays empty and the dialog says there are none.
                 }

                // A blank library text in the caller keeps the chooser's default first item.
                if (caller != null)
                  {
                    String cl = caller.libPanel.getText().trim();
                    if (cl != null && cl.length() > 0)
                      libChooser.select(cl);
                  }

                buttonPanel.setLayout(new GridLayout(1, 3, 20, 0));
		okButton = new Button("OK");
		buttonPanel.add(okButton);
		cancelButton = new Button("Cancel");
		buttonPanel.add(cancelButton);
                helpButton = new Button("Help");
                buttonPanel.add(helpButton);

		setTitle("Function Browser");


			// The window close box is routed to the Cancel path.
			SymWindow aSymWindow = new SymWindow(this);
			this.addWindowListener(aSymWindow);

		// One SymAction serves all five action sources and dispatches on event source identity.
		SymAction lSymAction = new SymAction();
		SymItem lSymItem = new SymItem();

		okButton.addActionListener(lSymAction);
		filterButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
                helpButton.addActionListener(lSymAction);
		libChooser.addItemListener(lSymItem);
                nameFilter.addActionListener(lSymAction);
                fileFilter.addActionListener(lSymAction);

                // m_edb must be set and the chooser filled before updateTable runs, because the
                // first search reads both.
                ProgramModel pm = ProgramModel.getInstance();
		m_edb = pm.getEventDB();
		m_selected = null;
		m_table = new JCOutliner();
		m_table.getOutliner().setBackground(ColorDatabase.getInstance().getTableBackground());
		m_table.getOutliner().setForeground(ColorDatabase.getInstance().getTableForeground());
		m_table.setPreferredSize(120,150);
		m_table.addItemListener(new SymSelectItem());

		this.setSize(150, 100);

		// The dialog registers for outliner actions only here, and only when the first search
		// found symbols.
		if (updateTable() > 0)
		{
			m_table.addActionListener(this);
			borderPanel1.add("Center", m_table);
		}
		else
			borderPanel1.add("Center", new JCLabel("There are none."));

		// pack replaces the setSize above with the preferred size of the content.
		pack();
	}
	/**
	 * Returns c itself or its nearest Frame ancestor, and falls back to the control panel's frame
	 * when there is none, including when c is null.
	 */
	static private Frame findFrame(Component c)
	{
		while (c != null)
		{
			if (c instanceof Frame)
				return (Frame) c;
			c = c.getParent();
		}
		// if you passed in null, and don't have
		// a control panel, you're in trouble
		return ControlPanel.getInstance().getFrame();
	}

	/**
	*  Gets the selected function.
	*
	*    @return The selected BaseData object in the dialog box.
	*/
	public BaseData getSelectedObject()
	{
		return m_selected;
	}

	/**
	 * Returns the number of symbols found. It returns 0 on an empty result or a BadValueException,
	 * and in both cases the outliner keeps its previous tree. A function selected before is
	 * dropped either way.
	 */
	private int updateTable()
	{
		int size = 0;
		m_selectedNode = null;
		
		try
     {
			// With both patterns at "*", every symbol of the selected library is listed.
			String []symList = m_edb.SymbolFind(6, nameFilter.getText(), libChooser.getSelectedItem(),
				fileFilter.getText());
			if (symList.length > 0)
			{
				size = symList.length;
				// The root is hidden so the list shows the returned entries directly.
				m_table.setTree(symList);
				m_table.setRootVisible(false);
			}
    }
		catch (BadValueException bve) {}

		// Resets the outliner's cursor whether the search succeeded, was empty or failed.
		m_table.setCursor(Cursor.getDefaultCursor());
		return size;
	}

	public void show()
	{
		// Places the dialog relative to the component passed to the constructor before showing it.
		FrameView.autoPosition(this, m_parent);
		super.show();
	}

	public void actionPerformed(JCActionEvent e)
	{
		// Stores the same field the item listener updates, so OK sees whichever event came last.
		m_selectedNode = m_table.getSelectedNode();
	}

	/**
	 * Closing the window counts as Cancel: it hides without touching m_selected.
	 */
	void functionBrowser_WindowClosing(WindowEvent event)
	{
		cancelButton_Action(null);
	}

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private functionBrowser owner;
		public void windowClosing(WindowEvent event)
		{
			// Only closing events of the owning dialog are forwarded.
			if (event.getSource() == owner)
				owner.functionBrowser_WindowClosing(event);
		}

		SymWindow(functionBrowser target)
		{
			this.owner = target;
		}
	}

	void okButton_Action()
	{
		// Only a node without children counts as a function; with no node or a parent node, OK
		// just hides the dialog and m_selected keeps its old value.
		if (m_selectedNode != null && m_selectedNode.getChildren() == null)
		{
			m_selected = new BaseData();
			m_selected.setName(m_selectedNode.getLabelString());
                        // Keeps the caller's library field matching the library the chosen
                        // function came from.
                        if (caller != null)
                          caller.libPanel.setValue(new Value(
                               libChooser.getSelectedItem()));
		}
		// The dialog is hidden in every case; the caller reads the result through
		// getSelectedObject.
		this.setVisible(false);
	}

	void cancelButton_Action(java.awt.event.ActionEvent event)
	{
		this.setVisible(false);
	}

        void helpButton_Action(java.awt.event.ActionEvent event)
          {
            VTHelp.getInstance().display(80L);
          }

	void libChooser_Action(java.awt.event.ItemEvent event)
	{
		// A new library reruns the search with the current name and file patterns.
		filter_Action(null);
	}

	void filter_Action(java.awt.event.ActionEvent event)
	{
		// Clearing first leaves exactly one component, either the outliner or the empty-result
		// label, in the centre.
		borderPanel1.removeAll();

		if (updateTable() > 0)
			borderPanel1.add("Center", m_table);
		else
			borderPanel1.add("Center", new JCLabel("There are none."));

		// Packing again is needed because the centre can switch between the outliner and the
		// smaller label.
		pack();
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action();
			else if (object == cancelButton)
				cancelButton_Action(event);
                        else if (object == helpButton)
                                helpButton_Action(event);
                        else if (object == filterButton || object == nameFilter
                          || object == fileFilter)
                                filter_Action(event);
		}
	}

	class SymSelectItem implements JCItemListener
	{
		public void itemStateChanged(JCItemEvent event)
		{
			// Deselection events are ignored so they can't overwrite the newly selected node.
			if (event.getStateChange() != ItemEvent.SELECTED)
				return;

			m_selectedNode = (JCOutlinerNode) event.getItem();
		}
	}

	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			// libChooser is the only source registered with this listener.
			Object object = event.getSource();
			if (object == libChooser)
				libChooser_Action(event);
		}
	}
}

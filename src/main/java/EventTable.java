/*
 * Shows trace events as rows of a five-column table: thread, event type, object, function and a
 * callstack icon. When the constructor is given an event, constructEvents loads that event and its
 * related events and fills one row per event through constructOneEvent. Each filled row stores its
 * EventData, its thread and object BaseData, and a Boolean flag for source access as cell
 * userdata. selectBegin reads that userdata on clicks to open attribute windows, popups, source or
 * event details. m_lastRow marks the last filled row.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.VTException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.util.Vector;

import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.util.JCString;

public class EventTable extends ResizeableJCTable implements JCSelectListener
{
	/**
	 * Left uninitialized, so it is 0; with the constants below, columns 0 to 4 are thread, event,
	 * object, function and callstack.
	 */
	private int m_threadColumn;
	private final int m_eventColumn = 1;
	private final int m_objectColumn = 2;
	private final int m_functionColumn = 3;
	private final int m_callstackColumn = 4;

	private final static String m_callstackFlyoverMessage = "Show callstack where event occurred";

	private EventDB m_eventDB;
	private ObjectPopup m_objPopup;
	private EventPopup m_eventPopup;
	private CallStackPopup m_callStackPopup;
	private Color m_color;
	
	private Component m_parentRef;
	/**
	 * Index of the last row filled by constructOneEvent, or -1 when none; constructEvents appends
	 * at m_lastRow + 1, and selectBegin ignores clicks on rows past it.
	 */
	private int m_lastRow;
		
	/**
	 * Exact raw event names for mutex and reader/writer lock events, paired with the short verb
	 * shown in the event column; typeInEnglish scans it in order.
	 */
	private static final String m_typeTranslatorArray[][] =
	{
		{ "mutex.lock", "locked"},
		{ "mutex.lock.trylock", "locked"},
		{ "mutex.lock.pending", "attempted to lock"},		
		{ "mutex.block.start", "blocked on"},

		{ "lock.block.reader.start", "blocked on"},
		{ "lock.lock.reader", "locked"},
		{ "lock.lock.reader.trylock", "locked"},
		{ "lock.lock.reader.pending", "attempted to lock"},

		{ "lock.block.writer.start", "blocked on"},
		{ "lock.lock.writer", "locked"},
		{ "lock.lock.writer.trylock", "locked"},
		{ "lock.lock.writer.pending", "attempted to lock"}
	};

	/**
	 * Loads no events; the visible row count becomes min(5, numRows).
	 */
	public EventTable(int numRows)
	{
		this(null,numRows);
	}

	public EventTable(EventData eventData)
	{
		// -1 tells the main constructor to size the table from the number of events loaded.
		this(eventData,-1);
	}

	public EventTable(EventData eventData, int numRows)
	{
		m_eventDB = ProgramModel.getEventDB();
		m_color = ColorDatabase.getInstance().getDefObjectColor(0);
		m_parentRef = this;
		m_lastRow = -1;

		Debug.out.println("EventTable " + numRows);
	
		ColorDatabase colorDatabase = ColorDatabase.getInstance();
		setSelectedBackground(colorDatabase.getTableBackground());

		setNumColumns(5);  

		setPixelWidth(m_threadColumn,40); // thread column
		setPixelWidth(m_eventColumn,40); // Event column  
		setPixelWidth(m_objectColumn,40); // Object column
		setPixelWidth(m_functionColumn,80); // Function column
		setPixelWidth(m_callstackColumn,35);  // Callstack column
		fixedWidthColumn(m_callstackColumn);

		setBackground(-998,m_callstackColumn,colorDatabase.getBackground()); // callstack column
		setAlignment(-998,m_callstackColumn,4);
		setBorderType(-998, m_callstackColumn,4);

		setVertSBDisplay(2);

		addSelectListener(this);
		m_objPopup = new ObjectPopup(this,true,true,false);
		m_eventPopup = new EventPopup(this,null,false,true);
	
		// Events must load before the row count is chosen, because the -1 case reads m_lastRow,
		// which constructEvents sets.
		if(eventData != null)
		{
			constructEvents(eventData);
		}
		
		int numRowsToShow;

		// With numRows 12, 5 rows show; with -1 and three events loaded (m_lastRow 2), 3 rows
		// show; with -1 and nothing loaded, 0 rows show.
		if(numRows != -1)
			numRowsToShow = Math.min(5,numRows);
		else
			numRowsToShow = Math.min(5,m_lastRow+1);

		Debug.out.println("numRowsToShow = "+numRowsToShow);
		setNumRows(numRowsToShow);
		// The height is 10 pixels per visible row.
		setSize(100,10*numRowsToShow);

		initiateFlyovers();

	}

	public void constructLabels()
	{
		// Entries are indexed by the column constants, and the array has four slots, so only
		// columns 0 to 3 receive label text.
		String [] columns_list = new String[4]; 
		columns_list[m_threadColumn] = "Thread";
		columns_list[m_eventColumn] = "Event type";
		columns_list[m_objectColumn] = "Object";
		columns_list[m_functionColumn] = "Function";
				
		setColumnLabels(columns_list);
							
		// Row -1 is the label row; its callstack header cell takes the table background and loses
		// its border sides.
		setBackground(-1,m_callstackColumn,ColorDatabase.getInstance().getTableBackground());
		setBorderSides(-1,m_callstackColumn,0);
	}

	// populates a table which will show all the related events from a single event,
	// including that single event
	private void constructEvents(EventData initialEvent)
	{
		long events[];

		Vector data;
				
		data = new Vector();

		try
		{
			// BadValueException is reported and leaves the table empty. An out-of-scope result or
			// an empty array shows only the initial event, in row 0.
			events = m_eventDB.EventGetRelatedEvents(initialEvent);
		}
		catch(BadValueException badVal)
		{
			MessageHandler.getInstance().handleMessage(
						ControlPanel.getInstance(),
						new Message(0, badVal), badVal);
			return;
		}
		catch(OutOfScopeException outOfScope)
		{
			constructOneEvent(initialEvent,0);
			return;
		}

		if(events.length == 0)
		{
			constructOneEvent(initialEvent,0);
			return;
		}
				
		// Each related event is appended after the last filled row. An event that is out of scope
		// is skipped without leaving a gap, because only constructOneEvent advances m_lastRow. An
		// IO error is reported and the loop goes on.
		for(int i=0; i<events.length;i++)
		{
			EventData eventData = null;

			try
			{
				eventData = m_eventDB.EventGetData(events[i]);
				constructOneEvent(eventData,m_lastRow + 1);
			}
			catch(OutOfScopeException outOfScope)
			{
			}
			catch (IOException ioexc)
			{
				MessageHandler.getInstance().handleMessage(
							ControlPanel.getInstance(),
							new Message(0, ioexc), ioexc);
			}					
		}

	}

	public void constructOneEvent(EventData event, int row)
	{
		// Set first, so the row counts as filled even if a later lookup fails.
		m_lastRow = row;
		// The function column is filled first; its result decides whether the event-type text is
		// drawn in m_color.
		boolean validFunction = setFunctionName(event,row);

		try
		{
			JCString cls;

			cls = new JCString();

			// This is a hack to color event minimally depending on whether we can display its implementation.
			if (validFunction)
				cls.add(m_color);
			// The icon and flyover are placed before the lookups that can throw, so every
			// constructed row keeps them.
			setCell(row,m_callstackColumn,Util.getImage(32)); // insert new callstack cell
			addFlyoverCell(row,m_callstackColumn,m_callstackFlyoverMessage);

			cls.add(typeInEnglish(event.m_eventName));
			
			setCell(row,m_eventColumn,cls);
			
			// selectBegin reads this EventData for clicks on the function, event and callstack
			// columns.
			this.setUserdata(row,m_eventColumn,event); 

			
			BaseData thread;

			thread = VTDatabase.getInstance().getObject(event.m_thread, 20);
			
			setCell(row,m_threadColumn,thread.bestName());
			// The BaseData stored here lets selectBegin open this thread's attribute window or
			// popup.
			this.setUserdata(row,m_threadColumn,thread);

			BaseData obj;

			obj = VTDatabase.getInstance().getObject(event.m_object,event.m_objectType);

			setCell(row,m_objectColumn,obj.bestName());
			this.setUserdata(row,m_objectColumn,obj);
		}
		catch(NoSuchObjectException noSuchObj)
		{
			try
			{
				// If the thread or object lookup fails, the object column shows the event's string
				// argument 1 instead; if that also fails, the cell is left unchanged.
				setCell(row,m_objectColumn,m_eventDB.EventGetStringArg(event,1));
			}
			catch(VTException vt)
			{
			}
		}


	}

	// Fills the function column from the event's location; returns true when
	// the first named location with source available was found.
	private boolean setFunctionName(EventData eventData,int row)
	{
		Location location[];

		String noImpleName;


		// The FALSE default guarantees selectBegin's Boolean cast finds a value, even when the
		// location lookup fails.
		setUserdata(row,this.m_functionColumn,Boolean.FALSE);

		try
		{

			location = m_eventDB.EventGetLocation(eventData);
			noImpleName = "";
		}
		catch(NoSuchObjectException noSuchObj)
		{
			return false;
		}
		catch(OutOfScopeException outOfScope)
		{
			return false;
		}

		for(int i=0;i<location.length;i++)
		{
			// Holds the first non-empty location name as fallback text; an empty first name is
			// replaced by the next name.
			if(noImpleName.length() == 0)
			{
				noImpleName = location[i].m_name;
			}

			if(location[i].m_name.equals("") == false)
			{
				// The first non-empty name with source available wins, and the cell becomes a
				// hypertext link.
				if(location[i].hasSource())
				{
					setUserdata(row,this.m_functionColumn,Boolean.TRUE);	
					// With a positive line number, the name itself is coloured; otherwise the cell
					// reads "name in filename", with only the filename coloured.
					if(location[i].m_lineno > 0)
					{
						JCString cls = new JCString();
						cls.add(m_color);
						cls.add(location[i].m_name);
						setCell(row,m_functionColumn,cls);
					}
					else
					{
						JCString cls = new JCString();
						cls.add(location[i].m_name);
						cls.add(" in ");
						cls.add(m_color);
						cls.add(location[i].m_filename);
						setCell(row,m_functionColumn,cls);
					}
					return true; // source available
				}
			}
		}

		// No location had source, so plain text is shown: the fallback name, or "" when there were
		// no named locations.
		setCell(row,m_functionColumn,noImpleName);
		return false; // cant display function
	}

	private String typeInEnglish(String type)
	{
		for(int i=0; i<m_typeTranslatorArray.length; i++)
		{
			if(type.equals(m_typeTranslatorArray[i][0]))
			{
				return m_typeTranslatorArray[i][1];
			}
		}
		
		// For example, "analysis.foo.bar" becomes "bar"; any other unmatched name is returned
		// unchanged.
		if(type.startsWith("analysis"))
		{
			return type.substring(type.lastIndexOf('.')+1);
		}
		
		return type; // return original with no changes
	}

	public void selectBegin(JCSelectEvent e)
	{
		Event AWTEvent;
		boolean LEFT_CLICK = true;
		BaseData userdata;
		boolean isHypertextCell;
		EventData eventData;
		
		AWTEvent = e.getEvent();
		
		// State change 2 is ignored. A meta-modified event with state change 1 counts as the
		// non-left click that opens popups.
		if(e.getStateChange() == 2)
		{
			return;
		}

		int row = e.getRow();
		int column = e.getColumn();
		// yes this catches column label clicks too, but we dont care
		if( row == -1) 
		{
			e.setAllowSelection(false);
			return;
		}

		// ignore clicks below the filled rows
		if(row > m_lastRow)
		{
			return;
		}

		if(column != m_callstackColumn)
		{
			// Outside the callstack column, a click acts only when it lands on the cell's text.
			if(! Util.textClickedOn(e,this) )
			{
				return;
			}
		}

		if((AWTEvent.modifiers & Event.META_MASK) != 0 && e.getStateChange() == 1)
		{
			LEFT_CLICK = false;
		}
		
		if(column == m_threadColumn || column == m_objectColumn)
		{
			userdata = (BaseData) this.getUserdata(row,column);	
			if(userdata == null)
			{
				return;
			}

			// A left click reuses the existing attribute window or creates one; any other click
			// shows the object popup.
			if(LEFT_CLICK)
			{	
				FrameView attribWindow;

				attribWindow = userdata.getAttributeWindow();
				if(attribWindow == null)
				{
					attribWindow = userdata.createAttributeWindow();
				}
				if(attribWindow != null)
					attribWindow.setVisible(true);
			}
			else
				m_objPopup.show(this,AWTEvent.x,AWTEvent.y,userdata);
		}
		else if(column == m_functionColumn)
		{
			eventData = (EventData)this.getUserdata(row,m_eventColumn);

			if(LEFT_CLICK)
			{
				// A left click opens source only when setFunctionName stored TRUE. Any other click
				// builds a new CallStackPopup each time and shows it only if its stack is valid.
				isHypertextCell = ((Boolean)this.getUserdata(row,m_functionColumn)).booleanValue();
				if(isHypertextCell)
				{
					EventAttributes.displayEventSource(eventData.m_eventNum,this);
				}
			}
			else
			{
				m_callStackPopup = new CallStackPopup(this,eventData);

				if(m_callStackPopup.validStack())
					m_callStackPopup.show(this,AWTEvent.x,AWTEvent.y);
			}
		}
		else if(column == m_eventColumn)
		{
			// Same left-click rule as the function column; any other click shows the event popup.
			eventData = (EventData)this.getUserdata(row,column);

			if(LEFT_CLICK)
			{
				isHypertextCell = ((Boolean)this.getUserdata(row,m_functionColumn)).booleanValue();
				if(isHypertextCell)
				{
					EventAttributes.displayEventSource(eventData.m_eventNum,this);
				}
			}
			else
			{
				m_eventPopup.show(this,AWTEvent.x,AWTEvent.y,eventData,null);
			}
		}
		else if(column == m_callstackColumn)
		{		

			// The callstack column never becomes selected; a left click opens the event details,
			// and other clicks do nothing.
			e.setAllowSelection(false);
			eventData = (EventData)this.getUserdata(row,m_eventColumn);

			if(LEFT_CLICK) 
			{
				m_eventPopup.showDetailsActionPerformed(eventData);
			}
		}
	}

	public void selectEnd(JCSelectEvent e)
	{
	}

	// sets a single line to whatever strings are passed in
	public void fillOneLine(int row, String thread, String event,
					 String object, String function)
	{
		// Sets text only: no userdata is stored and m_lastRow is not moved, so selectBegin ignores
		// these rows when they lie past m_lastRow.
		setCell(row, m_eventColumn, event);
		setCell(row, m_threadColumn, thread);
		setCell(row, m_objectColumn, object);
		setCell(row, m_functionColumn, function);	
	}

}

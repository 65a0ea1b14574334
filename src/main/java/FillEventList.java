import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Fills an EventList on one lower-priority worker thread. Each filter() call opens the latch for
 * one pass, and the pass closes it when done.
 */
class FillEventList implements Runnable
{
	Latch m_latch;
	long m_startingEvent; //the starting event to use to check if we're all done
	Thread m_thread;
	int m_displayListSize;    // the size of the list.
	/**
	 * Volatile because the worker reads it while other threads clear it.
	 */
	volatile boolean m_continueFiltering;   // continue filtering, or quit.
	EventList m_eventList;                 // the list.
	int m_displayIndex;       // the spot in the event list the current display starts
	ProgramModel m_programModel;
	Vector m_listeners; // fill listeners which receive updates about the state
		                  // of the filling.
	int m_filter;             // the current filter.
	int m_direction;
	int m_startIndex;
	long m_maxEvent;       // the highest eventnumber seen

	/**
	 * Static and assigned only in the constructor, so backfill needs an instance to have been
	 * built first.
	 */
	static EventDB m_eventDB;

	boolean m_exit = false; // helps in termination cases.

	public FillEventList()
	{
		m_programModel = ProgramModel.getInstance();

		m_eventDB = ProgramModel.getEventDB();

		// Closed before the thread starts, so the worker waits until the first filter() call.
		m_latch = new Latch();
		m_latch.close();
		m_thread = new Thread(this,"FillEventList");
		m_thread.setPriority(m_thread.getPriority() - 1);
		m_eventList = null;
		m_listeners = new Vector();
		m_direction = 0;
		m_startIndex = -1;
		m_thread.start();
	}


	/**
	 * All fields are set before the latch opens, because the worker reads them as soon as it
	 * enters.
	 */
	public void filter(long eventNum, int listSize, int filter, int direction, int startIndex, long maxEvent)
	{
		m_startingEvent = eventNum;
		m_displayListSize = listSize;
		m_continueFiltering = true;
		m_eventList = new EventList(listSize);
		m_displayIndex = 0;
		m_filter = filter;
		m_direction = direction;
		m_startIndex = startIndex;
		m_maxEvent = maxEvent;
		m_latch.open();
	}

	private void startListeners()
	{
		Enumeration listeners;

		listeners = m_listeners.elements();
		while(listeners.hasMoreElements())
		{
			FillListener nextListener = (FillListener)listeners.nextElement();
			nextListener.fillStarted();
		}
	}

	private void updateListeners(int percentFull, long maxEvent, int offset,
							EventList eventList)
	{
		Enumeration listeners;

		listeners = m_listeners.elements();
		while(listeners.hasMoreElements())
		{
			FillListener nextListener = (FillListener)listeners.nextElement();
			nextListener.fillUpdate(percentFull,maxEvent,offset,eventList);
		}
	}

	private void finishListeners(int offset,EventList eventList)
	{
		Enumeration listeners;

		listeners = m_listeners.elements();
		while(listeners.hasMoreElements())
		{
			FillListener nextListener = (FillListener)listeners.nextElement();
			nextListener.fillDone(offset,eventList);
		}
	}

	private void pauseListeners()
	{
		Enumeration listeners;

		listeners = m_listeners.elements();
		while(listeners.hasMoreElements())
		{
			FillListener nextListener = (FillListener)listeners.nextElement();
			nextListener.fillPaused();
		}
	}


	public void addFillListener(FillListener listener)
	{
		m_listeners.addElement(listener);
	}

	// this is called by others to force a certain amount of prebuffering
	// to occur before they move into the newly created eventlist.
	public static EventList backfill(long eventNum, int listSize,
					int filter)
	{
		EventList eventList;
		long [] events;
		long lowestEvent;
		long timeStop;

		lowestEvent = eventNum;

		eventList = new EventList(listSize);		

		// stop creating events if event is too old or 
		// if we're on too long.

		timeStop = System.currentTimeMillis() + 250;

		// Stops when the list is full, after 250 ms, once lowestEvent reaches 0, or on any
		// VTException, returning whatever was gathered. For example, eventNum 1000 and listSize
		// 100 query at 1000, 900, and so on down to 100.
		while(!eventList.isFull() && 
			timeStop> System.currentTimeMillis() )
		{
			try
			{
				events = m_eventDB.EventGetPrevMatches(filter,
								   listSize,
								   lowestEvent);

				eventList.insertArray(events,
					1,
					lowestEvent,
					listSize);
				lowestEvent -= listSize;
				
				if(lowestEvent <= 0)
				{
					break;
				}
			}
			catch(VTException vtexc)
			{
				return eventList;
			}
		}
		
		return eventList;
	}


	// runs until the main thread pulls the events out from under it, then restarts
	private void filterEvents()
	{
		long eventNum = 0;
		int listSize;
		long [] events;
		boolean eofEncountered;
		boolean timesUp;
		int percentFull;
		long startingEvent;
		long timeFinished;
		long currentTime;

		
		eofEncountered = false;
		startingEvent = m_startingEvent;    // the starting event to use to check if we're all done
		listSize = m_displayListSize;

		// First progress update after 1250 ms, then every 500 ms.
		timeFinished = System.currentTimeMillis() + 500 + 750;

		timesUp = false;        // signal that the minimum amount of time it should wait has passed.

		startListeners();
		
		while(m_continueFiltering && !eofEncountered &&
		      !m_eventList.isFull())
		{
			// if we've been at this a while, but havent filled up yet, let everyone know we've filled what we have thus far.
			currentTime  = System.currentTimeMillis();

			if(timeFinished < currentTime)
			{
				timeFinished = currentTime + 500;
				timesUp = true;
				// With an empty list this is 0.0/0.0, i.e. NaN, which casts to 0.
				percentFull = (int)(((double)(m_eventList.length() - m_displayIndex) / (double) (m_eventList.length())) * 100);
				updateListeners(percentFull, startingEvent, m_displayIndex, m_eventList);
				Thread.yield();  // let the high priority threads (the UI, and Main Thread) run
			}

			try
			{
				// Going up (-1), the query ends listSize - 1 above startingEvent, clamped to
				// 1..m_maxEvent; e.g. startingEvent 201 and listSize 100 query at 300. Going down
				// (1), the query starts at startingEvent.
				if(m_direction == -1)
				{
					eventNum = startingEvent + listSize - 1;
					if(eventNum <= 0)
					{
						eventNum = 1;
					}
					else if(eventNum > m_maxEvent)
					{
						eventNum = m_maxEvent;
					}
				}
				else
				{
					eventNum = startingEvent;
				}

				events = m_eventDB.EventGetPrevMatches(m_filter,
								   listSize, eventNum);

				m_eventList.insertArray(events, m_direction, eventNum,listSize);	

				// The product is computed in long; with direction -1 this adds listSize.
				startingEvent -= (listSize * (long)m_direction);
			
				// if we're all the way forward to 0 events
				if(startingEvent <= 0)
				{
					// Going down ends at 0 or below; going up ends once listSize past m_maxEvent.
					eofEncountered = true;
					startingEvent = 0;  // need to start the forward search at the first event
				}
				else if(startingEvent >= m_maxEvent + listSize)
				{
					eofEncountered = true;
					startingEvent = m_maxEvent;
				}
			}
			catch(BadValueException badValExc)
			{
				break;
			}
			catch(EOFException eofExc)
			{
				// An empty chunk is still inserted so the list records the end, and then the pass
				// stops.
				events = new long[0]; // starting later
				m_eventList.insertArray(events, 
					m_direction, eventNum,listSize);
				eofEncountered = true;
			}

		} // end while
		
		// If one side ran out before the list filled, fill from the other side of m_startingEvent.
		// Upward reads start at m_startingEvent; downward reads start at m_startingEvent - 1.
		if(!m_eventList.isFull())  // beginning of tree
		{
			m_eventList.shift(m_direction);

			// Change direction for rest of this pass
			m_direction = -1 * m_direction;

			if(m_direction == -1)
			{
				startingEvent = m_startingEvent;
			}
			else
			{
				startingEvent = m_startingEvent - 1;
			}

			eofEncountered = false;
			
			while(m_continueFiltering && !eofEncountered &&
				!m_eventList.isFull())
			{
				currentTime  = System.currentTimeMillis();
				if(timeFinished < currentTime)
				{
					timeFinished = currentTime + 500;
					timesUp = true;
					percentFull = (int)(((double) (m_eventList.length() - m_displayIndex) / (double) (m_eventList.length())) * 100);
					updateListeners(percentFull, startingEvent, 
						m_displayIndex, m_eventList);

					Thread.yield();
				}
	
				try
				{
					if(m_direction == -1)
					{
						eventNum = startingEvent + listSize;
						if(eventNum <= 0)
						{
							eventNum = 1; 
						}
						else if(eventNum > m_maxEvent)
						{
							eventNum = m_maxEvent;
						}
					}
					else
					{
						eventNum = startingEvent;
					}

					events = m_eventDB.EventGetPrevMatches(
								   m_filter, 
								   listSize, 
								   eventNum); 

					
					m_eventList.insertArray(events, 
						m_direction, eventNum,listSize);

					startingEvent -= (listSize * m_direction);

					if(startingEvent <= 0)
					{
						eofEncountered = true;
						startingEvent = 0; 
					}
					else if(startingEvent >= m_maxEvent + listSize)
					{
						eofEncountered = true;
						startingEvent = m_maxEvent;
					}
				}
				catch(BadValueException badValExc)
				{
					break;
				}
				catch(EOFException eofExc)
				{
					events = new long[0]; // starting later
					m_eventList.insertArray(events, 
						m_direction, eventNum,listSize);
					eofEncountered = true;
				}
			} // end forward while.

			// A list last filled backwards is shifted again when it is not full.
			if(m_direction == -1)
			{
				// backwards was last mode operated in, shift
				// to fit what the user expects.
				if(!m_eventList.isFull())
					m_eventList.shift(m_direction);	
			}
		} // end if not full

		// The reported event number is never negative.
		if(startingEvent > 0)
		{
			eventNum = startingEvent;
		}
		else
		{
			eventNum = 0;
		}

		percentFull = (int)(((double) (m_eventList.length() - m_displayIndex) / (double) (m_eventList.length())) * 100);

		// Progress is sent only if a timed update already went out; short passes report only
		// through fillDone or fillPaused.
		if(timesUp)
		{
			updateListeners(percentFull, eventNum, m_displayIndex, m_eventList);
		}

		// pause if the list is neither full nor at the end of the events,
		// otherwise report completion
		if(eofEncountered == false && m_eventList.isFull() == false)
		{
			pauseListeners();
		}
		else
		{
			 finishListeners(m_displayIndex,m_eventList);
		}

		// Ends the pass: waiters in stopFilteringWait and exit are released, and the worker waits
		// at enter for the next filter().
		m_latch.close();
	}

	public void run()
	{
		InternalErrorDialog dialog;

		dialog = new InternalErrorDialog();

		// Each latch opening runs one pass. On an error the latch is closed here, since
		// filterEvents did not reach its own close; dialog result EXIT ends the process.
		while(true)
		{
			/* spring shut when the main thread wants to get the list */
			m_latch.enter();
			
			// stop thread from running
			if(m_exit)
				return;
				
			try
			{
				filterEvents();
			}
			catch(Throwable t)
			{
				if(dialog.displayError(t) == InternalErrorDialog.EXIT)
				{
					System.exit(1);
				}
				m_latch.close();
			}
		}
	}

	/**
	 * Synchronized so it cannot interleave with exit. After exit, m_thread is null and this
	 * returns at once.
	 */
	public synchronized void stopFilteringWait()
	{
		// if thread is null, the thread has already been stopped
		// if not already exit()ed
		if(m_thread == null)
			return;

		m_continueFiltering = false;

		m_latch.waitForClose();
	}

	public synchronized void exit()
	{
		// if thread is null, the thread has already been stopped
		if(m_thread == null)
			return;

		m_continueFiltering = false;
		m_latch.waitForClose();

		// The flag is set before the latch opens, so the worker sees it on waking and returns.
		m_exit = true; // signal thread to die
		m_latch.open(); // won't run till main wills it, so must force it

		m_thread = null;
	}




}

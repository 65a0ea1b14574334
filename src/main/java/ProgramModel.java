import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.RemoteExec;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Process-wide singleton whose own engine thread pulls events from the EventDB and hands them to
 * the registered views through the AWT thread.
 */
public final class ProgramModel implements Runnable {
	public final static int STATE_INVALID = 0;
	/*
	 * 		1 is reserved for STATE_RUNNING_STOPPED
	 *		but that state is represented by individually managed latches
	 */
	public final static int STATE_RUNNING_LOG = 2;
	public final static int STATE_RUNNING_PROGRAM = 3;
	public final static int STATE_AT_EOF = 4;

	public final static int EVENT_M_NONE = 0;
	public final static int EVENT_M_PAUSING = 1;
	public final static int EVENT_M_EOF = 2;
	public final static int EVENT_M_PROCESS_TERMINATED = 4;

	private Thread m_thread;
	private EventDB m_eventDB;
	private Latch m_pauseLatch;
	private Latch m_runningLatch;

	/**
	 * Milliseconds EventGetNext waits for an event. setSpeed recomputes it, and 500 applies until
	 * then.
	 */
	private long m_eventTimeout = 500;
	/**
	 * Milliseconds the engine sleeps between events while not paused; 0 means no sleep.
	 */
	private int m_eventSleep;
	/**
	 * A full update of every view is forced once this many milliseconds pass without one.
	 */
	private int m_updateTime = 5000;

	private Vector m_views;
	private long m_lastFullUpdate;
	private String m_logFile;
	private String m_runningProgramFile;
	private String m_programFile;
	private boolean m_isReplay;
	private boolean m_isAttached;

	private int m_state;
	private long m_startTime;
	private long m_endTime;

	private volatile boolean m_terminationRequested = false;
	private InternalErrorDialog m_internalError;
	private ViewHandler m_viewHandler = ViewHandler.getInstance();
	/**
	 * Created when the class loads, so the engine thread is started before any caller can reach
	 * the instance.
	 */
	private static ProgramModel m_pmInstance = new ProgramModel();

	private String m_remoteHost;
	private String m_remoteUser;

	//
	// try to consolodate messages to view,
	// so things don't get totally behind if
	// views are slow to update
	//
	ViewUpdater m_viewUpdateProxy = new ViewUpdater();

	private ProgramModel() {
		m_internalError = new InternalErrorDialog();

		m_runningLatch = new Latch();
		m_pauseLatch = new Latch();
		m_views = new Vector();
		m_programFile = "";
		m_logFile = "";
		m_thread = new Thread(this, "VT Engine");

		//
		// run the engine one step below the creating thread's priority
		//
		int priority = m_thread.getPriority();
		// The engine thread takes priority one below the creating thread's, so the thread creating
		// the instance is favoured over the engine.
		m_thread.setPriority(priority - 1);

		//
		// kick off the engine
		//
		m_thread.start();
		m_state = STATE_INVALID;
	}

	/**
	 * Connects the shared model to an event database on the given host.
	 */
	public void connectTo(String remoteHost, String remoteUser, String password, RemoteExec execMethod)
			throws Exception {
		m_remoteHost = remoteHost;
		m_remoteUser = remoteUser;
		m_eventDB = new EventDB(remoteHost, remoteUser, password, execMethod, BasicUtils.getVersion());
	}

	public static ProgramModel getInstance() {
		return m_pmInstance;
	}

	public EventData getEventData(long eventNumber) throws OutOfScopeException, IOException {
		return m_eventDB.EventGetData(eventNumber);
	}

	public static EventDB getEventDB() {
		return m_pmInstance.m_eventDB;
	}

	public void go() {
		m_runningLatch.open();
		m_pauseLatch.open();

		Enumeration here = m_views.elements();
		while (here.hasMoreElements()) {
			ViewInterface viewInterface = (ViewInterface) here.nextElement();
			if (viewInterface instanceof VCRInterface)
				((VCRInterface) viewInterface).setStarted();
		}
	}

	public void ready() {
		m_runningLatch.open();
		m_pauseLatch.open();
		Enumeration here = m_views.elements();
		while (here.hasMoreElements()) {
			ViewInterface viewInterface = (ViewInterface) here.nextElement();
			if (viewInterface instanceof VCRInterface)
				((VCRInterface) viewInterface).setStarted();
		}
	}

	public void stop() {
		Enumeration here = m_views.elements();
		while (here.hasMoreElements()) {
			ViewInterface viewInterface = (ViewInterface) here.nextElement();
			if (viewInterface instanceof VCRInterface)
				((VCRInterface) viewInterface).setStopped();
		}

		// Closing the pause latch makes the engine block after its current pass. The interrupt
		// cuts short an m_eventSleep so the pause takes effect at once.
		m_pauseLatch.close();
		if (m_eventSleep != 0)
			m_thread.interrupt();
	}

	public void setCurrent() {
	}

	private void setViewVCR(VCRInterface viewInterface) {
		switch (m_state) {
		case STATE_INVALID:
		case STATE_AT_EOF:
			viewInterface.setInvalid();
			break;

		case STATE_RUNNING_PROGRAM:
		case STATE_RUNNING_LOG:
			viewInterface.setStarted();
			break;

		default:
			Debug.out.println("unknown state " + m_state);
			break;
		}
	}

	public long getAnalysisTime() {
		if (m_state == STATE_INVALID) {
			return 0L;
		}

		// After EOF the elapsed time is frozen at m_endTime; while running it keeps growing.
		if (m_state == STATE_AT_EOF)
			return m_endTime - m_startTime;
		else
			return System.currentTimeMillis() - m_startTime;
	}

	public void register(ViewInterface viewInterface) {
		m_views.addElement(viewInterface);

		if (viewInterface instanceof VCRInterface) {
			setViewVCR((VCRInterface) viewInterface);
		}
	}

	public void unregister(final ViewInterface finalView) {
		try {
			// The removal runs on the AWT thread, the thread ViewUpdater.run walks m_views on.
			AWTThreadProxy.runOnAWTThread(new AWTRunnable() {
				public void run() {
					m_views.removeElement(finalView);
				}
			});
		} catch (Exception e) {
		}
	}

	private void handleEvents() {
		boolean fullUpdate = true;
		int event_m_state = EVENT_M_NONE;
		EventData event = null;

		// The loop ends as soon as m_state leaves the two running states, which every EOF and
		// termination path below does by setting STATE_AT_EOF.
		big_event_loop: while (m_state == STATE_RUNNING_LOG || m_state == STATE_RUNNING_PROGRAM) {
			event_m_state = EVENT_M_NONE;

			// An open pause latch means running at speed, and a closed one means paused.
			boolean atSpeed = m_pauseLatch.getState();
			boolean paused = !atSpeed;
			event = null;

			//
			// tell the views that the engine is pausing
			//
			if (paused)
				event_m_state |= EVENT_M_PAUSING;

			// The sleep is skipped while paused; stop() interrupts it when a pause is requested.
			if (m_eventSleep != 0) {
				if (!paused) {
					try {
						Thread.sleep(m_eventSleep);
					} catch (InterruptedException e) {
					}
				}
			}

			Thread.yield();

			if (m_terminationRequested) {
				Debug.out.println("termination requested");
				m_state = STATE_AT_EOF; // skip state for now
				m_endTime = System.currentTimeMillis();
				event_m_state = EVENT_M_PROCESS_TERMINATED;
				fullUpdate = true;
			} else if (!paused) {
				try {
					// terminateProgram sets the flag under this same lock, so once the flag is set
					// no new EventGetNext starts. The continue goes back to the loop top, where
					// the flag is handled.
					synchronized (TERM_LOCK) {
						if (m_terminationRequested)
							continue;

						event = m_eventDB.EventGetNext(m_eventTimeout);
					}

					// A null event means the timeout passed with no event; the views are still
					// updated below.
					if (event == null) {
						Thread.yield();
					}
				} catch (EOFException e) {
					Debug.out.println("at EOF");
					m_endTime = System.currentTimeMillis();
					try {
						event = m_eventDB.EventGetCurrent();
						// The process counts as finished normally only when the last event is
						// trace.destroy; any other last event, or none, reports it as terminated.
						if (!event.m_eventName.equals("trace.destroy")) {
							event_m_state = EVENT_M_PROCESS_TERMINATED;
							Debug.out.println("process terminated");
						} else {
							event_m_state = EVENT_M_EOF;
							Debug.out.println("process finished");
						}
					} catch (BadValueException e1) {
						event_m_state = EVENT_M_PROCESS_TERMINATED;
					}

					m_state = STATE_AT_EOF; // skip state for now
					fullUpdate = true;
				} catch (IOException e) {
					Debug.out.println("unexpected IO Exception -- process terminated");
					MessageHandler.getInstance().handleMessage(ControlPanel.getFrame(),
							new Message(0), e);
					m_endTime = System.currentTimeMillis();
					try {
						event = m_eventDB.EventGetCurrent();
					} catch (VTException e1) {
					}
					fullUpdate = true;
					m_state = STATE_AT_EOF;
					event_m_state = EVENT_M_PROCESS_TERMINATED;
				} catch (VTException e) {
					Debug.out.println("unexpected VTException");
					fullUpdate = true;

					// A result of EXIT from the error dialog ends the VM with status 1. Any other
					// result lets the loop go on.
					if (m_internalError.displayError(e) == InternalErrorDialog.EXIT)
						System.exit(1);
				}
			}

			//
			// send events to viewer here
			//
			m_viewUpdateProxy.updateViews(paused || fullUpdate, event, event_m_state);
			fullUpdate = false; // per caller instead? event-count based?

			//
			// if paused go to sleep and wait to be woken
			//
			if (paused && !m_terminationRequested) {
				// While paused the engine blocks here until go(), ready() or terminateProgram()
				// opens the pause latch.
				m_pauseLatch.enter();
			}
		} // big_event_loop

		// Cleared so the next log or program run does not end at once.
		m_terminationRequested = false;
	}

	/**
	 * Engine thread: waits until the model is running, then passes events on to
	 * the views.
	 */
	public void run() {
		for (;;) {

			try {
				// Blocks until a log or program is opened, then stays in handleEvents until that
				// run ends.
				m_runningLatch.enter();
				handleEvents();
			} catch (Throwable t) {
				if (m_internalError.displayError(t) == InternalErrorDialog.EXIT)
					System.exit(1);

				Debug.out.println("Event gathering thread took exception " + t);
				if (Debug.m_debugMode)
					t.printStackTrace();
				//
				// tell viewers that something undefinable has taken
				// place
				//
				try {
					AWTThreadProxy.runOnAWTThread(new AWTRunnable() {
						public void run() {
							m_viewUpdateProxy.updateViews(true, null, EVENT_M_PROCESS_TERMINATED);
						}
					});
				} catch (Exception e) {
				}
			}
			// Closing the latch again makes the next pass of the loop wait for the next open.
			m_runningLatch.close();

			//
			// the engine has stopped, so mark the VCR views invalid, on the AWT thread that
			// unregisters views
			//
			try {
				AWTThreadProxy.runOnAWTThread(new AWTRunnable() {
					public void run() {
						Enumeration here = m_views.elements();
						while (here.hasMoreElements()) {
							ViewInterface viewInterface = (ViewInterface) here.nextElement();
							if (viewInterface instanceof VCRInterface) {
								((VCRInterface) viewInterface).setInvalid();
							}
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	private void reset() {
		try {
			AWTThreadProxy.runOnAWTThread(new AWTRunnable() {
				public void run() {
					ViewHandler.getInstance().reset();
					VTDatabase.getInstance().reset();
					EventCache.getInstance().reset();
				}
			});
		} catch (Exception e) {
		}
	}

	public void openLogfile(String logFile) throws FileNotFoundException, com.dec.vt.lib.SecurityException,
			LogFileException, IOException {

		/*
		 * We cannot safely open a new log or run a new program unless the engine is
		 * paused (controlled by AWT vis-a-vis views or controls) is not running (not
		 * running log or program -- internal state) is not starting (not opening log or
		 * program)
		 */

		if (!isProgramStartState()) {
			return;
		}

		try {
			m_eventDB.FileOpen(logFile);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (com.dec.vt.lib.SecurityException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (LogFileException e) {
			// The log is still adopted in a stopped running-log state, so the user can step
			// through what was read before the exception is rethrown.
			m_logFile = logFile;
			reset();

			// may still be able to recover from this error.
			m_state = STATE_RUNNING_LOG;
			m_startTime = System.currentTimeMillis();
			stop();
			throw e;
		}

		m_logFile = logFile;
		m_programFile = "";
		m_runningProgramFile = "";
		reset();

		m_runningLatch.open();
		m_state = STATE_RUNNING_LOG;
		m_startTime = System.currentTimeMillis();
		go();
	}

	private QuestionDialog createWaitDialog(Component parent, String programName) {
		Frame frame = null;

		// tool ought to work with dialog parents or no parent as well as frame
		// parents, though frame parents should give the best user experience

		Component baseFrame = parent;
		// Walks up the parents to the nearest Frame and falls back to the control panel's frame
		// when there is none.
		while (baseFrame != null) {
			if (baseFrame instanceof Frame) {
				frame = (Frame) baseFrame;
				break;
			} else
				baseFrame = baseFrame.getParent();
		}
		if (frame == null) {
			frame = ControlPanel.getFrame();
		}

		String msg[] = new String[2];
		msg[0] = programName + " is not generating pthreads events.";
		msg[1] = "It may not be a multithreaded program.";

		String buttons[] = new String[2];
		buttons[0] = "Terminate program";
		buttons[1] = "Wait";

		return new QuestionDialog(frame, "Waiting for Application to Start", null, msg, buttons, 1,
				228L);
	}

	private volatile boolean m_programRunning;

	public void runProgram(Component parent, String programName, String[] argv, String[] envp)
			throws VTException {

		/*
		 * We cannot safely open a new log or run a new program unless the engine is
		 * paused (controlled by AWT) is not running (controlled by engine) is not
		 * starting (in the process of opening log or program)
		 */

		if (!isProgramStartState()) {
			return;
		}

		// Captured so onStarted can interrupt this thread's wait below once the program has
		// started.
		final Thread awtThread = Thread.currentThread();

		final QuestionDialog waitDialog = createWaitDialog(parent, programName);
		Runnable onStarted = new Runnable() {
			public void run() {
				m_programRunning = true;
				awtThread.interrupt();
				waitDialog.setVisible(false);
			}
		};

		// Cleared before the thread starts, so a program that starts at once is not missed.
		m_programRunning = false;
		ProgramRunThread programRunner = new ProgramRunThread(this, argv, envp, onStarted);
		// Every 15 seconds with no start, the user is asked. Answer 0 terminates the process and
		// throws; any other answer waits another 15 seconds. The interrupt from onStarted ends the
		// sleep early so the flag is checked again.
		while (!m_programRunning) {
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				continue;
			}

			waitDialog.setVisible(true);
			if (waitDialog.getAnswer() == 0) { // terminate
				try {
					try {
						m_eventDB.ProcessTerminate();
					} catch (VTException e) {
					}
				} catch (Throwable e) {
					// ignore cause at least we've tried something
				}
				throw new ProcessException("Terminated by user request.");
			}
		}
		// An interrupt from onStarted that no sleep took is cleared here.
		Thread.interrupted();

		programRunner.throwException(); // rethrows if exception

		m_programFile = programName;
		m_runningProgramFile = programName;
		m_logFile = "";
		reset();

		m_state = STATE_RUNNING_PROGRAM;
		m_runningLatch.open();
		go();
	}

	static class ProgramRunThread extends Thread {
		private ProgramModel programModel;
		private volatile VTException m_exception;
		private volatile String[] argv, envp;
		private volatile Runnable runnable;

		public ProgramRunThread(ProgramModel pm, String[] argv, String[] envp, Runnable onStarted) {
			super("Program Run Waiter");
			this.programModel = pm;
			this.argv = argv;
			this.envp = envp;
			this.runnable = onStarted;
			start();
		}

		public void run() {
			m_exception = null;
			try {
				programModel.m_eventDB.ProcessEnableEvents(GlobalState.getInstance().GetEventClasses());
				programModel.m_eventDB.ProcessInit(argv, envp);
				// The start time is taken before ProcessStart, so the analysis time includes the
				// program's start-up.
				programModel.m_startTime = System.currentTimeMillis();
				programModel.m_eventDB.ProcessStart(argv, envp);
			} catch (VTException exception) {
				m_exception = exception;
			}
			// Runs even after a failure, so the waiting AWT thread always wakes and can report the
			// failure through throwException.
			runnable.run();
		}

		void throwException() throws VTException {
			if (m_exception == null)
				return;

			if (m_exception instanceof BadValueException)
				throw (BadValueException) m_exception;
			if (m_exception instanceof ProcessException)
				throw (ProcessException) m_exception;
			if (m_exception instanceof FileNotFoundException)
				throw (FileNotFoundException) m_exception;
			throw m_exception;
		}
	}

	private boolean isProgramStartState() {
		// Never returns false. It returns true only on the AWT thread when the engine is not
		// running at speed, and throws RuntimeException otherwise.
		if (AWTThreadProxy.isAWTThread()
				&& (!((m_state == STATE_RUNNING_LOG || m_state == STATE_RUNNING_PROGRAM) && m_pauseLatch.getState())))
			return true;
		else
			throw new RuntimeException("isProgramStartState from " + Thread.currentThread().getName() + " failed check");
	}

	public void attachProgram(String programName, int processId) throws VTException {
		/*
		 * We cannot safely open a new log or run a new program unless the engine is
		 * paused (controlled by AWT) is not running (not running log or program -
		 * engine controlled) is not starting (not opening log or program - engine
		 * controlled)
		 */

		if (!isProgramStartState()) {
			return;
		}

		try {
			m_eventDB.ProcessAttach(processId);
		} catch (NYIException e) {
			m_programFile = programName;
			m_runningProgramFile = programName;
			m_logFile = "";
			reset();
			throw e;
		} catch (BrokenConnectException e) {
			m_programFile = programName;
			m_runningProgramFile = programName;
			m_logFile = "";
			reset();
			throw e;
		} catch (InvalidDataException e) {
			throw e;
		} catch (VTException e) {
			throw e;
		}

		m_programFile = programName;
		m_runningProgramFile = programName;
		m_logFile = "";
		reset();

		m_state = STATE_RUNNING_PROGRAM;
		m_runningLatch.open();
		go();
	}

	Object TERM_LOCK = new Object();

	public void terminateProgram() throws ProcessException {
		if (!AWTThreadProxy.isAWTThread())
			throw new RuntimeException("terminateProgram called from " +
					Thread.currentThread().getName());
		
		synchronized (TERM_LOCK) {
			m_terminationRequested = true;
			m_pauseLatch.open();
		}

		// Only a running program has a process to end. A log run stops through the flag alone.
		if (m_state != STATE_RUNNING_PROGRAM)
			return;

		try {
			m_eventDB.ProcessTerminate();
		} catch (ProcessException e) {
			Debug.out.println("looks like the process wasn't running");
			throw e;
		}
	}

	public void setUpdateTime(int updateTime) {
		m_updateTime = updateTime;
		Debug.out.println("update time is now " + m_updateTime);
	}

	public int getUpdateTime() {
		return m_updateTime;
	}

	/**
	 * Sets how long EventGetNext() waits for an event (in ms) and how long the
	 * engine sleeps between events. At speed 5 and above the timeout scales with
	 * the speed and the delay and the engine does not sleep; below 5 the timeout is
	 * 0 and the engine sleeps 100 ms per step below 5.
	 */
	public void setSpeed(int percentSpeed, int virtualProgramDelay) {
		// A delay outside 1..99999 becomes 100000.
		if (virtualProgramDelay <= 0 || virtualProgramDelay >= 100000) {
			virtualProgramDelay = 100000; // 0-100 seconds
		}

		if (percentSpeed >= 5) {
			// Integer arithmetic. Speed 50 with delay 100000 gives 5000 ms, and speed 5 with delay
			// 1000 gives 5 ms.
			m_eventTimeout = ((virtualProgramDelay * percentSpeed) / 1000);
			m_eventSleep = 0;
		} else {
			m_eventTimeout = 0;
			// Speed 2 gives 300 ms and speed 0 gives 500 ms. A negative speed gives a longer sleep
			// still.
			m_eventSleep = (5 - percentSpeed) * 100;
		}

		Debug.out.println("New EventGetNext timeout(ms)=" + m_eventTimeout + " sleep=" + m_eventSleep);
	}

	public String getLogFile() {
		return m_logFile;
	}

	public String getProgramFile() {
		return m_runningProgramFile;
	}

	public String getStartingProgramFile() {
		return m_programFile;
	}

	public void setProgramFile(String runningProgramFile) {
		m_runningProgramFile = runningProgramFile;
	}

	public int getState() {
		return m_state;
	}

	public boolean isStopped() {
		if (m_pauseLatch.getState())
			return false;
		return true;
	}

	public boolean isAttached() {
		return m_isAttached;
	}

	public String getRemoteHost() {
		return m_remoteHost;
	}

	public boolean runningRemotely() {
		if (m_remoteHost == null)
			return false;
		else
			return true;
	}

	/**
	 * A single instance whose fields each updateViews call overwrites, so a batch of engine events
	 * can reach the views as one update carrying the latest event.
	 */
	private class ViewUpdater implements AWTRunnable {
		boolean all;
		int action;
		EventData event;
		int eventState;

		ViewUpdater() {
		}

		void updateViews(final boolean all, final EventData event, final int eventState) {
			this.all = all;
			this.action = 0;
			if (event != null)
				this.action = event.m_action;
			this.event = event;
			this.eventState = eventState;
			try {
				AWTThreadProxy.runOnAWTThread(this);
			} catch (Exception e) {
			}
		}

		public void run() {
			long now = System.currentTimeMillis();
			// Even without a full request, a full update is forced after m_updateTime ms.
			// Otherwise only EventWindow and ControlPanel views are updated on each event.
			if (now - m_lastFullUpdate > m_updateTime) {
				all = true;
			}

			if (all)
				m_lastFullUpdate = now;

			Enumeration here = m_views.elements();
			while (here.hasMoreElements()) {
				ViewInterface viewInterface = (ViewInterface) here.nextElement();
				if (all || (viewInterface instanceof EventWindow) || (viewInterface instanceof ControlPanel)) {
					try {
						viewInterface.updateNow(action, event, eventState);
					} catch (Exception e) {
						if (m_internalError.displayError(e) == InternalErrorDialog.EXIT)
							System.exit(1);
					}
				}
			}
		}
	}
}

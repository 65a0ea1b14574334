/*
 * Drives the main window's transport controls end to end. Each test starts the shared GUI through
 * Gui.start, runs a looping shell program or plays a trace file, and clicks ControlPanel buttons
 * by reading their private fields reflectively. It then waits on getState for each expected
 * transition. The helpers assume an order: run returns only once a program is running, and
 * terminate always confirms the "Really Terminate?" dialog before waiting for STATE_TERMINATED.
 * The slider test reads ProgramModel and graph fields reflectively to check the values the
 * controls store.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.lang.reflect.Field;
import org.junit.Test;

/** The main window's Play, Pause, Stop and Fast forward buttons, the speed slider and View > Graph Interval. */
public class ButtonsTest {
	/**
	 * Prints a thread record and a mutex init record, then locks and unlocks mutex 18 every 0.05 s
	 * with timestamps rising by 10, so the run never ends by itself and keeps sending events for
	 * pause and fast forward to act on.
	 */
	static final String LOOP = "#!/bin/sh\necho '5 1 thread.create 20 1 name=main state=0 vp=0'\n"
			+ "echo '6 1 mutex.init 18 1'\ni=10\nwhile :; do echo \"$i 1 mutex.lock 18 1\"; echo \"$i 1 mutex.unlock 18 1\"; i=$((i+10)); sleep 0.05; done\n";

	/**
	 * Polls for up to 15 s; Gui.waitFor also drains the AWT queue once the state matches.
	 */
	static void state(int s) throws Exception {
		Gui.waitFor(() -> Gui.cp.getState() == s, 15000);
	}

	/**
	 * Looks only at fields declared by the object's own class, so a field inherited from a
	 * superclass raises NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The argument names a ControlPanel field, not a label; the click lands at (5,5) with button
	 * 1.
	 */
	static void click(String button) throws Exception {
		Gui.click((Component) field(Gui.cp, button), 5, 5, 1);
	}

	/**
	 * The script is made executable before the Run Program dialog launches it, and the method
	 * returns only after the panel reports STATE_RUN_PROGRAM.
	 */
	static void run(String name, String script) throws Exception {
		java.io.File p = Gui.write(name, script);
		p.setExecutable(true);
		Gui.menu("Run...");
		Window d = Gui.window("Run Program");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), p.getPath());
		Gui.press(d, "Run");
		state(ControlPanel.STATE_RUN_PROGRAM);
	}

	/**
	 * Stop only asks for confirmation; pressing OK is what moves the panel to STATE_TERMINATED.
	 */
	static void terminate() throws Exception {
		click("stopButton");
		Gui.press(Gui.window("Really Terminate?"), "OK");
		state(ControlPanel.STATE_TERMINATED);
	}

	@Test
	public void pauseStopAndPlayAgain() throws Exception {
		Gui.start();
		run("loop.sh", LOOP);
		Gui.menu("Events");
		Window events = Gui.window("Events");
		click("pauseButton");
		state(ControlPanel.STATE_PAUSED_RUN);
		// the open Events window ends at the main window's last event
		Gui.waitFor(() -> Gui.texts(events).contains(" to " + Gui.cp.getNumEvents() + " of " + Gui.cp.getNumEvents() + "\n"), 5000);
		Gui.close(events);
		click("playButton");
		state(ControlPanel.STATE_RUN_PROGRAM);
		click("stopButton");
		Gui.press(Gui.window("Really Terminate?"), "Cancel");
		Gui.gone("Really Terminate?");
		// Gives a late state change time to appear, so the assertion shows that Cancel really left
		// the run going.
		Thread.sleep(300);
		assertEquals(ControlPanel.STATE_RUN_PROGRAM, Gui.cp.getState());
		terminate();
		// Terminating a running program opens no Summary window, unlike a trace that plays to its
		// end.
		assertNull(Gui.find("Summary"));
		// Play after Terminated runs the same program again, once the end of the run has loaded it
		Gui.waitFor(() -> Gui.cp.isReadyToReplayOrRun(), 5000);
		click("playButton");
		state(ControlPanel.STATE_RUN_PROGRAM);
		assertTrue(Gui.texts(Gui.cp).contains("loop.sh"));
		terminate();
	}

	@Test
	public void playAfterCompletedReplaysTheTrace() throws Exception {
		Gui.start();
		// A complete trace from trace.create to trace.destroy, so playing it reaches end of file
		// and opens a Summary.
		String trace = Gui.write("done.trc", "0 0 trace.create 0 0 arg=1:/bin/sh\n5 1 thread.create 20 1 state=0\n"
				+ "9 1 thread.exit 20 1 state=6\n10 0 trace.destroy 0 0\n").getPath();
		Gui.menu("Play Trace File...");
		Window d = Gui.window("Play Trace File");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), trace);
		Gui.press(d, "Play");
		Gui.close(Gui.window("Summary"));
		Gui.gone("Summary");
		state(ControlPanel.STATE_EOF);
		// Play becomes enabled only some time after EOF is reached, so the test waits before
		// clicking it.
		Gui.waitFor(() -> Gui.cp.playButton.isEnabled(), 5000);
		click("playButton");
		Gui.close(Gui.window("Summary"));
		// A second Summary appears and the state stays EOF, showing that Play replayed the same
		// file named in the panel.
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
		assertTrue(Gui.texts(Gui.cp).contains(trace));
	}

	/**
	 * Opens and cancels Options, then reads both checkboxes from the closed dialog object; their
	 * enabled state tells whether collection settings may be changed.
	 */
	static boolean synchEnabled() throws Exception {
		Gui.menu("Options...");
		OptionsDialog o = (OptionsDialog) Gui.window("Options");
		Gui.press(o, "Cancel");
		Gui.gone("Options");
		return o.SynchCheckbox.isEnabled() && o.keyCheckbox.isEnabled();
	}

	@Test
	public void fastForwardUntilPlay() throws Exception {
		Gui.start();
		run("ff.sh", LOOP);
		Gui.waitFor(() -> Gui.cp.ffButton.isEnabled(), 15000);
		click("ffButton");
		Gui.press(Gui.window("Really FastForward?"), "OK");
		state(ControlPanel.STATE_FORWARDING_RUN);
		assertTrue(Gui.cp.FastForwarding());
		assertFalse(synchEnabled()); // no collection changes while forwarding
		click("playButton");
		state(ControlPanel.STATE_RUN_PROGRAM);
		assertFalse(Gui.cp.FastForwarding());
		assertTrue(synchEnabled());
		terminate();
	}

	@Test
	public void speedSliderAndGraphInterval() throws Exception {
		Gui.start();
		Object pm = ProgramModel.getInstance();
		// A click at x=0 moves the slider to its minimum, 1, which sets the model's event sleep to
		// 400.
		Gui.click(Gui.cp.speedSlider, 0, 10, 1);
		Gui.waitFor(() -> Gui.cp.speedSlider.getValue() == 1, 5000);
		assertEquals(400, field(pm, "m_eventSleep"));
		Gui.tick("0.1 sec");
		// The empty task runs after the tick's queued listener, so m_interval is read only after
		// it changes; "0.1 sec" stores 100000.
		EventQueue.invokeAndWait(() -> { });
		assertEquals(100000, field(field(Gui.cp, "m_graph"), "m_interval"));
		// A click at full width moves the slider to 10: no sleep and a timeout of 1000. Graph
		// Interval OFF then sets the interval to 0, leaves the timeout as it was, and unticks "0.1
		// sec" in menu 1.
		Gui.click(Gui.cp.speedSlider, Gui.cp.speedSlider.getWidth(), 10, 1);
		Gui.waitFor(() -> Gui.cp.speedSlider.getValue() == 10, 5000);
		assertEquals(0, field(pm, "m_eventSleep"));
		assertEquals(1000L, field(pm, "m_eventTimeout"));
		Gui.tick("OFF");
		EventQueue.invokeAndWait(() -> { });
		assertEquals(0, field(field(Gui.cp, "m_graph"), "m_interval"));
		assertEquals(1000L, field(pm, "m_eventTimeout"));
		assertFalse(((CheckboxMenuItem) Gui.item(Gui.cp.getMenuBar().getMenu(1), "0.1 sec")).getState());
	}
}

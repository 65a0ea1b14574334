/*
 * Tests File > Play Trace File... through the Gui helper. One test plays a complete trace and
 * answers, in turn, the windows it brings up: Missing Image, Alarm and Summary. The other test
 * feeds the dialog bad input and checks each message while the dialog stays usable. The dialog's
 * first VTComboBox holds the trace path, and error() returns the text of an Error window so it can
 * be matched.
 */
import static org.junit.Assert.*;

import java.awt.*;
import org.junit.Test;

/** File > Play Trace File...: a recorded trace plays into the views, raises its alarm and ends in the summary. */
public class PlayTraceTest {
	/**
	 * The records run from trace.create to trace.destroy. The test expects playback to end in
	 * ControlPanel.STATE_EOF and the summary to name the written file's path.
	 */
	static final String TRACE = "sym 0x401136 eat phil.c 12 phil\n"
			+ "0 0 trace.create 0 0 arg=1:\"/nonexistent/phil\"\n"
			+ "5 1 thread.create 20 1 name=main state=0 vp=0\n"
			+ "20 1 mutex.init 18 1 var=fork addr=0x601040\n"
			+ "50 1 mutex.lock 18 1 stack=0x401136\n"
			+ "60 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1 stack=0x401136\n"
			+ "70 1 mutex.unlock 18 1 stack=0x401136\n"
			+ "130 1 thread.exit 20 1 state=6\n"
			+ "140 0 trace.destroy 0 0\n";

	@Test
	public void playsTraceWithAlarmAndSummary() throws Exception {
		Gui.start();
		String trace = Gui.write("phil.trc", TRACE).getPath();
		Gui.menu("Play Trace File...");
		Window d = Gui.window("Play Trace File");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), trace);
		Gui.press(d, "Play");
		// The Missing Image question comes before the alarm, and No lets playback go on.
		Gui.press(Gui.window("Missing Image"), "No");
		Window alarm = Gui.window("Alarm");
		assertTrue(Gui.texts(alarm).contains("Mutex.Recursive"));
		Gui.press(alarm, "OK");
		Window summary = Gui.window("Summary");
		assertTrue(Gui.texts(summary).contains(trace));
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
	}

	/**
	 * Sets the path, presses Play and reads the Error text. It waits for the Error window to go
	 * before returning, so the next call cannot find the one just answered.
	 */
	static String error(Window d, String file) throws Exception {
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), file);
		Gui.press(d, "Play");
		Window e = Gui.window("Error");
		String t = Gui.texts(e).replace('\n', ' '); // the message is wrapped where its length decides
		Gui.press(e, "OK");
		Gui.gone("Error");
		return t;
	}

	@Test
	public void playMistakes() throws Exception {
		Gui.start();
		Gui.menu("Play Trace File...");
		Window d = Gui.window("Play Trace File");
		// A path of a single space is treated as no file at all.
		assertTrue(error(d, " ").contains("Specify a trace file to open."));
		assertTrue(error(d, Gui.dir + "/none.trc").contains("Unable to play trace file."));
		String bad = Gui.write("bad.trc", "0 0 trace.create 0 0\nthis is no record\n").getPath();
		String t = error(d, bad);
		assertTrue(t, t.contains("Possible corruption in trace file :") && t.contains(bad + ":2: record needs 5 fields"));
		// The file has neither a trace.create nor a trace.destroy record, and playing it brings up
		// Missing Events.
		String cut = Gui.write("cut.trc", "5 1 thread.create 20 1 name=main state=0\n20 1 mutex.init 18 1\n").getPath();
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), cut);
		// No comes first because it leaves the Play dialog open, which the next pass checks. Yes
		// plays the partial trace and closes the dialog.
		for (String answer : new String[] { "No", "Yes" }) {
			assertTrue(d.isShowing());
			Gui.press(d, "Play");
			Window q = Gui.window("Missing Events");
			assertTrue(Gui.texts(q).contains("The trace file does not represent an entire application run."));
			Gui.press(q, answer);
			Gui.gone("Missing Events");
		}
		Gui.gone("Play Trace File");
		Window s = Gui.window("Summary");
		assertTrue(Gui.texts(s).contains("Terminated\nEvents:\n2\n"));
		// The played path is remembered under the ReplayFile key.
		assertEquals(cut, GlobalState.getInstance().m_savedState.getProperty("ReplayFile"));
		Gui.close(s);
		Gui.gone("Summary");
	}
}

/*
 * Tests the Setup dialogs through the Gui helper. A source directory lets an alarm's stack line
 * open its file. Statistics fields refuse bad numbers and keep good ones. General options are
 * written to GlobalState's saved properties and applied to ProgramModel. Data collection options
 * decide what a run records in a trace file. The helpers read saved keys, answer Error windows,
 * start playback and open Options, and the windows are answered in the order the code raises them.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/** Setup > Source Directories..., Statistics... and Options... (both tabs, recording a trace file). */
public class SetupTest {
	/**
	 * Reads a key from the properties GlobalState saves.
	 */
	static String saved(String key) {
		return GlobalState.getInstance().m_savedState.getProperty(key);
	}

	/**
	 * Matches the Error text as shown, without joining wrapped lines.
	 */
	static void error(String expected) throws Exception {
		Window e = Gui.window("Error");
		String t = Gui.texts(e);
		Gui.press(e, "OK");
		Gui.gone("Error");
		assertTrue(t, t.contains(expected));
	}

	/**
	 * Only presses Play. Callers wait for whatever window the playback brings up next.
	 */
	static void play(String trace) throws Exception {
		Gui.menu("Play Trace File...");
		Window p = Gui.window("Play Trace File");
		Gui.setText(Gui.all(p, VTComboBox.class).get(0), trace);
		Gui.press(p, "Play");
	}

	static OptionsDialog options() throws Exception {
		Gui.menu("Options...");
		return (OptionsDialog) Gui.window("Options");
	}

	@Test
	public void sourceDirectoryFindsTheSourceOfAnAlarm() throws Exception {
		Gui.start();
		File src = new File(Gui.dir, "src");
		src.mkdir();
		Gui.write("src/phil.c", "void eat() {\n}\n");
		Gui.menu("Source Directories...");
		Window sd = Gui.window("Source Directories");
		Gui.setText(Gui.all(sd, TextField.class).get(0), src.getPath());
		Gui.press(sd, "Add");
		Gui.press(sd, "OK");
		Gui.gone("Source Directories");
		// The first added directory is saved as SourceDirectory_0.
		assertEquals(src.getPath(), saved("SourceDirectory_0"));
		play(Gui.write("src.trc", "sym 0x401136 eat phil.c 2 phil\n0 0 trace.create 0 0 arg=1:/nonexistent/phil\n"
				+ "5 1 thread.create 20 1 name=main state=0\n9 1 call 0 0 rule=40 arg=20:1 arg=10:0x401136 stack=0x401136\n"
				+ "20 0 trace.destroy 0 0\n").getPath());
		Gui.press(Gui.window("Missing Image"), "No");
		Window alarm = Gui.window("Alarm");
		// The label that shows the address 0x401136 holds the source reference. Following its link
		// 2 opens phil.c, found through the added directory.
		for (jclass.bwt.JCLabel l : Gui.all(alarm, jclass.bwt.JCLabel.class))
			if (String.valueOf(l.getLabel()).contains("0x401136"))
				Gui.link(l, "2", 1);
		Window v = Gui.window(new File(src, "phil.c").getPath());
		assertTrue(Gui.texts(v).contains("void eat()"));
		Gui.close(v);
		Gui.press(alarm, "OK");
		Gui.close(Gui.window("Summary"));
		Gui.gone("Summary");
	}

	@Test
	public void statisticsAreSavedAndBadNumbersRefused() throws Exception {
		Gui.start();
		// The statistic's row index in statGetNames also indexes the dialog's interval, threshold
		// and checkbox arrays.
		int row = Arrays.asList(Gui.cp.statGetNames()).indexOf("Number of events");
		Gui.menu("Statistics...");
		StatDialog d = (StatDialog) Gui.window("Statistics");
		Gui.setText(d.m_intervals[row], "abc");
		Gui.press(d, "OK");
		// An interval must parse as a number, and the dialog stays open after the error.
		error("Not a number: abc");
		Gui.setText(d.m_intervals[row], "5");
		Gui.setText(d.m_thresholds[row], "1.5");
		Gui.press(d, "OK");
		// A threshold must be an integer, so 1.5 is refused while the interval 5 is accepted.
		error("Not an integer: 1.5");
		Gui.setText(d.m_thresholds[row], "100");
		// The Keys column is found by its position in StatDialog.TYPE_LABELS.
		EventQueue.invokeAndWait(() -> d.m_checks[row][Arrays.asList(StatDialog.TYPE_LABELS).indexOf("Keys")].setState(true));
		Gui.press(d, "OK");
		Gui.gone("Statistics");
		assertEquals("5", saved("Number_of_events_INTRVL"));
		assertEquals("100", saved("Number_of_events_THRESHOLD"));
		assertEquals("4096", saved("Number_of_events"));
		Gui.menu("Statistics...");
		StatDialog again = (StatDialog) Gui.window("Statistics");
		// The reopened dialog shows the saved checkbox and interval.
		assertTrue(again.m_checks[row][4].getState() && again.m_intervals[row].getText().equals("5"));
		Gui.press(again, "   Cancel    ");
		Gui.gone("Statistics");
	}

	@Test
	public void generalOptionsAreSavedAndApplied() throws Exception {
		Gui.start();
		OptionsDialog o = options();
		for (String box : new String[] { "Synchronize analysis with program, to enable alarm debugging",
				"Display system runtime library internal objects", "Show deleted objects", "Graphical" })
			Gui.check(o, box, true);
		// The chosen interval of 5 is saved as "5" and applied as an update time of 5000.
		EventQueue.invokeAndWait(() -> o.DynamicIntervalChoice.select("5"));
		Gui.press(o, "OK");
		Gui.gone("Options");
		assertEquals(5000, ProgramModel.getInstance().getUpdateTime());
		assertEquals("5", saved("UpdateInterval"));
		assertEquals("4", saved("DebugGUIFlag"));
		for (String key : new String[] { "IsSynched", "ShowSystemEvents", "ShowDeletedObjects" })
			assertEquals(key, "true", saved(key));
	}

	@Test
	public void dataCollectionOptionsDecideWhatARunRecords() throws Exception {
		Gui.start();
		// An earlier trace is played first so the recording can be checked for leftovers such as
		// its eat symbol.
		File played = Gui.write("earlier.trc", "sym 0x401136 eat phil.c 2 phil\n5 1 thread.create 20 1\n9 0 trace.destroy 0 0\n");
		play(played.getPath());
		Gui.close(Gui.window("Summary"));
		Gui.gone("Summary");
		File rec = new File(Gui.dir, "rec.trc");
		OptionsDialog o = options();
		Gui.check(o, "Record events in a trace file", true);
		Gui.setText(o.LogFileTextField, "");
		Gui.press(o, "OK");
		// Recording with an empty file name is refused, and the dialog stays open for a name.
		error("Specify a trace file to open.");
		Gui.setText(o.LogFileTextField, rec.getPath());
		Gui.check(o, "Collect thread scheduling events", false);
		Gui.check(o, "Collect Key Events", true);
		EventQueue.invokeAndWait(() -> {
			o.CallStackChoice.select("4");
			o.diskSpaceChoice.select("16 MB");
		});
		Gui.press(o, "OK");
		Gui.gone("Options");
		assertEquals("4", saved("CallDepth"));
		assertEquals("16", saved("DiskSpace"));
		// The control panel shows the file being written.
		assertTrue(Gui.texts(Gui.cp).contains("Writing File:\n" + rec.getPath()));
		// Pressing OK again with the same settings must not interrupt the recording.
		Gui.press(options(), "OK"); // unchanged: the recording goes on without "Overwrite the file?"
		Gui.gone("Options");

		// The program emits one key.create and one sched.switch. With key events on and scheduling
		// off, the test expects only the first in the file.
		File p = Gui.program("keys", "sym 0x500000 work keys.c 3 keys\n5 1 thread.create 20 1 name=main state=0\n6 1 key.create 21 1\n7 1 sched.switch 20 1 state=1\n");
		Gui.menu("Run...");
		Window r = Gui.window("Run Program");
		Gui.setText(Gui.all(r, VTComboBox.class).get(0), p.getPath());
		Gui.press(r, "Run");
		String ran = Gui.texts(Gui.window("Summary"));
		// The run's summary does not name the earlier played file.
		assertFalse(ran, ran.contains(played.getPath()));
		Gui.close(Gui.window("Summary"));
		Gui.gone("Summary");
		OptionsDialog off = options();
		Gui.check(off, "Record events in a trace file", false);
		Gui.press(off, "OK");
		Gui.gone("Options");
		// The recording is read after recording is switched off, and by then it ends with
		// trace.destroy.
		String t = new String(Files.readAllBytes(rec.toPath()));
		assertTrue(t, t.contains(" key.create ") && !t.contains("sched.switch") && t.contains("trace.destroy"));
		// Only this run's symbols are written, not those of the earlier playback.
		assertTrue(t, t.contains("sym 0x500000 work") && !t.contains(" eat "));

		play(rec.getPath());
		String s = Gui.texts(Gui.window("Summary"));
		// Playing the recording shows both the trace path and the program path, and counts the one
		// key.
		assertTrue(s, s.contains(rec.getPath()) && s.contains(p.getPath()) && s.contains("Keys:\n1\n"));
		Gui.close(Gui.window("Summary"));
		Gui.gone("Summary");
	}
}

/*
 * Drives the real GUI through the Gui helper to test the Alarm dialog. trace writes a small C
 * source plus a trace file whose sym records name lines of that source; play loads the trace
 * through the Play Trace File dialog; ok dismisses an alarm with the chosen options and answers
 * any follow-up windows. Each test starts the GUI, triggers alarms with records built from
 * RECURSIVE, and closes the Summary window at the end of the replay.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import org.junit.Test;

/** The alarm box of a rule violation during a replay: its links, the source view, its choices and the profile graph. */
public class AlarmTest {
	static String trace(String name, String records) throws Exception {
		File src = Gui.write("phil.c", "int forks;\nvoid eat()\n{\n  lock(fork);\n}\nint main() { eat(); }\n");
		return Gui.write(name, "sym 0x401136 eat " + src + " 4 phil\nsym 0x401200 main " + src + " 6 phil\n"
				+ "0 0 trace.create 0 0 arg=1:/bin/sh\n5 1 thread.create 20 1 name=main state=0 vp=0\n"
				+ "20 1 mutex.init 18 1 var=fork addr=0x601040 stack=0x401200\n50 1 mutex.lock 18 1 stack=0x401136\n"
				+ records + "130 1 thread.exit 20 1 state=6\n140 0 trace.destroy 0 0\n").getPath();
	}

	/**
	 * The shared middle of an alarm record: each use prepends a timestamp and appends the stack
	 * address that picks the function.
	 */
	static final String RECURSIVE = " 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1 stack=";

	static void play(String trace, boolean profile) throws Exception {
		Gui.menu("Play Trace File...");
		Window d = Gui.window("Play Trace File");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), trace);
		Gui.all(d, Checkbox.class).get(0).setState(profile);
		Gui.press(d, "Play");
	}

	static AlarmDialog alarm() throws Exception {
		return (AlarmDialog) Gui.window("Alarm");
	}

	/** Dismisses the alarm with these choices, then answers the windows it brings: title, button, ... */
	static void ok(AlarmDialog a, String again, String next, String... answers) throws Exception {
		// The choices are changed on the event thread, and invokeAndWait makes sure both are set
		// before OK is pressed.
		EventQueue.invokeAndWait(() -> {
			a.suppressChoice.select(again);
			a.nextChoice.select(next);
		});
		Gui.press(a, "OK");
		// answers come in pairs of window title and button label, and each pair is handled in
		// order.
		for (int i = 0; i < answers.length; i += 2)
			Gui.press(Gui.window(answers[i]), answers[i + 1]);
		// Waits up to 5000 ms for the alarm to go away after the follow-up answers.
		Gui.waitFor(() -> !a.isShowing(), 5000);
	}

	@Test
	public void linksOpenSourceAttributesAndPopups() throws Exception {
		Gui.start();
		// A single alarm record at timestamp 60 with the eat address, placed between the lock at
		// 50 and the thread exit at 130.
		play(trace("links.trc", "60" + RECURSIVE + "0x401136\n"), false);
		AlarmDialog a = alarm();
		assertTrue(Gui.texts(a).contains("Mutex.Recursive"));
		Gui.click(a.functionLabel, 2, 2, 1);
		Window sv = Gui.window(new File(Gui.dir, "phil.c").getPath());
		TextArea t = Gui.all(sv, TextArea.class).get(0);
		assertTrue(t.getText().contains("int main()"));
		assertEquals("  lock(fork);\n", t.getSelectedText());
		Gui.press(sv, "Dismiss");
		jclass.bwt.JCLabel details = null;
		for (jclass.bwt.JCLabel l : Gui.all(a, jclass.bwt.JCLabel.class))
			if (String.valueOf(l.getLabel()).contains("fork"))
				details = l;
		// Following a link in the details label opens the attribute window titled "Mutex: fork";
		// the popup on another link opens the thread's window.
		Gui.link(details, "2", 1);
		Gui.close(Gui.window("Mutex: fork"));
		Gui.popupFirst(details, Gui.link(details, "1", 3));
		Gui.close(Gui.window("Thread: main"));
		Gui.click(a.nameLabel, 3, 3, 3);
		Gui.popupFirst(a.nameLabel, new Point(3, 3));
		Gui.close(Gui.window("Event Details"));
		Gui.click(a.nameLabel, 3, 3, 1);
		Gui.waitFor(() -> ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("1605")), 10000);
		ok(a, "show this dialog again.", "continue running.");
		Gui.close(Gui.window("Summary"));
	}

	@Test
	public void suppressionAndDismissChoices() throws Exception {
		Gui.start();
		OptionsDialog o = SetupTest.options(); // a trace file that exists, recording off
		Gui.setText(o.LogFileTextField, Gui.write("old.trc", "# old\n").getPath());
		Gui.press(o, "OK");
		Gui.gone("Options");
		// Five alarms: 60, 61 and 64 at eat, 62 and 63 at main. The first choice suppresses later
		// alarms at the same location, so 61 is skipped and the next dialog is for 62, in main().
		// The choice made there then suppresses 63 and 64.
		play(trace("again.trc", "60" + RECURSIVE + "0x401136\n61" + RECURSIVE + "0x401136\n62" + RECURSIVE
				+ "0x401200\n63" + RECURSIVE + "0x401200\n64" + RECURSIVE + "0x401136\n"), false);
		AlarmDialog a = alarm();
		assertTrue(Gui.texts(a).contains("eat()"));
		// Start recording: No to overwriting asks for another name, which may be cancelled
		Gui.check(a, "Start recording a trace file.", true);
		ok(a, "don't show it if the location is the same.", "pause.", "Trace File Exists", "No", "Specify a trace file.", "Cancel");
		// The "pause." choice leaves the replay paused; pressing play resumes it and brings the
		// next alarm.
		Gui.waitFor(() -> Gui.cp.getState() == ControlPanel.STATE_PAUSED_REPLAY, 5000);
		Gui.click(Gui.cp.playButton, 5, 5, 1);
		AlarmDialog b = alarm();
		assertTrue(Gui.texts(b).contains("main()"));
		ok(b, "don't show it.", "continue running.");
		Gui.close(Gui.window("Summary"));
		assertNull(Gui.find("Alarm"));
		// The eleven events are the four records of the prefix, the five alarm records, and the
		// exit and destroy records; the sym lines are not counted.
		assertEquals(11, Gui.cp.getNumEvents());
	}

	@Test
	public void profileLinkShowsProfileGraph() throws Exception {
		Gui.start();
		// The profile check box is set, and the record at 90 carries the "Number of locks" text
		// that the details label shows.
		play(trace("prof.trc", "70 1 mutex.unlock 18 1 stack=0x401136\n80 1 mutex.lock 18 1 stack=0x401136\n"
				+ "90 1 mutex.unlock 18 1 rule=41 arg=20:1 arg=-7:-1:\"Number of locks\" arg=-6:200000 stack=0x401136\n"), true);
		AlarmDialog a = alarm();
		jclass.bwt.JCLabel details = null;
		for (jclass.bwt.JCLabel l : Gui.all(a, jclass.bwt.JCLabel.class))
			if (String.valueOf(l.getLabel()).contains("Number of locks"))
				details = l;
		Gui.link(details, "2", 1);
		Window g = Gui.window("Profile Graph");
		assertTrue(Gui.texts(g).contains("Number of locks"));
		// The captions keep their full text width.
		for (jclass.bwt.JCLabel l : Gui.all(g, jclass.bwt.JCLabel.class))
			if (l.getLabel().equals("Profiled Statistic:") || l.getLabel().equals("Total Value:"))
				assertTrue(l.getPreferredSize().width >= l.getFontMetrics(l.getFont()).stringWidth((String) l.getLabel()));
		// The graph is closed before the alarm is dismissed, so the replay can run on to its
		// Summary.
		Gui.close(g);
		ok(a, "show this dialog again.", "continue running.");
		Gui.close(Gui.window("Summary"));
	}

	/** An event argument that names an event the engine does not hold is shown as its plain text. */
	@Test
	public void unknownEventArgumentKeepsTheText() throws Exception {
		Gui.start();
		// The record has an argument that the dialog text shows as 999.
		play(trace("noevent.trc", "60 1 mutex.lock 18 1 rule=13 arg=20:1 arg=-4:999 stack=0x401136\n"), false);
		AlarmDialog a = alarm();
		// The text is waited for rather than read at once, and no Error window may appear along
		// the way.
		Gui.waitFor(() -> Gui.texts(a).contains("999, which it already holds."), 5000);
		assertNull(Gui.find("Error"));
		ok(a, "show this dialog again.", "continue running.");
		Gui.close(Gui.window("Summary"));
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()));
	}

	/** In a child JVM (Drive job "alarm") with EDITOR and a terminal stand-in that records its arguments. */
	@Test
	public void alarmEditsSourceAndDebugsTheSynchronizedProgram() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("alarm").toFile(), term = new File(home, "term"), prog = new File(home, "prog");
		String src = home + "/phil.c", out = home + "/launched";
		java.nio.file.Files.write(new File(src).toPath(), "int x;\n\n\nvoid eat() { lock(fork); }\n".getBytes());
		// The script appends all its arguments as one line to the launched file, so each terminal
		// launch can be checked afterwards.
		java.nio.file.Files.write(term.toPath(), ("#!/bin/sh\nprintf '%s\\n' \"$*\" >> " + out + "\n").getBytes());
		// The program goes on once a debugger was started on it.
		java.nio.file.Files.write(prog.toPath(), ("#!/bin/sh\necho $$ > " + home + "/pid\ncat <<'EOF'\nsym 0x401136 eat " + src + " 4 phil\n"
				+ "5 1 thread.create 20 1 name=main state=0\n20 1 mutex.init 18 1 var=fork\n50 1 mutex.lock 18 1 stack=0x401136\n60" + RECURSIVE
				+ "0x401136\nEOF\nfor i in $(seq 100); do grep -q gdb " + out + " 2>/dev/null && break; sleep 0.1; done\n"
				+ "echo '70 1 mutex.unlock 18 1'\necho '80 1 thread.exit 20 1 state=6'\n").getBytes());
		// Both scripts must be executable for the child to run them.
		term.setExecutable(true);
		prog.setExecutable(true);
		// Runs the alarm job in a child JVM with the terminal and editor set through the
		// environment, and expects exit status 0.
		assertEquals(0, Drive.run(home, java.util.Map.of("VT_TERMINAL", term.getPath(), "EDITOR", "vi"), "alarm"));
		String launched = read(new File(out)), pid = read(new File(home, "pid")).trim();
		assertTrue(launched, launched.contains(" -e vi +4 " + src + "\n") && launched.contains("-e gdb -p " + pid + "\n"));
		// the Debugging dialog was shown and closed, and the acknowledged run went on to its end
		assertTrue(read(new File(home, "out")).matches("(?s).*edit true\n.*events 8\n.*"));
	}

	@Test
	public void missingImageChosenOnce() throws Exception {
		Gui.start();
		String image = Gui.write("phil.sym", "sym 0x401300 think phil.c 2 phil\n").getPath();
		// The trace names two images that do not exist, while the thread exit's stack address is
		// defined only in phil.sym.
		play(Gui.write("noimage.trc", "0 0 trace.create 0 0 arg=1:/nonexistent/phil\n"
				+ "5 1 thread.create 20 1 state=0\n7 0 trace.create 0 0 arg=1:/nonexistent/other\n"
				+ "9 1 thread.exit 20 1 state=6 stack=0x401300\n10 0 trace.destroy 0 0\n").getPath(), false);
		Window d = Gui.window("Missing Image");
		assertTrue(Gui.texts(d).contains("/nonexistent/phil"));
		Gui.all(d, Checkbox.class).get(0).setState(true);
		// Yes is pressed twice: the first pick is not a symbol file and produces an Error, the
		// second is the real symbol file.
		for (String pick : new String[] { Gui.write("bad.sym", "int x;\n").getPath(), image }) {
			Gui.press(d, "Yes");
			Window f = Gui.window("Program to run");
			Gui.setText(Gui.all(f, TextField.class).get(1), pick);
			Gui.press(f, "OK");
			Gui.gone("Program to run");
			// The identity comparison works because pick is taken from the same array that holds
			// image.
			if (pick != image)
				Gui.press(Gui.window("Error"), "OK");
		}
		Gui.close(Gui.window("Summary"));
		// After the check box was set, the second missing image did not bring the dialog back.
		assertFalse(d.isShowing());
		assertNull(Gui.find("Missing Image"));
		// The chosen symbol file's record now resolves address 0x401300 to think.
		assertEquals("think", ProgramModel.getInstance().getEventDB().AddressGetLocation(0x401300).m_name);
	}
}

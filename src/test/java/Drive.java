/*
 * Serves as a child-JVM entry point for tests that need a process of their own. run builds a java
 * command from this JVM's java.home and class path, points user.home at the given directory,
 * passes the job name as a system property and sends all output to home/out. main starts the
 * program, waits for the control panel, performs the steps for the job (titles, det, debug, alarm,
 * or none for any other name) and then chooses File > Exit. run returns the child's exit status,
 * or -1 if it did not end within 60 seconds.
 */
import java.awt.*;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs Main with arguments in a JVM of its own (system property job picks what it then does) and ends with File > Exit. */
public class Drive {
	/** Starts this class in a child JVM with the given home; its output goes to home/out. The terminal
	 *  emulator is /bin/echo, so a debugger start only prints its command line. */
	static int run(File home, String job, String... args) throws Exception {
		// An empty map adds no variables beyond VT_TERMINAL.
		return run(home, java.util.Map.of(), job, args);
	}

	/** As above, with more environment variables for the child. */
	static int run(File home, java.util.Map<String, String> env, String job, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djob=" + job, "Drive"));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so home/out holds both streams in the order they were
		// written.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(home, "out"));
		pb.environment().put("VT_TERMINAL", "/bin/echo");
		// Added after VT_TERMINAL, so a caller's map can override the terminal emulator.
		pb.environment().putAll(env);
		Process p = pb.start();
		try {
			return p.waitFor(60, TimeUnit.SECONDS) ? p.exitValue() : -1;
		} finally {
			// Runs on every path, including timeout and exceptions, so a hung child never outlives
			// the test.
			p.destroyForcibly();
		}
	}

	/**
	 * Dispatches press and release at (2,2) with click count 1 on the AWT thread, without a
	 * MOUSE_CLICKED event.
	 */
	static void click(Component c) {
		EventQueue.invokeLater(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Matches by title prefix, because a host suffix may follow the title. Returns the full title
	 * of the window it closes, or null if no matching window is still showing after the wait.
	 */
	static String opened(String item, String title) throws Exception {
		Gui.menu(item);
		Gui.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && String.valueOf(Gui.title(w)).startsWith(title)), 15000);
		for (Window w : Window.getWindows())
			if (w.isShowing() && String.valueOf(Gui.title(w)).startsWith(title)) {
				Gui.close(w);
				return Gui.title(w);
			}
		return null;
	}

	public static void main(String[] args) throws Exception {
		Main.main(args);
		// Sets Gui.cp so the Gui helpers work in this JVM without Gui.start.
		ControlPanel cp = Gui.cp = ControlPanel.getInstance();
		Gui.waitFor(() -> cp.isShowing(), 15000);
		String job = System.getProperty("job");
		if (job.equals("titles")) {
			System.out.println(opened("Run...", "Run Program"));
			System.out.println(opened("Play Trace File...", "Play Trace File"));
			Gui.menu("About Visual Threads");
			Window a = Gui.window("About");
			// Only the About lines that begin with "Server" are printed, which is what the host
			// test compares.
			for (String l : Gui.texts(a).split("\n"))
				if (l.startsWith("Server"))
					System.out.println(l);
			Gui.press(a, "OK");
		} else if (job.equals("det")) {
			click(cp.playButton);
			Window alarm = Gui.window("Alarm");
			click(((AlarmDialog) alarm).functionLabel);
			Gui.press(alarm, "OK");
			Gui.waitFor(() -> cp.getState() == ControlPanel.STATE_EOF, 15000);
		} else if (job.equals("debug")) {
			Gui.menu("Run...");
			Window d = Gui.window("Run Program");
			// The test writes its program into the home directory as prog before starting this
			// job.
			Gui.setText(Gui.all(d, VTComboBox.class).get(0), System.getProperty("user.home") + "/prog");
			Gui.press(d, "Run");
			Gui.waitFor(() -> cp.getState() == ControlPanel.STATE_RUN_PROGRAM, 15000);
			// With /bin/echo as the terminal, Debug Program only writes the debugger command line
			// to home/out, where the debug test looks for it.
			Gui.menu("Debug Program");
			Gui.menu("Terminate Program");
			Gui.waitFor(() -> cp.getState() == ControlPanel.STATE_TERMINATED, 15000);
		} else if (job.equals("alarm")) {
			// A synchronized run of home/prog: at its alarm, Edit Source in the source view, then debug.
			String home = System.getProperty("user.home");
			Gui.menu("Run...");
			Window d = Gui.window("Run Program");
			Gui.setText(Gui.all(d, VTComboBox.class).get(0), home + "/prog");
			Gui.check(d, "Synchronize analysis with program, to enable alarm debugging", true);
			Gui.press(d, "Run");
			AlarmDialog a = (AlarmDialog) Gui.window("Alarm");
			Gui.click(a.functionLabel, 2, 2, 1);
			Window sv = Gui.window(home + "/phil.c");
			System.out.println("edit " + Gui.button(sv, "Edit Source").isEnabled());
			Gui.press(sv, "Edit Source");
			Gui.press(sv, "Dismiss");
			// Selects the choice directly on the AWT thread; no item event is reported, and OK
			// reads the selection.
			EventQueue.invokeAndWait(() -> a.nextChoice.select("debug my program."));
			Gui.press(a, "OK");
			Gui.press(Gui.window("Debugging"), "Continue");
			Gui.waitFor(() -> cp.getState() == ControlPanel.STATE_EOF, 15000);
			System.out.println("events " + cp.getNumEvents());
		}
		// Reached by every job, including an unknown one, so the child always ends through Exit.
		Gui.menu("Exit");
	}
}

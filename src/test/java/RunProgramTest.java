/*
 * Tests File > Run... through the Gui helper. Shell scripts written to Gui.dir stand in as the
 * programs, and each writes trace records to its output. runDialog fills in the Run Program dialog
 * and presses Run. error and summary each answer the window a run ends in, and the tests then
 * check the saved state, which files ran, and the child processes.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** File > Run...: a program that writes trace records runs under analysis; with Detailed analysis it is instrumented first. */
public class RunProgramTest {
	/**
	 * Fills in the program, empties the second combo box and sets the working directory. It ticks
	 * the Detailed or Standard checkbox, found by label prefix, then presses Run. The dialog is
	 * returned so callers can retry after a refused Run.
	 */
	static Window runDialog(String program, String dir, boolean detailed) throws Exception {
		Gui.start();
		Gui.menu("Run...");
		Window d = Gui.window("Run Program");
		List<VTComboBox> c = Gui.all(d, VTComboBox.class);
		Gui.setText(c.get(0), program);
		Gui.setText(c.get(1), "");
		Gui.setText(c.get(2), dir);
		for (Checkbox b : Gui.all(d, Checkbox.class))
			if (b.getLabel().startsWith(detailed ? "Detailed" : "Standard"))
				EventQueue.invokeAndWait(() -> b.setState(true));
		Gui.press(d, "Run");
		return d;
	}

	/**
	 * Newlines are replaced so the match does not depend on where the message wraps. The text is
	 * returned for callers that need more than the match.
	 */
	static String error(String expected) throws Exception {
		Window e = Gui.window("Error");
		String t = Gui.texts(e).replace('\n', ' '); // the message is wrapped where its length decides
		Gui.press(e, "OK");
		Gui.gone("Error");
		assertTrue(t, t.contains(expected));
		return t;
	}

	/**
	 * The run must be in the end-of-file state while the Summary is still showing. Only then is
	 * the window closed.
	 */
	static Window summary() throws Exception {
		Window s = Gui.window("Summary");
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
		Gui.close(s);
		Gui.gone("Summary");
		return s;
	}

	@Test
	public void runsProgramToSummary() throws Exception {
		Gui.start();
		File p = Gui.program("worker", "5 1 thread.create 20 1 name=main state=0\n20 1 mutex.init 18 1\n"
				+ "30 1 mutex.lock 18 1\n40 1 mutex.unlock 18 1\n");
		// A bare program name is resolved against the working directory. Both the summary and the
		// saved RunFile hold the full path p.
		runDialog("worker", Gui.dir.getPath(), false);
		Gui.gone("Run Program");
		Window s = summary();
		String t = Gui.texts(s);
		assertTrue(t, t.contains(p.getPath()) && t.contains("Completed") && t.contains("Mutexes:\n1\n"));
		assertEquals(p.getPath(), GlobalState.getInstance().m_savedState.getProperty("RunFile"));
	}

	@Test
	public void runMistakesKeepTheDialogOpen() throws Exception {
		Gui.start();
		Gui.program("ok", "5 1 thread.create 20 1\n");
		Window d = runDialog("", Gui.dir.getPath(), false);
		error("Specify a program to run.");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), "ok");
		// The working directory is checked as well as the program name, and an unknown directory
		// is refused.
		Gui.setText(Gui.all(d, VTComboBox.class).get(2), "/nonexistent/dir");
		Gui.press(d, "Run");
		error("Unknown working directory: /nonexistent/dir");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), "nosuch");
		Gui.setText(Gui.all(d, VTComboBox.class).get(2), Gui.dir.getPath());
		Gui.press(d, "Run");
		// With a valid directory, the bare name nosuch is reported as a path inside that
		// directory.
		error("Unknown program file: " + Gui.dir + "/nosuch");
		// Each refusal leaves the dialog open for another try.
		assertTrue(d.isShowing());
		Gui.press(d, "   Cancel    ");
		Gui.gone("Run Program");
	}

	@Test
	public void detailedRunIsInstrumentedAndRunsTheCopy() throws Exception {
		Gui.start();
		File ran = new File(Gui.dir, "ran");
		// The script writes $0 to the file ran, which records the path it was started as.
		File p = Gui.write("detailed", "#!/bin/sh\necho \"$0\" > " + ran + "\necho '5 1 thread.create 20 1'\n");
		p.setExecutable(true);
		runDialog(p.getPath(), "", true);
		Window i = Gui.window("Instrumentation");
		assertTrue(Gui.texts(i).contains("The program must be instrumented first."));
		Gui.press(i, "OK");
		Window r = Gui.window("Atom Instrumentation Results");
		Gui.waitFor(() -> Gui.texts(r).contains("Instrumentation completed for " + p), 10000);
		// Instrumentation leaves an executable copy with the suffix .vt beside the program.
		assertTrue(new File(p + ".vt").canExecute());
		Gui.press(r, "Run Program");
		Gui.gone("Atom Instrumentation Results");
		summary();
		// The recorded $0 is the .vt copy, so the copy ran and not the original.
		assertEquals(p + ".vt\n", new String(Files.readAllBytes(ran.toPath())));
	}

	/** A program silent for 15 s brings "Waiting for Application to Start": Wait lets it run, Terminate program ends it. */
	@Test
	public void silentProgramAsksWhetherToWait() throws Exception {
		Gui.start();
		// The script saves its pid and sleeps 17 s, which is longer than the 15 s of silence that
		// brings up the question.
		File pid = new File(Gui.dir, "pid"), p = Gui.write("silent", "#!/bin/sh\necho $$ > " + pid + "\nsleep 17\n"
				+ "echo '5 1 thread.create 20 1 state=0'\necho '6 2 thread.create 20 2 state=0'\n");
		p.setExecutable(true);
		for (String answer : new String[] { "Wait", "Terminate program" }) {
			runDialog(p.getPath(), Gui.dir.getPath(), false);
			// 25 s covers the 15 s of silence plus margin.
			Gui.waitFor(() -> Gui.find("Waiting for Application to Start") != null, 25000);
			Gui.press(Gui.find("Waiting for Application to Start"), answer);
			if (answer.equals("Wait")) {
				summary();
				assertEquals(4, Gui.cp.getNumEvents());
			} else {
				error("Terminated by user request.");
				// Terminate program must end the script's process itself. The pid it saved is
				// polled until no such process is left.
				long id = Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim());
				Gui.waitFor(() -> !ProcessHandle.of(id).isPresent(), 5000);
				Gui.press(Gui.window("Run Program"), "   Cancel    ");
			}
		}
	}

	/**
	 * True while some descendant of the test process has a command line containing begun. That is
	 * the marker echoed by the instrumentation command set below.
	 */
	static boolean instrumenting() {
		return ProcessHandle.current().descendants().anyMatch(h -> h.info().commandLine().orElse("").contains("begun"));
	}

	/** Closing the results window asks first (No keeps it going, Yes stops it); Stop Instrumentation stops it. */
	@Test
	public void instrumentationStopsOnRequest() throws Exception {
		Gui.start();
		File p = Gui.program("slow", "5 1 thread.create 20 1\n");
		for (String answer : new String[] { "No", "Yes" }) {
			runDialog(p.getPath(), "", true);
			Window i = Gui.window("Instrumentation");
			// The instrumentation command is replaced with one that prints begun, sleeps 5 s and
			// only then copies $VT_IMAGE to its .vt name. This gives time to stop it before any
			// copy exists.
			Gui.setText(Gui.all(i, TextField.class).get(0), "echo begun; sleep 5; cp \"$VT_IMAGE\" \"$VT_IMAGE.vt\"");
			Gui.press(i, "OK");
			Window r = Gui.window("Atom Instrumentation Results");
			Gui.waitFor(() -> Gui.texts(r).contains("begun"), 5000);
			Gui.close(r);
			// No comes first so the results window is still open and instrumenting for the Stop
			// Instrumentation check. Yes then stops it straight away.
			Gui.press(Gui.window("Stop Instrumentation?"), answer);
			Gui.gone("Stop Instrumentation?");
			if (answer.equals("No")) {
				assertTrue(r.isShowing() && instrumenting());
				Gui.press(r, "Stop Instrumentation");
				Gui.waitFor(() -> Gui.texts(r).contains("Instrumentation not successfully completed for " + p), 5000);
				// A stopped instrumentation leaves nothing to run, so Run Program is disabled.
				assertFalse(Gui.button(r, "Run Program").isEnabled());
				Gui.press(r, "Dismiss");
			}
			Gui.gone("Atom Instrumentation Results");
			// The pass waits until the instrumentation process is gone, so the next pass's
			// instrumenting() check sees only its own.
			Gui.waitFor(() -> !instrumenting(), 5000);
		}
		assertNull(Gui.find("Error"));
		// Neither pass got past the sleep, so no .vt copy was made.
		assertFalse(new File(p + ".vt").exists());
	}
}

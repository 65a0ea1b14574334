/*
 * Tests the Attach dialog from the File menu. attach starts the GUI, fills the process id and
 * program combo boxes, presses Attach and returns the dialog for further input; message reads a
 * message window's text, presses OK and waits for it to close. One test attaches to a real sleep
 * process and checks the snapshot and the Summary; the other feeds bad input and checks that the
 * dialog stays open each time.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.util.List;
import org.junit.Test;

/** File > Attach...: a snapshot of a real process, and the process id mistakes. */
public class AttachTest {
	static Window attach(String program, String pid) throws Exception {
		Gui.start();
		Gui.menu("Attach...");
		Window d = Gui.window("Attach to a running program");
		List<VTComboBox> c = Gui.all(d, VTComboBox.class);
		Gui.setText(c.get(0), pid);
		Gui.setText(c.get(1), program);
		Gui.press(d, "Attach");
		return d;
	}

	static String message(String title) throws Exception {
		Window e = Gui.window(title);
		String t = Gui.texts(e);
		Gui.press(e, "OK");
		Gui.gone(title);
		return t;
	}

	@Test
	public void attachTakesSnapshotAndShowsSummary() throws Exception {
		// A real process to attach to, destroyed in finally even when an assertion fails.
		Process sleep = new ProcessBuilder("sleep", "30").start();
		try {
			attach("/bin/sleep", Long.toString(sleep.pid()));
			String t = message("Warning");
			assertTrue(t, t.contains("Attach snapshot complete.") && t.contains("process " + sleep.pid() + " taken (1 threads)"));
			Window s = Gui.window("Summary");
			assertTrue(Gui.texts(s).contains("Threads:\n1\n"));
			assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
			assertEquals("/bin/sleep", GlobalState.getInstance().m_savedState.getProperty("AttachFile"));
			Gui.close(s);
			Gui.gone("Summary");
		} finally {
			sleep.destroy();
		}
	}

	@Test
	public void attachMistakesKeepTheDialogOpen() throws Exception {
		Window d = attach("", "1");
		assertTrue(message("Error").contains("Specify a program to run."));
		Gui.setText(Gui.all(d, VTComboBox.class).get(1), "/bin/sleep");
		// An empty id and a non-numeric id both give the same message, which ends with the
		// rejected text.
		for (String pid : new String[] { "", "12x" }) {
			Gui.setText(Gui.all(d, VTComboBox.class).get(0), pid);
			Gui.press(d, "Attach");
			assertTrue(message("Error").contains("Invalid process id: " + pid + "\n"));
		}
		TextField pidField = Gui.all(Gui.all(d, VTComboBox.class).get(0), TextField.class).get(0);
		Gui.fire(pidField, pidField.getActionListeners(), "12x"); // Enter in Process Id attaches too
		assertTrue(message("Error").contains("Invalid process id: 12x\n"));
		// A numeric id with no such process passes the format check and fails at the attach
		// itself.
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), "999999999");
		Gui.press(d, "Attach");
		String t = message("Error");
		assertTrue(t, t.contains("Unable to attach to process.") && t.contains("No process 999999999"));
		// Every mistake leaves the dialog open; only Cancel closes it.
		assertTrue(d.isShowing());
		Gui.press(d, "Cancel");
		Gui.gone("Attach to a running program");
	}
}

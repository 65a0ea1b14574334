/*
 * Exercises the Help menu. viewer searches every descendant process for a command line ending with
 * the given arguments. Each help topic must start a viewer whose command ends with the file named
 * by the HELPFILE property and that topic's number. The tip test builds its own list of tips from
 * /tips.txt, skipping blank and # lines, to check that Next Tip advances by one and wraps around.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The Help menu: its topics in the help viewer (/usr/bin/X11/hyperhelp), Tip of the Day and About. */
public class HelpTest {
	static ProcessHandle viewer(String args) {
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").endsWith(args))
				.findFirst().orElse(null);
	}

	@Test
	public void helpTopicsReachTheViewer() throws Exception {
		Gui.start();
		String file = Gui.write("threads.hlp", "help\n").getPath();
		System.setProperty("HELPFILE", file);
		String[][] topics = { { "Contents, Index, and Find", "0" }, { "Getting Started", "1" }, { "On Main Window", "76" },
				{ "Basic Tasks", "3" }, { "Glossary and Concepts", "24" } };
		for (String[] t : topics) {
			Gui.menu(t[0]);
			ProcessHandle[] v = new ProcessHandle[1];
			// The one-element array lets the lambda hand back the matching process handle.
			Gui.waitFor(() -> (v[0] = viewer(" " + file + " " + t[1])) != null, 15000);
			// a closed viewer is started again, with the next topic
			v[0].destroy();
			// Waits for the viewer to exit before the next topic, so viewer cannot match the old
			// process.
			v[0].onExit().get();
			Thread.sleep(100);
		}
		assertNull(Gui.find("Error"));
	}

	@Test
	public void tipOfTheDayShowsTheNextTipAndKeepsTheStartupChoice() throws Exception {
		Gui.start();
		Window t = Gui.window("Tip of the Day"); // shown at start
		List<String> tips = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(TipOfTheDay.class.getResourceAsStream("/tips.txt"), "UTF-8"))) {
			for (String l; (l = r.readLine()) != null;)
				if (!l.trim().isEmpty() && !l.startsWith("#"))
					tips.add(l.trim());
		}
		Gui.menu("Tip of the Day");
		TextArea a = Gui.all(t, TextArea.class).get(0);
		EventQueue.invokeAndWait(() -> { });
		int i = tips.indexOf(a.getText());
		assertTrue(i >= 0);
		Gui.press(t, "Next Tip");
		// Example: with 3 tips and the current one at i=2, the next shown is tips.get(0).
		Gui.waitFor(() -> a.getText().equals(tips.get((i + 1) % tips.size())), 5000);
		Gui.check(t, "Show tips at startup", false);
		Gui.press(t, "Close");
		Gui.gone("Tip of the Day");
		// Unticking the box and closing the window stores "false" under ShowTipOfTheDay in the
		// saved state.
		assertEquals("false", GlobalState.getInstance().m_savedState.getProperty("ShowTipOfTheDay"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Gui.start();
		Gui.menu("About Visual Threads");
		Window a = Gui.window("About");
		// Without -host, About shows no Server lines, unlike the remote-host run in HostsTest.
		assertTrue(Gui.texts(a).contains(BasicUtils.getVersion()) && !Gui.texts(a).contains("Server"));
		Gui.press(a, "OK");
		Gui.gone("About");
	}
}

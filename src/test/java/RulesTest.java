/*
 * Tests the rules that decide which violations raise alarms. The first test edits rules from the
 * Play dialog, including a Program.Call rule restricted through the Function Browser, and then
 * checks that only the matching call alarms. The second test saves the rule file, appends a bad
 * line and restarts the rule dialog. The third checks the Rules... buttons of the Run and Play
 * dialogs. Each step waits on the window it expects, so the order of presses matters.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Setup > Rules... and the Rules... buttons of the Run and Play dialogs: rules decide which violations raise an alarm; the rule file. */
public class RulesTest {
	/**
	 * The sym lines give eat and think in library phil and cook in library pool. These are the
	 * names the Function Browser lists.
	 */
	static final String TRACE = "sym 0x401136 eat phil.c 12 phil\nsym 0x401200 think phil.c 30 phil\nsym 0x402000 cook cook.c 5 pool\n"
			+ "0 0 trace.create 0 0 arg=1:/nonexistent/phil\n5 1 thread.create 20 1 name=main state=0\n"
			+ "20 1 mutex.init 18 1\n50 1 mutex.lock 18 1 stack=0x401136\n"
			+ "60 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1 stack=0x401136\n"
			+ "80 1 call 0 0 rule=40 arg=20:1 arg=10:0x401200 stack=0x401200\n"
			+ "90 1 call 0 0 rule=40 arg=20:1 arg=10:0x401136 stack=0x401136\n"
			+ "140 0 trace.destroy 0 0\n";

	/**
	 * The first AWT List in the Rules dialog is the rule list.
	 */
	static java.awt.List rules(Window d) {
		return Gui.all(d, java.awt.List.class).get(0);
	}

	/**
	 * The empty invokeAndWait returns only after the events queued before it have run. The dialog
	 * has therefore reacted to the selection before the next step reads it.
	 */
	static void choose(java.awt.List l, String item) throws Exception {
		Gui.choose(l, item);
		EventQueue.invokeAndWait(() -> { });
	}

	static void error(String expected) throws Exception {
		Window e = Gui.window("Error");
		String t = Gui.texts(e).replace('\n', ' '); // the message is wrapped where its length decides
		Gui.press(e, "OK");
		Gui.gone("Error");
		assertTrue(t, t.contains(expected));
	}

	@Test
	public void rulesDecideWhichViolationsRaiseAnAlarm() throws Exception {
		Gui.start();
		Gui.menu("Play Trace File...");
		Window p = Gui.window("Play Trace File");
		Gui.setText(Gui.all(p, VTComboBox.class).get(0), Gui.write("rules.trc", TRACE).getPath());
		Gui.press(p, "Rules...");
		Window d = Gui.window("Rules");
		choose(rules(d), "Mutex.Recursive");
		// With Mutex.Recursive disabled, the recursive lock at time 60 should raise no alarm.
		Gui.check(d, "Enabled", false);
		choose(rules(d), "Program.Call");
		Gui.press(d, "Browse...");
		Window fb = Gui.window("Function Browser");
		java.awt.List functions = Gui.all(fb, java.awt.List.class).get(0);
		assertTrue(String.join("|", functions.getItems()).matches(".*eat.*think.*"));
		choose(functions, "eat");
		// A filter that leaves none, then a library that has some: its functions show, and OK
		// takes no function chosen before.
		Gui.setText(Gui.all(fb, VTComboBox.class).get(0), "c*");
		Gui.press(fb, "Apply Filter");
		Gui.waitFor(() -> Gui.texts(fb).contains("There are none."), 5000);
		Gui.pick(Gui.all(fb, Choice.class).get(0), "pool");
		Gui.waitFor(() -> !Gui.all(fb, java.awt.List.class).isEmpty(), 5000);
		// Switching to library pool shows its functions, ending with cook.
		assertTrue(String.join("|", Gui.all(fb, java.awt.List.class).get(0).getItems()).endsWith(" cook"));
		Gui.press(fb, "OK");
		Gui.gone("Function Browser");
		assertFalse(Gui.texts(d).contains("eat"));
		Gui.press(d, "Browse...");
		Window fb2 = Gui.window("Function Browser");
		choose(Gui.all(fb2, java.awt.List.class).get(0), "eat");
		Gui.press(fb2, "OK");
		Gui.gone("Function Browser");
		// After the second browse, eat and its library phil are shown for the rule.
		assertTrue(Gui.texts(d).contains("eat\nphil\n"));
		Gui.press(d, "OK");
		Gui.gone("Rules");
		Gui.press(p, "Play");
		Gui.press(Gui.window("Missing Image"), "No");
		Window alarm = Gui.window("Alarm");
		String t = Gui.texts(alarm);
		// Only eat was chosen, so the alarm names eat(). The assertNull at the end shows that no
		// second alarm follows for the call to think.
		assertTrue(t, t.contains("Program.Call") && t.contains("eat()"));
		Gui.press(alarm, "OK");
		Gui.close(Gui.window("Summary"));
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
		assertNull(Gui.find("Alarm"));
	}

	@Test
	public void ruleFileKeepsChangesAndReportsBadLine() throws Exception {
		Gui.start();
		Gui.menu("Rules...");
		Window d = Gui.window("Rules");
		choose(rules(d), "Lock.HeldAtExit");
		Gui.setText(((RuleSetupDialog) d).nameField, "held at exit");
		Gui.check(d, "Save alarms in a file", true);
		Gui.press(d, "OK");
		Gui.gone("Rules");
		RuleSetupDialog.getInstance().saveDefaultRuleFile(); // as File > Exit does
		File f = new File(Gui.dir, ".vtrules");
		String text = new String(Files.readAllBytes(f.toPath()));
		assertTrue(text, text.contains("\"Lock.HeldAtExit\" \"held at exit\" on alarm,dump\n"));
		// This is the 1-based number of the line about to be appended. split drops the trailing
		// empty string, so a saved file of 30 lines makes the bad line number 31.
		int bad = text.split("\n").length + 1;
		// The appended line has the word maybe where the saved lines have on.
		Gui.write(".vtrules", text + "\"Mutex.Recursive\" \"again\" maybe alarm\n");
		EventQueue.invokeLater(() -> new RuleSetupDialog(Gui.cp)); // as the start does
		error("at line " + bad + ".");
		Gui.menu("Rules...");
		d = Gui.window("Rules");
		String list = String.join("\n", rules(d).getItems());
		// The rule file loads up to the bad line: the renamed Lock.HeldAtExit is kept and the
		// appended rule is not.
		assertTrue(list, list.contains("on   held at exit") && !list.contains("again"));
		Gui.close(d);
		Gui.gone("Rules");
	}

	@Test
	public void rulesButtonsOfRunAndPlayDialogs() throws Exception {
		Gui.start();
		Gui.menu("Play Trace File...");
		Window p = Gui.window("Play Trace File");
		// With no trace file, Rules... refuses and the Play dialog stays open.
		Gui.setText(Gui.all(p, VTComboBox.class).get(0), "");
		Gui.press(p, "Rules...");
		error("Specify a trace file to open.");
		Gui.press(p, "Cancel");
		Gui.gone("Play Trace File");

		Gui.menu("Run...");
		RunDialog r = (RunDialog) Gui.window("Run Program");
		Gui.setText(Gui.all(r, VTComboBox.class).get(0), "");
		Gui.press(r, "Rules...");
		error("Specify a program to run.");
		Gui.setText(Gui.all(r, VTComboBox.class).get(0), Gui.program("worker", "5 1 thread.create 20 1\n").getPath());
		// Detailed analysis is turned on before the rules are opened.
		EventQueue.invokeAndWait(() -> r.detailedCheckbox.setState(true));
		Gui.press(r, "Rules...");
		RuleSetupDialog d = (RuleSetupDialog) Gui.window("Rules");
		choose(rules(d), "Data.Unguarded");
		assertTrue(d.enabledCheckbox.getState());
		Gui.check(d, "Enabled", false);
		Gui.press(d, "OK");
		Gui.gone("Rules");
		// Disabling Data.Unguarded makes the Run dialog select Standard. The test polls instead of
		// asserting at once.
		Gui.waitFor(() -> r.standardCheckbox.getState(), 5000);
		// The Cancel label is matched with its padding spaces.
		Gui.press(r, "   Cancel    ");
		Gui.gone("Run Program");
	}
}

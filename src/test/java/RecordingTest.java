/*
 * Runs a rule-triggered recording end to end. The Rules dialog sets Mutex.Recursive to record
 * rather than raise an alarm, and a generated program emits the violation. The trace file name is
 * entered when asked, and the recording is then played back.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import org.junit.Test;

/** A rule with the action "Start trace recording" asks for a trace file during a run; the recording plays back. */
public class RecordingTest {
	@Test
	public void ruleStartsRecordingThatPlaysBack() throws Exception {
		Gui.start();
		Gui.menu("Rules...");
		RuleSetupDialog r = (RuleSetupDialog) Gui.window("Rules");
		Gui.choose(r.ruleList, "Mutex.Recursive");
		Gui.check(r, "Alarm", false);
		Gui.check(r, "Start trace recording", true);
		Gui.press(r, "OK");
		Gui.gone("Rules");
		File prog = Gui.program("rec.sh", "5 1 thread.create 20 1 name=main state=0\n20 1 mutex.init 18 1\n"
				+ "50 1 mutex.lock 18 1\n60 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1\n70 1 mutex.unlock 18 1\n"
				+ "80 1 thread.exit 20 1 state=6\n");
		Gui.menu("Run...");
		Window d = Gui.window("Run Program");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), prog.getPath());
		Gui.press(d, "Run");
		Window log = Gui.window("Specify a trace file.");
		File rec = new File(Gui.dir, "rec.trc");
		Gui.setText(Gui.all(log, VTComboBox.class).get(0), rec.getPath());
		Gui.press(log, "OK");
		Gui.close(Gui.window("Summary"));
		// Alarm was cleared for the rule, so no Alarm window appears although the rule fired.
		assertNull(Gui.find("Alarm"));
		assertTrue(Gui.texts(Gui.cp).contains(rec.getPath()));
		Gui.menu("Options..."); // shows the recording; OK leaves it on
		OptionsDialog o = (OptionsDialog) Gui.window("Options");
		assertTrue(o.LogCheckbox.getState());
		Gui.press(o, "OK");
		Gui.gone("Options");
		// Pressing OK in Options leaves the log file open.
		assertEquals(LogFile.OPEN_ON, LogFile.m_instance.getState());
		Gui.menu("Play Trace File...");
		d = Gui.window("Play Trace File");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), rec.getPath());
		Gui.press(d, "Play");
		Gui.close(Gui.window("Summary"));
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
		assertEquals(8, Gui.cp.getNumEvents());
		// Playing the recording back does not ask for a trace file again, although the rule's
		// recording action is still set.
		assertNull(Gui.find("Specify a trace file."));
	}
}

import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import org.junit.Test;

/** "Start trace recording" turned on during a run asks for a trace file at the violation, also after a refused name. */
public class RecordLaterTest {
	@Test
	public void recordingRuleEnabledDuringRun() throws Exception {
		Gui.start();
		File old = Gui.write("old.trc", "# old\n");
		Gui.menu("Options...");
		Window o = Gui.window("Options");
		java.util.List<VTComboBox> f = Gui.all(o, VTComboBox.class);
		Gui.setText(f.get(f.size() - 1), old.getPath());
		Gui.press(o, "OK");
		Gui.gone("Options");
		String v = "echo '60 1 mutex.lock 18 1 rule=13 arg=20:1 arg=18:1'\n";
		File p = Gui.write("late.sh", "#!/bin/sh\necho '5 1 thread.create 20 1 state=0'\necho '20 1 mutex.init 18 1'\n"
				+ "echo '50 1 mutex.lock 18 1'\nsleep 2\n" + v + v + "echo '80 1 thread.exit 20 1 state=6'\n");
		p.setExecutable(true);
		Gui.menu("Run...");
		Window d = Gui.window("Run Program");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), p.getPath());
		Gui.press(d, "Run");
		ButtonsTest.state(ControlPanel.STATE_RUN_PROGRAM);
		Gui.menu("Rules...");
		RuleSetupDialog r = (RuleSetupDialog) Gui.window("Rules");
		Gui.choose(r.ruleList, "Mutex.Recursive");
		Gui.check(r, "Alarm", false);
		Gui.check(r, "Start trace recording", true);
		Gui.press(r, "OK");
		// the saved name exists: No asks for another name
		Gui.press(Gui.window("Trace File Exists"), "No");
		Window log = Gui.window("Specify a trace file.");
		VTComboBox name = Gui.all(log, VTComboBox.class).get(0);
		Gui.setText(name, "cancelled");
		Gui.press(log, "Cancel");
		// the next violation, with no trace file set, asks again
		Gui.waitFor(() -> log.isShowing() && !name.getText().equals("cancelled"), 15000);
		File rec = new File(Gui.dir, "late.trc");
		Gui.setText(name, rec.getPath());
		Gui.press(log, "OK");
		Gui.close(Gui.window("Summary"));
		assertTrue(Gui.texts(Gui.cp).contains(rec.getPath()));
		assertTrue(rec.length() > 0);
	}
}

import static org.junit.Assert.*;

import java.awt.*;
import org.junit.Test;

/** File > Play Trace File...: a recorded trace plays into the views, raises its alarm and ends in the summary. */
public class PlayTraceTest {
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
		Gui.all(d, VTComboBox.class).get(0).setText(trace);
		Gui.press(d, "Play");
		Gui.press(Gui.window("Missing Image"), "No");
		Window alarm = Gui.window("Alarm");
		assertTrue(Gui.texts(alarm).contains("Mutex.Recursive"));
		Gui.press(alarm, "OK");
		Window summary = Gui.window("Summary");
		assertTrue(Gui.texts(summary).contains(trace));
		assertEquals(ControlPanel.STATE_EOF, Gui.cp.getState());
	}
}

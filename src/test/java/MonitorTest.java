import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import org.junit.Test;

/** View > Monitor: objects whose statistic meets a comparison, sorting, New View, a value that is no number, and the statistic it collects. */
public class MonitorTest {
	static void query(Window m, String op, String value) throws Exception {
		Choice c = Gui.all(m, Choice.class).get(2);
		TextField t = Gui.all(m, TextField.class).get(0);
		EventQueue.invokeAndWait(() -> {
			c.select(op);
			((Monitor) m).itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, op, ItemEvent.SELECTED));
			t.setText(value);
		});
		Gui.fire(t, t.getActionListeners(), value);
	}

	static String names(Window m) {
		ResizeableJCTable t = ViewsTest.table(m); // none while the table is being replaced
		return t == null ? "" : ViewsTest.column(t, 0);
	}

	@Test
	public void queriesSortsAndOpensNewViews() throws Exception {
		Gui.start();
		Gui.play(ViewsTest.trace("-"));
		Gui.menu("Monitor");
		Window m = Gui.window("Monitor");
		query(m, ">=", "0.9");
		Gui.waitFor(() -> Gui.texts(m).contains("Threads:\n1\n") && names(m).equals("main;"), 5000);
		query(m, "<", "0.9");
		Gui.waitFor(() -> names(m).equals("cook;"), 5000);

		query(m, ">", "0");
		Gui.waitFor(() -> names(m).equals("main;cook;"), 5000);
		Gui.cell(ViewsTest.table(m), -1, 1, 1);
		Gui.cell(ViewsTest.table(m), -1, 1, 1);
		Gui.waitFor(() -> names(m).equals("cook;main;"), 5000);

		query(m, ">", "abc");
		Gui.waitFor(() -> Gui.texts(m).contains("Threads:\n0\n"), 5000);
		assertEquals(0, ViewsTest.table(m).getNumRows());

		// A statistic chosen, then another object type: closing the window stops collecting it.
		Gui.pick(Gui.all(m, Choice.class).get(1), "Blocked Time");
		Gui.waitFor(() -> threadStats().contains("Blocked Time"), 5000);
		Gui.pick(Gui.all(m, Choice.class).get(0), "Mutex");
		Gui.press(m, "New View");
		Gui.waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && "Monitor".equals(Gui.title(w))).count() == 2, 5000);
		for (Window w : Window.getWindows())
			if (w.isShowing() && "Monitor".equals(Gui.title(w)))
				Gui.press(w, "Dismiss");
		Gui.gone("Monitor");
		assertFalse(threadStats().contains("Blocked Time"));
	}

	/** The statistics the engine collects for the first thread. */
	static String threadStats() {
		StringBuilder b = new StringBuilder();
		try {
			for (com.dec.vt.lib.Attribute a : ProgramModel.getEventDB().ObjectGetStats(new com.dec.vt.lib.ObjectData((byte) 20, 1)))
				b.append(a.m_name).append(';');
		} catch (com.dec.vt.lib.VTException e) {
			throw new AssertionError(e);
		}
		return b.toString();
	}
}

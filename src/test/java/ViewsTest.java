import static org.junit.Assert.*;

import java.awt.*;
import org.junit.BeforeClass;
import org.junit.Test;

/** View > Object Browser, Events and Summary over a played trace: what the engine computed, as the views show it. */
public class ViewsTest {
	/** main blocks on fork held by philo; philo exits; cook (start routine without line information) keeps spoon. */
	static String trace(String src) {
		return "sym 0x401100 worker " + src + " 3 phil\nsym 0x401200 main " + src + " 9 phil\nsym 0x401300 helper - 0 phil\n"
				+ "0 0 trace.create 0 0 arg=1:\"/nonexistent/phil\"\n"
				+ "50000 1 thread.create 20 1 name=main state=0 vp=0 arg=10:0x401200\n"
				+ "100000 1 mutex.init 18 1 var=fork addr=0x601040 arg=1:normal stack=0x401200\n"
				+ "120000 1 mutex.init 18 2 var=spoon addr=0x601060 arg=1:recursive stack=0x401200\n"
				+ "200000 1 thread.create 20 2 name=philo arg=10:0x401100 state=1 vp=1 stack=0x401200\n"
				+ "220000 1 thread.create 20 3 name=cook arg=10:0x401300 state=1 vp=1 stack=0x401200\n"
				+ "300000 2 mutex.lock 18 1 state=0 vp=1 stack=0x401100\n"
				+ "400000 1 mutex.block.start 18 1 state=2 stack=0x401200\n"
				+ "500000 2 mutex.unlock 18 1 stack=0x401100\n"
				+ "550000 1 mutex.lock 18 1 state=0 stack=0x401200\n"
				+ "600000 1 mutex.unlock 18 1 stack=0x401200\n"
				+ "700000 3 mutex.lock 18 2 state=0 vp=0 stack=0x401100\n"
				+ "800000 2 thread.exit 20 2 state=6\n"
				+ "900000 1 cond.init 19 1 var=ready addr=0x601080\n"
				+ "1400000 0 trace.destroy 0 0\n";
	}

	@BeforeClass
	public static void play() throws Exception {
		Gui.start();
		Gui.tick("0.1 sec");
		Gui.play(trace(Gui.write("phil.c", "int x;\n").getPath()));
	}

	/** With View > Graph Interval 0.1 sec, the main window's graph adds a column every 0.1 s, stacked by thread state. */
	@Test
	public void runningGraphStacksThreadStatesPerInterval() throws Exception {
		RunningGraph g = Gui.cp.getRunningGraph();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(g.getWidth(), g.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> g.paint(img.getGraphics()));
		// {x, y, state}, columns 3 pixels wide from 0 s, 3 threads fill the height below y 16: at 0.2 s main
		// runs, philo and cook are ready; at 0.4 s main is blocked; at 0.7 s all run; at 0.8 s philo is gone; the end at 1.4 s
		for (int[] a : new int[][] { { 6, 20, 1 }, { 6, 110, 0 }, { 12, 20, 2 }, { 21, 20, 0 }, { 24, 20, -1 }, { 39, 110, 0 }, { 42, 110, -1 } })
			assertEquals(a[0] + "," + a[1], a[2] < 0 ? Color.white.getRGB() : g.getColor(a[2]).getRGB(), img.getRGB(a[0] + 1, a[1]));
	}

	static ResizeableJCTable table(Container c) {
		return Gui.all(c, ResizeableJCTable.class).stream().filter(Component::isShowing).findFirst().orElse(null);
	}

	static String column(jclass.table.Table t, int col) {
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < t.getNumRows(); r++)
			b.append(t.getCell(r, col) instanceof jclass.util.JCString ? ((jclass.util.JCString) t.getCell(r, col)).getString() : t.getCell(r, col)).append(';');
		return b.toString();
	}

	static Window attributes(String title) throws Exception {
		Window w = Gui.window(title);
		Gui.waitFor(() -> table(w).getNumRows() > 5, 5000);
		return w;
	}

	@Test
	public void objectBrowserListsObjectsAndOpensTheirWindows() throws Exception {
		Gui.menu("Object Browser");
		Window ob = Gui.window("Object Browser");
		ResizeableJCTable threads = table(ob);
		Gui.waitFor(() -> column(threads, 3).equals("main;helper;"), 5000);
		assertEquals("main;cook;", column(threads, 0));
		Gui.cell(threads, -1, 1, 1);
		Gui.waitFor(() -> column(threads, 1).equals("3;1;"), 5000);

		Gui.cell(threads, 0, 0, 1);
		Window cook = attributes("Thread: cook");
		assertTrue(Gui.texts(cook).contains("helper"));
		String names = column(table(cook), 0); // the statistics on by default only
		assertTrue(names, names.contains("CPU Time") && !names.contains("Blocked Time") && !names.contains("Number of events"));
		assertTrue(column(table(cook), 1).contains("holds: spoon"));
		Gui.close(cook);

		Gui.cell(threads, 1, 3, 1);
		Gui.close(Gui.window(Gui.dir + "/phil.c"));
		Gui.cell(threads, 0, 3, 1);
		Gui.press(Gui.window("Warning"), "OK");

		Choice type = Gui.all(ob, Choice.class).get(0);
		EventQueue.invokeAndWait(() -> type.select("Mutexes"));
		EventQueue.invokeAndWait(() -> ((ObjectBrowser) ob).itemStateChanged(null));
		ResizeableJCTable mutexes = table(ob);
		Gui.waitFor(() -> column(mutexes, 3).equals("normal;recursive;"), 5000);
		Gui.cell(mutexes, 0, 0, 1);
		Window fork = attributes("Mutex: fork");
		assertTrue(Gui.texts(fork).contains("normal"));
		String rows = column(table(fork), 1);
		assertTrue(rows, rows.contains("Unlocked") && !rows.contains("held by"));
		Gui.close(fork);

		Gui.cell(mutexes, 1, 0, 3);
		ObjectPopup popup = Gui.all(ob, ObjectBrowserPanel.class).stream().filter(Component::isShowing).findFirst().get().m_popup;
		MenuItem monitor = Gui.item(popup, "Monitor");
		Gui.fire(monitor, monitor.getActionListeners(), "Monitor");
		Window m = Gui.window("Monitor");
		Gui.waitFor(() -> "Mutex".equals(Gui.all(m, Choice.class).get(0).getSelectedItem()), 5000);
		// A Monitor opened on mutexes queries the statistic its Statistic choice shows.
		Choice stat = Gui.all(m, Choice.class).get(1);
		EventQueue.invokeAndWait(() -> {
			stat.select("Lock held time");
			((Monitor) m).itemStateChanged(new java.awt.event.ItemEvent(stat, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, "", java.awt.event.ItemEvent.SELECTED));
		});
		Gui.waitFor(() -> column(table(m), 1).equals("0.25;0.7;"), 5000);
		Gui.close(m);
		Gui.close(ob);
	}

	@Test
	public void eventsWindowFiltersByClassAndShowsDetails() throws Exception {
		Gui.menu("Events");
		Window w = Gui.window("Events");
		EventTable t = Gui.all(w, EventTable.class).get(0);
		Gui.waitFor(() -> column(t, 1).startsWith("trace.destroy;cond.init;thread.exit;locked;"), 5000);
		// The columns share the width left beside the scrollbar, the call-stack column included.
		Gui.waitFor(() -> {
			int sum = t.getVertSB() == null ? 0 : t.getVertSB().getSize().width + 5;
			for (int c = 0; c < t.getNumColumns(); c++)
				sum += t.getPixelWidth(c);
			return sum == t.getWidth();
		}, 5000);
		Gui.check(w, "Mutex", false);
		Gui.waitFor(() -> column(t, 1).startsWith("trace.destroy;cond.init;thread.exit;thread.create;thread.create;"), 5000);
		Gui.cell(t, 2, 4, 1);
		Window d = Gui.window("Event Details");
		assertTrue(Gui.texts(d).contains("thread.exit"));
		Gui.close(d);
		Gui.close(w);
	}

	@Test
	public void summaryCountsTheRunsObjects() throws Exception {
		Gui.menu("Summary");
		String s = Gui.texts(Gui.window("Summary"));
		assertTrue(s, s.contains("Threads:\n3\nMutexes:\n2\nCondition Variables:\n1\n"));
		// the processors the trace uses, in the main window's graph too
		assertTrue(s, s.contains("CPUs:\n2\n"));
		assertEquals(2, ButtonsTest.field(ButtonsTest.field(Gui.cp, "m_graph"), "m_activeCPUs"));
	}
}

/*
 * Plays one trace with the X property that Gui.start sets, then checks four views against figures
 * the engine derived from it. The Thread Transitions window is opened in the @BeforeClass method
 * before the trace plays, so it is already open while events arrive; the other views are opened
 * afterwards. Text checks use Gui.drawn, which logs the strings painted through DebugGraphics,
 * while the ribbon check paints into an image and samples pixel colours.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.Test;

/** With -DX: View > VP Data, CPU Graph, Thread Transitions and Memory Layout show what the engine computed for a trace. */
public class ExtensionViewsTest {
	@BeforeClass
	public static void play() throws Exception {
		Gui.start();
		Gui.menu("Thread Transitions");
		Gui.window("Thread Transitions");
		Gui.play(ViewsTest.trace("-"));
	}

	@Test
	public void vpDataAndCpuGraphShowRunTimePerProcessor() throws Exception {
		Gui.menu("VP Data");
		Window vp = Gui.window("VP Data");
		String s = Gui.texts(vp);
		assertTrue(s, s.contains("VP: 0 Thread: main Runtime: 1.2 (63.16 %)") && s.contains("Thread: philo VP: 1 Runtime: 0.5 (100.00 %)"));
		Gui.close(vp);
		Gui.menu("CPU Graph");
		Window cpu = Gui.window("CPU Graph");
		s = Gui.drawn(cpu);
		assertTrue(s, s.contains("\"CPU 0\"") && s.contains("\"79 %\"") && s.contains("\"CPU 1\"") && s.contains("\"20 %\""));
		Gui.close(cpu);
	}

	@Test
	public void threadTransitionsDrawOneRibbonPerThreadInItsStates() throws Exception {
		Window w = Gui.window("Thread Transitions");
		RibbonGraph g = Gui.all(w, RibbonGraph.class).get(0);
		BufferedImage img = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> g.paint(img.getGraphics()));
		RunningGraph rg = Gui.cp.getRunningGraph();
		// rows of 10 pixels below a 40 pixel scale: main, philo, cook; 976 microseconds a pixel from the first transition
		assertEquals(rg.getColor(2).getRGB(), img.getRGB((450000 - 50000) / 976, 45));
		assertEquals(rg.getColor(0).getRGB(), img.getRGB((650000 - 50000) / 976, 45));
		assertEquals(rg.getColor(1).getRGB(), img.getRGB((250000 - 50000) / 976, 55));
		assertEquals(rg.getColor(0).getRGB(), img.getRGB((750000 - 50000) / 976, 65));
		assertEquals(Color.white.getRGB(), img.getRGB((750000 - 50000) / 976, 75));
	}

	@Test
	public void memoryLayoutPlacesObjectsByAddress() throws Exception {
		Gui.menu("Memory Layout");
		String s = Gui.drawn(Gui.all(Gui.window("Memory Layout"), MemoryGraph.class).get(0));
		// (?s) lets .* cross newlines; the strings must be drawn in this order, with the second
		// object 32 past the first.
		assertTrue(s, s.matches("(?s).*\"0x601040\".*\"fork  \\(Mutex\\)\".*\"0x601060\".*\"\\+32\".*\"spoon  \\(Mutex\\)\".*\"ready  \\(Condition Variable\\)\".*"));
		Gui.close(Gui.window("Memory Layout"));
	}
}

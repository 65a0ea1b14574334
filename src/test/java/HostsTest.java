import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Outside hosts: the help viewer, the development toolkit (attached mode) and a named host. */
public class HostsTest {
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void helpStartsTheViewerWithFileAndTopic() throws Exception {
		Gui.start();
		Gui.menu("Contents, Index, and Find");
		// The array lets the lambda store the Optional it finds.
		Optional<ProcessHandle>[] viewer = new Optional[1];
		Gui.waitFor(() -> (viewer[0] = ProcessHandle.current().children()
				.filter(h -> h.info().commandLine().orElse("").contains("/usr/bin/X11/hyperhelp")).findFirst()).isPresent(), 10000);
		try {
			assertTrue(viewer[0].get().info().commandLine().get().endsWith("threads.hlp 0"));
		} finally {
			viewer[0].get().destroy();
		}
	}

	@Test
	public void hostIsShownInRunAndPlayTitles() throws Exception {
		File home = Files.createTempDirectory("host").toFile();
		assertEquals(0, Drive.run(home, "titles", "-host", "elsewhere"));
		// Each title is followed by two spaces and "-- Remote Host:", then the server lines
		// printed by the titles job.
		assertEquals("Run Program  -- Remote Host: elsewhere\nPlay Trace File  -- Remote Host: elsewhere\n"
				+ "Server Version: 1.0\nServer Name: elsewhere\n", read(new File(home, "out")));
	}

	@Test
	public void toolkitRunsItsProgramAndShowsSource() throws Exception {
		File home = Files.createTempDirectory("det").toFile(), ran = new File(home, "ran"), prog = new File(home, "phil");
		// The program records its arguments in ran and prints PlayTraceTest.TRACE with its
		// trace.create and trace.destroy lines removed.
		Files.write(prog.toPath(), ("#!/bin/sh\necho \"$@\" > " + ran + "\ncat <<'EOF'\n" + PlayTraceTest.TRACE.replaceAll(".*trace.(create|destroy).*\n", "") + "EOF\n").getBytes());
		prog.setExecutable(true);
		Files.write(new File(home, "phil.c").toPath(), "int eat;\n".getBytes());
		File file = new File(home, "toolkit");
		Process det = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "DETStandIn", file.getPath(), prog.getPath(), "a b", home.getPath()).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(det.getInputStream()));
		assertTrue(in.readLine().startsWith("Wrote " + file));
		assertEquals(0, Drive.run(home, "det", "-det", file.getPath()));
		assertEquals("a b\n", read(ran));
		StringBuilder b = new StringBuilder();
		for (String l; (l = in.readLine()) != null; )
			b.append(l).append('\n');
		assertTrue(b.toString(), b.toString().contains("Request: source 12 " + home + "/phil.c\n"));
		assertTrue(det.waitFor(10, TimeUnit.SECONDS));
	}
}

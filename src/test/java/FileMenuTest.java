/*
 * Tests File menu actions against a real child process. run starts a shell program that writes its
 * pid to pid.new and renames it, so the pid file appears only when complete. The program then
 * emits one thread record and loops while a flag file exists, so a test can end it by deleting the
 * flag or have the tool kill it. Exit and Debug run through Drive.run in a separate JVM, because
 * Exit ends the process.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/** File > Terminate Program, Debug Program, Cleanup Files... and Exit. */
public class FileMenuTest {
	/** Runs a program that writes its pid and one record, then loops while the file flag exists. */
	static File run(File flag) throws Exception {
		Gui.start();
		File pid = new File(Gui.dir, "pid");
		// Removes a pid left by an earlier run, so the wait below sees only this run's pid.
		pid.delete();
		Files.write(flag.toPath(), new byte[0]);
		File p = Gui.write("looper", "#!/bin/sh\necho $$ > " + pid + ".new; mv " + pid + ".new " + pid
				+ "\necho '5 1 thread.create 20 1 name=main state=0'\nwhile [ -e " + flag + " ]; do sleep 0.1; done\n");
		p.setExecutable(true);
		Gui.menu("Run...");
		Window d = Gui.window("Run Program");
		Gui.setText(Gui.all(d, VTComboBox.class).get(0), p.getPath());
		Gui.press(d, "Run");
		// Requires both the running state and the pid file, so the returned file is always
		// readable.
		Gui.waitFor(() -> Gui.cp.getState() == ControlPanel.STATE_RUN_PROGRAM && pid.exists(), 10000);
		return pid;
	}

	/**
	 * Waits until the dialog has gone, so the next call cannot find the same Error window again.
	 */
	static String error() throws Exception {
		Window e = Gui.window("Error");
		String t = Gui.texts(e);
		Gui.press(e, "OK");
		Gui.gone("Error");
		return t;
	}

	@Test
	public void terminateKillsTheRunningProgram() throws Exception {
		Gui.start();
		File flag = new File(Gui.dir, "flag1");
		long pid = Long.parseLong(new String(Files.readAllBytes(run(flag).toPath())).trim());
		Gui.menu("Terminate Program");
		Gui.waitFor(() -> Gui.cp.getState() == ControlPanel.STATE_TERMINATED, 10000);
		Gui.waitFor(() -> !ProcessHandle.of(pid).isPresent(), 10000);
		// delete returning true proves the flag still existed, so the program ended by being
		// killed, not by the flag being removed.
		assertTrue(flag.delete());
	}

	@Test
	public void debugAndTerminateOfAnEndedProgramFail() throws Exception {
		Gui.start();
		File flag = new File(Gui.dir, "flag2");
		long pid = Long.parseLong(new String(Files.readAllBytes(run(flag).toPath())).trim());
		// The program ends while the panel is paused; Debug and Terminate then act on a process
		// that no longer exists.
		Drive.click(Gui.cp.pauseButton);
		Gui.waitFor(() -> Gui.cp.getState() == ControlPanel.STATE_PAUSED_RUN, 10000);
		flag.delete();
		Gui.waitFor(() -> !ProcessHandle.of(pid).isPresent(), 10000);
		Gui.menu("Debug Program");
		assertTrue(error().contains("Unable to attach debugger to process."));
		Gui.menu("Terminate Program");
		assertTrue(error().contains("Cannot communicate with process."));
		// A failed Terminate still leaves the panel in STATE_TERMINATED.
		assertEquals(ControlPanel.STATE_TERMINATED, Gui.cp.getState());
	}

	@Test
	public void cleanupListsAndDeletesInstrumentedCopies() throws Exception {
		Gui.start();
		File dir = new File(Gui.dir, "inst");
		dir.mkdir();
		File copy = new File(dir, "prog.vt");
		Files.write(copy.toPath(), new byte[0]);
		// A file without the .vt suffix, which the list must not show and Delete must leave in
		// place.
		Files.write(new File(dir, "prog").toPath(), new byte[0]);
		Gui.menu("Cleanup Files...");
		Window d = Gui.window("Cleanup Files");
		TextField f = Gui.all(d, TextField.class).get(0);
		Gui.setText(f, dir.getPath());
		// Fires the field's action listeners as pressing Enter would, making the dialog list that
		// directory.
		Gui.fire(f, f.getActionListeners(), "");
		java.awt.List l = Gui.all(d, java.awt.List.class).get(0);
		Gui.waitFor(() -> l.getItemCount() == 1, 5000);
		assertEquals("prog.vt", l.getItem(0));
		l.select(0);
		Gui.press(d, "Delete");
		Gui.waitFor(() -> l.getItemCount() == 0, 5000);
		assertFalse(copy.exists());
		assertTrue(new File(dir, "prog").exists());
		Gui.press(d, "Close");
		Gui.gone("Cleanup Files");
	}

	@Test
	public void exitSavesSettingsAndEnds() throws Exception {
		File home = Files.createTempDirectory("exit").toFile();
		// An empty job name starts the program and exits at once; the settings file must then hold
		// RunType.
		assertEquals(0, Drive.run(home, ""));
		Properties ini = new Properties();
		ini.load(new java.io.FileReader(new File(home, ".vtini")));
		assertNotNull(ini.getProperty("RunType"));
	}

	@Test
	public void debugStartsTheDebuggerOnTheProgram() throws Exception {
		File home = Files.createTempDirectory("debug").toFile();
		File prog = new File(home, "prog");
		Files.write(prog.toPath(), ("#!/bin/sh\necho $$ > " + home + "/pid\necho '5 1 thread.create 20 1'\nexec sleep 30\n").getBytes());
		prog.setExecutable(true);
		assertEquals(0, Drive.run(home, "debug"));
		String pid = new String(Files.readAllBytes(new File(home, "pid").toPath())).trim();
		// The debugger line must read "gdb -p" followed by the program's own pid, as /bin/echo
		// printed it.
		Gui.waitFor(() -> { try { return new String(Files.readAllBytes(new File(home, "out").toPath())).contains("gdb -p " + pid + "\n"); } catch (Exception e) { return false; } }, 5000);
	}
}

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts the program once per test JVM and drives its windows as a user would. */
class Gui {
	static ControlPanel cp;
	static File dir;

	static synchronized ControlPanel start() throws Exception {
		if (cp == null) {
			dir = java.nio.file.Files.createTempDirectory("home").toFile();
			System.setProperty("user.home", dir.getPath());
			System.setProperty("X", "1");
			Main.main(new String[0]);
			cp = ControlPanel.getInstance();
			waitFor(() -> cp.isShowing(), 10000);
		}
		return cp;
	}

	static File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	/** Makes an executable program that prints the given trace records and ends. */
	static File program(String name, String records) throws Exception {
		File f = write(name, "#!/bin/sh\ncat <<'EOF'\n" + records + "EOF\n");
		f.setExecutable(true);
		return f;
	}

	static void waitFor(BooleanSupplier ok, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
		EventQueue.invokeAndWait(() -> { });
	}

	static String title(Window w) {
		return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
	}

	static Window find(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && title.equals(title(w)))
				return w;
		return null;
	}

	static Window window(String title) throws Exception {
		waitFor(() -> find(title) != null, 15000);
		return find(title);
	}

	static void gone(String title) throws Exception {
		waitFor(() -> find(title) == null, 15000);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				out.add(type.cast(k));
			if (k instanceof Container)
				out.addAll(all((Container) k, type));
		}
		return out;
	}

	static String texts(Container c) {
		StringBuilder b = new StringBuilder();
		for (Label l : all(c, Label.class))
			b.append(l.getText()).append('\n');
		for (TextComponent t : all(c, TextComponent.class))
			b.append(t.getText()).append('\n');
		for (jclass.bwt.JCLabel l : all(c, jclass.bwt.JCLabel.class))
			b.append(l.getLabel()).append('\n');
		return b.toString();
	}

	static Button button(Container c, String label) {
		for (Button b : all(c, Button.class))
			if (label.equals(b.getLabel()))
				return b;
		throw new AssertionError("no button " + label);
	}

	/** Fires an action as AWT does, later on the AWT thread, so that a modal dialog may block it. */
	static void fire(Object source, ActionListener[] listeners, String command) {
		EventQueue.invokeLater(() -> {
			for (ActionListener l : listeners)
				l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
		});
	}

	static void press(Container c, String label) {
		Button b = button(c, label);
		fire(b, b.getActionListeners(), label);
	}

	static MenuItem item(Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem it = m.getItem(i);
			if (label.equals(it.getLabel()))
				return it;
			if (it instanceof Menu && item((Menu) it, label) != null)
				return item((Menu) it, label);
		}
		return null;
	}

	static void menu(String label) {
		MenuBar bar = cp.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			MenuItem it = item(bar.getMenu(i), label);
			if (it != null) {
				fire(it, it.getActionListeners(), label);
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	static void close(Window w) {
		EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}
}

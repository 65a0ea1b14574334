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
			// The background loader builds the Run and Play dialogs; a menu opened before it ends may race it.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("VT Class Auto-Loader"))
					t.join(15000);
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
	/** Clicks a component as the mouse would (press, release, click at x,y; button 1 or 3), later on the AWT thread. */
	static void click(Component c, int x, int y, int button) {
		int mods = button == 3 ? InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		EventQueue.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? mods : mods & InputEvent.META_DOWN_MASK,
						x, y, 1, button == 3, button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		});
	}

	/** Clicks the link `href` ([href=...] markup) of a shown JCLabel with the given button. */
	static Point link(jclass.bwt.JCLabel l, String href, int button) throws Exception {
		Point[] at = new Point[1];
		// The label may not be laid out yet: look again until the link has a place.
		for (int i = 0; i < 100 && at[0] == null; i++) {
			EventQueue.invokeAndWait(() -> {
				jclass.util.JCString s = (jclass.util.JCString) l.getLabel();
				for (int y = 0; y < l.getHeight() && at[0] == null; y++)
					for (int x = 0; x < l.getWidth() && at[0] == null; x++)
						if (href.equals(s.getURL(x, y)))
							at[0] = new Point(x, y);
			});
			if (at[0] == null)
				Thread.sleep(50);
		}
		if (at[0] == null)
			throw new AssertionError("no link " + href + " in " + l.getLabel());
		click(l, at[0].x, at[0].y, button);
		return at[0];
	}

	/** Picks the first item of the popup menu just opened at (x,y) of c, with the real mouse. */
	static void popupFirst(Component c, Point at) throws Exception {
		Thread.sleep(300);
		Point s = c.getLocationOnScreen();
		Robot r = new Robot();
		r.mouseMove(s.x + at.x + 20, s.y + at.y + 10);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Ticks a check box menu item as AWT does, later on the AWT thread. */
	static void tick(String label) {
		MenuBar bar = cp.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (item(bar.getMenu(i), label) instanceof CheckboxMenuItem) {
				CheckboxMenuItem it = (CheckboxMenuItem) item(bar.getMenu(i), label);
				EventQueue.invokeLater(() -> {
					it.setState(true);
					for (ItemListener l : it.getItemListeners())
						l.itemStateChanged(new ItemEvent(it, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
				});
				return;
			}
		throw new AssertionError("no check item " + label);
	}

	/** Selects the first item of a list that contains text and reports it as AWT does, later on the AWT thread. */
	static void choose(java.awt.List l, String text) {
		int i = 0;
		while (!l.getItem(i).contains(text))
			i++;
		int row = i;
		EventQueue.invokeLater(() -> {
			l.select(row);
			for (ItemListener k : l.getItemListeners())
				k.itemStateChanged(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED));
		});
	}

	/** Selects an item of a choice and reports it as AWT does, later on the AWT thread. */
	static void pick(Choice c, String item) {
		EventQueue.invokeLater(() -> {
			c.select(item);
			for (ItemListener k : c.getItemListeners())
				k.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	/** Sets a check box as a click would and reports it, later on the AWT thread. */
	static void check(Container c, String label, boolean on) {
		for (Checkbox b : all(c, Checkbox.class))
			if (label.equals(b.getLabel())) {
				EventQueue.invokeLater(() -> {
					b.setState(on);
					for (ItemListener k : b.getItemListeners())
						k.itemStateChanged(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, label, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
				});
				return;
			}
		throw new AssertionError("no check box " + label);
	}

	/** Plays trace records through File > Play Trace File... (answering the missing image with No) to the end. */
	static void play(String records) throws Exception {
		String f = write("play.trc", records).getPath();
		menu("Play Trace File...");
		Window d = window("Play Trace File");
		setText(all(d, VTComboBox.class).get(0), f);
		press(d, "Play");
		press(window("Missing Image"), "No");
		waitFor(() -> cp.getState() == ControlPanel.STATE_EOF, 15000);
	}

	/** Clicks the text of a table cell (row -1: the column label) with button 1 or 3. */
	static void cell(jclass.table.Table t, int row, int col, int button) {
		Rectangle r = new Rectangle(), l = new Rectangle();
		t.getBounds(row, col, r);
		click(t, r.x + (row < 0 ? r.width / 2 : 3), r.y + r.height / 2 + (row >= 0 && t.getBounds(-1, col, l) ? l.height : 0), button);
	}

	/** The strings a component draws when painted. */
	static String drawn(Component c) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.swing.DebugGraphics.setLogStream(new java.io.PrintStream(out));
		javax.swing.DebugGraphics g = new javax.swing.DebugGraphics(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics());
		g.setDebugOptions(javax.swing.DebugGraphics.LOG_OPTION);
		EventQueue.invokeAndWait(() -> c.paint(g));
		return out.toString();
	}

	/** Sets a field's text on the AWT thread: setText from another thread can deadlock with the X peer. */
	static void setText(Component c, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			if (c instanceof VTComboBox)
				((VTComboBox) c).setText(text);
			else
				((TextComponent) c).setText(text);
		});
	}
}

/**
 * Starts the program: java Main [-host <host> [-user <user>]] [-det <toolkit file>] [-debug]
 */
public class Main {
    public static void main(String[] args) {
	String host = null, user = null, toolkitFile = null;
	// Flags that take a value need a following argument. Such a flag given last, or any unknown
	// argument, ends with the usage text and exit status 2.
	for (int i = 0; i < args.length; i++) {
	    if (args[i].equals("-debug")) {
		Debug.m_debugMode = true;
		Debug.out = System.out;
	    } else if (i + 1 < args.length && args[i].equals("-host"))
		host = args[++i];
	    else if (i + 1 < args.length && args[i].equals("-user"))
		user = args[++i];
	    else if (i + 1 < args.length && args[i].equals("-det"))
		toolkitFile = args[++i];
	    else {
		System.err.println("usage: java Main [-host <host> [-user <user>]] [-det <toolkit file>] [-debug]");
		System.exit(2);
	    }
	}
	// The toolkit file is attached before connecting. Any failure in either step ends with status
	// 1, before any window is built.
	try {
	    if (toolkitFile != null)
		DETAdapter.getInstance().attach(toolkitFile);
	    ProgramModel.getInstance().connectTo(host, user, null, null);
	} catch (Exception e) {
	    System.err.println("Cannot start: " + e);
	    System.exit(1);
	}
	// The control panel is shown before finishInit runs, and the auto loader thread starts last.
	ControlPanel cp = new ControlPanel();
	cp.show();
	cp.finishInit();
	new ControlPanel.AutoLoader(cp).start();
    }
}

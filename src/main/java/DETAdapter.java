import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Link to the development toolkit that can host the program (attached mode). The toolkit file
 * (properties executable, args, directory, sources, port) names a localhost port; requests go
 * there one a line: "help <topic>", "source <line> <file>", "exited", "close". The toolkit may
 * send "stop" to end the program.
 */
public class DETAdapter {
    public static final int DETMODE_NONE = 0;
    public static final int DETMODE_ATTACHED = 1;

    private static DETAdapter m_instance;
    private int m_mode = DETMODE_NONE;
    private Properties m_toolkit = new Properties();
    private Socket m_socket;
    private Writer m_out;
    private volatile boolean m_stoppedByDET;

    public static synchronized DETAdapter getInstance() {
	if (m_instance == null)
	    m_instance = new DETAdapter();
	return m_instance;
    }

    /** Attaches to the toolkit that wrote the given file; must precede every read of the mode. */
    public void attach(String toolkitFile) throws IOException {
	try (Reader r = new FileReader(toolkitFile)) {
	    m_toolkit.load(r);
	}
	int port;
	try {
	    port = Integer.parseInt(m_toolkit.getProperty("port", "").trim());
	} catch (NumberFormatException e) {
	    throw new IOException("no port in " + toolkitFile);
	}
	m_socket = new Socket(InetAddress.getLoopbackAddress(), port);
	m_out = new OutputStreamWriter(m_socket.getOutputStream(), "UTF-8");
	m_mode = DETMODE_ATTACHED;
	Thread listener = new Thread("DET Listener") {
	    public void run() {
		listen();
	    }
	};
	listener.setDaemon(true);
	listener.start();
    }

    private void listen() {
	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), "UTF-8"));
	    for (String line; (line = in.readLine()) != null; ) {
		Debug.out.println("DET request: " + line);
		ControlPanel cp = ControlPanel.getInstance();
		if (line.trim().equals("stop") && cp != null) {
		    m_stoppedByDET = true;
		    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new WindowEvent(cp, WindowEvent.WINDOW_CLOSING));
		}
	    }
	} catch (IOException e) {
	}
    }

    private synchronized void send(String request) throws IOException {
	m_out.write(request + "\n");
	m_out.flush();
    }

    public int getDETMode() {
	return m_mode;
    }

    public String getExecutable() {
	return m_toolkit.getProperty("executable", "");
    }

    public String getArgs() {
	return m_toolkit.getProperty("args", "");
    }

    public String getWorkingDir() {
	return m_toolkit.getProperty("directory", "");
    }

    public String[] getUseList() {
	String list = m_toolkit.getProperty("sources", "");
	return list.equals("") ? new String[0] : list.split(File.pathSeparator);
    }

    public void displayHelp(String topic) throws IOException {
	send("help " + topic);
    }

    public void displaySource(String file, int line) throws IOException {
	send("source " + line + " " + file);
    }

    public boolean getStoppedByDET() {
	return m_stoppedByDET;
    }

    // Once the engine has exited it refuses a further exit request (ControlPanel's stopped path
    // relies on the same); the toolkit is then told.
    public boolean vtServerExited() {
	try {
	    ProgramModel.getEventDB().VTServerExit();
	    return false;
	} catch (Exception e) {
	    try {
		send("exited");
	    } catch (IOException ioe) {
	    }
	    return true;
	}
    }

    public void closeToolkit() {
	try {
	    send("close");
	    m_socket.close();
	} catch (IOException e) {
	}
    }
}

import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Help library: shows topics of the help file in the help viewer (/usr/bin/X11/hyperhelp), which
 * is started with the file and the topic and then takes further topics one a line on its input.
 */
public class GPAHelp {
    private static final String VIEWER = "/usr/bin/X11/hyperhelp";
    private String m_helpFile;
    private Process m_viewer;
    private Writer m_topics;

    public GPAHelp(Frame f, String helpFile) {
	m_helpFile = helpFile;
    }

    public void helpOn(long topicIndex) {
	try {
	    if (m_viewer != null && m_viewer.isAlive()) {
		m_topics.write(topicIndex + "\n");
		m_topics.flush();
		return;
	    }
	    m_viewer = new ProcessBuilder(VIEWER, m_helpFile, String.valueOf(topicIndex))
		.redirectOutput(ProcessBuilder.Redirect.INHERIT)
		.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	    m_topics = new OutputStreamWriter(m_viewer.getOutputStream());
	} catch (IOException e) {
	    MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(), new Message(0, "NoHelp"), e);
	}
    }

    // Closing its input tells the viewer to quit.
    public void helpQuit() {
	if (m_viewer == null)
	    return;
	try {
	    m_topics.close();
	} catch (IOException e) {
	    m_viewer.destroy();
	}
    }
}

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * Thread Analyzer help system
 * 
 **/

//
// This is a singleton class. Which means there is only ever one
// of these around.
//
public final class VTHelp {


    private GPAHelp m_helpLib;

    private DETAdapter m_detAdapter;

    // Default Unix help file location, used when the HELPFILE
    // property is unset or names a missing file
    private static final String UNIX_SYSTEM_HELP_FILE =
	"/usr/opt/VisualThreads/lib/threads.hlp";
    // Unix helpfile browser.
    private static final String UNIX_SYSTEM_HELP_EXE =
	"/usr/bin/X11/hyperhelp";

    // Default VMS help file location, used when the HELPFILE
    // property is unset or names a missing file
    private static final String VMS_SYSTEM_HELP_FILE =
	"DVT$DIR:threads.hlp";
    // VMS helpfile browser.
    private static final String VMS_SYSTEM_HELP_EXE =
	"HHHOME:[BIN]HYPERHELP.EXE";

    // The etprefix and etindex when running in conjunction with a DET
    private static final String VT_ETPREFIX = "_du_vthds_";
    private static final String VT_ETINDEX = VT_ETPREFIX + "home";

    /**
     * Created by getInstance() under the class lock, so there is only one instance.
     */
    static VTHelp m_VTHelpInstance; // Created lazily by getInstance()

    static synchronized VTHelp getInstance()
    {
	if (m_VTHelpInstance == null)
	    m_VTHelpInstance = new VTHelp();
	return m_VTHelpInstance;
    }

    private VTHelp() {
	m_detAdapter = DETAdapter.getInstance();
    }

    /**
     *
     * Displays the help topic with the given index
     * 
     * @see Message
     *
     */
    public void display(long index) {
	// When running in conjunction with DET, just call down to DET for help
	// using _du_vthds_<number> notation. An index of 0 or less
	// means the home topic.
	if (m_detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED) {
	    // With DET attached, help goes to DET and the local help library is never loaded. Index 42
	    // sends "_du_vthds_42", and an index of 0 or less sends "_du_vthds_home".
	    try {
		String sendIndex;
		if (index > 0)
		    sendIndex = VT_ETPREFIX + index;
		else
		    sendIndex = VT_ETINDEX;
		m_detAdapter.displayHelp(sendIndex);
	    } catch (IOException e) {
		Debug.out.println("Error -- couldn't send help message to DET");
		MessageHandler mh = MessageHandler.getInstance();
		ControlPanel cp = ControlPanel.getInstance();
		mh.handleMessage(cp, new Message(0,
		    "Unable to display the requested help topic.\n\n"+
		    "Failure attempting to communicate with the Enterprise Toolkit."), e);
	    }

	    return;
	}

	// The library is created on the first call that succeeds; after a failure it stays null, so
	// the next call repeats the lookup and the message.
	if (m_helpLib == null) {
	  // Where is the helpfile?
	  int symError = 0;
	  // Use the HELPFILE property if it is set
	  String helpFile = System.getProperty ("HELPFILE");

	  // HELPFILE is used only when it is non-empty and names an existing file; the platform
	  // default is not checked.
	  if (helpFile == null || helpFile.equals ("")){
	    symError = 1;
	  }
	  else {
	    File helpFileFile = new File (helpFile);
	    if (!helpFileFile.exists()){
	      symError = 1;
	    }
	  }
	  // Something went wrong, use the default
	  if (symError == 1)  {
	    if (BasicUtils.isVMS()) {
	      helpFile = VMS_SYSTEM_HELP_FILE;
	    }
	    else {
	      helpFile = UNIX_SYSTEM_HELP_FILE;
	    }
	  }
	  Debug.out.println("help path is " + helpFile);

	  // Issue a message if hyperhelp is absent
	  File hyperhelpExe;
	  if (BasicUtils.isVMS()) {
	    hyperhelpExe = new File(VMS_SYSTEM_HELP_EXE);
	  } else {
	    hyperhelpExe = new File(UNIX_SYSTEM_HELP_EXE);
	  }
	  Debug.out.println("Checking for hyperhelp.exe");
	  // Without the browser executable, a platform-specific message is shown and no library is
	  // loaded.
	  if (!hyperhelpExe.exists()) {
	    MessageHandler mh = MessageHandler.getInstance();
	    ControlPanel cp = ControlPanel.getInstance();
	    if (BasicUtils.isVMS()){
	      mh.handleMessage(cp, new Message(0, "NoHelpVMS"),null);
	    }
	    else {
	      mh.handleMessage(cp, new Message(0, "NoHelp"),null);
	    }
	    return;
	  }

	  try {
	    Frame helpFrame = new Frame();
	    m_helpLib = new GPAHelp(helpFrame, helpFile);
	  } catch (UnsatisfiedLinkError e) {
	    MessageHandler mh = MessageHandler.getInstance();
	    ControlPanel cp = ControlPanel.getInstance();
	    mh.handleMessage(cp, new Message(0, "NoHelp"),null);
	    return;
	  } catch (NoClassDefFoundError e) {
	    MessageHandler mh = MessageHandler.getInstance();
	    ControlPanel cp = ControlPanel.getInstance();
	    mh.handleMessage(cp, new Message(0, "NoHelp"),null);
	    return;
	  }
	}
	if (m_helpLib == null) {
	  return;
	}
	Debug.out.println ("displaying help index "+index);
	m_helpLib.helpOn (index);
    } // display

    public void shutDown() {
	// Only a library that was loaded is told to quit.
	if (m_helpLib != null) {
	    m_helpLib.helpQuit();
	}
    } //shutDown

} // VTHelp

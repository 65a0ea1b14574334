/*
 * Keeps one shared list of source directories and uses it to find source files. At construction
 * the list is loaded from the DET adapter's use list when attached, or otherwise from numbered
 * saved-state properties. Callers edit the list with clear and addDirectory, and the dialog opened
 * by showDialog is given this instance. sendList pushes the list to the event database, and
 * writeProperties saves it under the same SourceDirectory_N keys that readProperties reads. canon
 * turns a file name into an existing path by probing the name itself, each listed directory, the
 * startup program's directory, the program's directory and the working directory.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public class SourceDirList
{
    /**
     * Created eagerly when the class loads, so the constructor's lookups of the ProgramModel,
     * GlobalState and DETAdapter singletons run at that moment.
     */
    private static SourceDirList m_instance = new SourceDirList();
    /**
     * Directory strings in list order; canon probes them in this order.
     */
    private Vector		m_dirVector;
    private SourceDirGUI	m_sourceDirGUI = null;
    private GlobalState		m_globalState;
    private DETAdapter		m_DETAdapter;
    private EventDB             m_eventDB;
    private static final String SOURCEDIR = "SourceDirectory_";
    private static final String SOURCEDIRCOUNT = "SourceDirectoryCount";


    static public SourceDirList getInstance()
    {
	return m_instance;
    }

    private SourceDirList()
    {
	m_dirVector = new Vector();
	m_eventDB = ProgramModel.getInstance().getEventDB();
	m_globalState = GlobalState.getInstance();
	m_DETAdapter = DETAdapter.getInstance();
	// In attached mode the list comes only from the adapter, and saved properties are not read.
	if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED)
			readDETSourceList();
	else readProperties();
    }

    public void clear()
    {
	m_dirVector.removeAllElements();
    }

    public void addDirectory(String dir)
    {
	m_dirVector.addElement(dir);
    }

    public Enumeration getDirList()
    {
	return m_dirVector.elements();
    }

    /**
    *
    * This routine builds the source directory list and sends it
    * to the EventDB.
    *
    **/

    public void sendList()
    {
	Enumeration myEnum;
	String[] dlist = null;

	// An empty list returns without calling SetSource.
	if (m_dirVector.size() > 0)
	{
	    dlist= new String[ m_dirVector.size()];

	    int i = 0;

	    // Copies the Vector into the array in list order; the array was sized from the same
	    // Vector, so i fills it exactly.
	    for (myEnum = getDirList() ; myEnum.hasMoreElements() ;)
	    {
	        dlist[i] = (String) myEnum.nextElement();
                Debug.out.println("Dlist value is: " + dlist[i]);

	        i++;
	    }

	    try
	    {
                Debug.out.println("Sending dlist to eventDB.SetSource");
                m_eventDB.SetSource(dlist);
	    }
	    catch (BadValueException e)
	    {
	        // A rejected list is reported against the control panel and the method returns; the
	        // local list is left as it was.
	        MessageHandler.getInstance().handleMessage(
		    ControlPanel.getInstance(), new Message
			(0, "CannotSetSource"), e);
		return;
	    }
	}
	else
	{
	    return;
	}
    }

    /**
     * Splits on the last forward slash only, e.g. "/a/b/c.c" gives "c.c"; a name without a slash
     * comes back whole.
     */
    private String getBaseName(String s)
    {
	int pos = s.lastIndexOf("/");

	if (pos == -1)
	    return s;
	else
	    return s.substring(pos + 1);
    }

    /**
     * Everything before the last slash, e.g. "/a/b/c.c" gives "/a/b"; a bare name gives "", which
     * makeFileString then replaces with the working directory.
     */
    private String getDirName(String s)
    {
	int pos = s.lastIndexOf("/");

	if (pos == -1)
	    return "";
	else
	    return s.substring(0, pos);
    }

    /**
     * A name starting with a slash is returned untouched. An empty or null path falls back to the
     * working directory, and a slash is added only when missing, e.g. ("/src", "x.c") gives
     * "/src/x.c".
     */
    private String makeFileString(String path, String fname)
    {
	if (fname.indexOf("/") == 0)
	{
	    //  already fully qualified
	    return fname;
	}

	if (path == null || path.equals(""))
	    path = m_eventDB.getWorkingDirectory();

	if (!path.endsWith("/"))
	    path += "/";

	return path + fname;
    }

    /**
     * Returns the first candidate that Util.fileExists confirms through the event database, or
     * null when none does; showSource treats null as not found.
     */
    String canon(String name)
    {
	String nameSet[] = null;
	String fName[] = null;

	// The marker is searched for in the base name only, so a "~alt~" in a directory part is
	// ignored.
	int altSuffixPos = getBaseName(name).lastIndexOf("~alt~");

	//
	// an "~alt~" suffix yields a second candidate name
	//   with the suffix stripped
	//
	if (altSuffixPos != -1)
	{
	    nameSet = new String[2];
	    fName = new String[2];
	}
	else
	{
	    nameSet = new String[1];
	    fName = new String[1];
	}

	//  They might both be valid!
	nameSet[0] = new String(name);
	fName[0] = getBaseName(name);

	if (altSuffixPos != -1)
	{
	    // altSuffixPos is an index into the base name, which is fName[0].
	    fName[1] = fName[0].substring(0, altSuffixPos);
	    // For "/d/f.c~alt~2" this gives nameSet[1] "/d/f.c" and fName[1] "f.c"; the unstripped
	    // name is tried first.
	    nameSet[1] = name.substring(0, name.lastIndexOf("~alt~"));

	}


	// For each candidate the probes run in a fixed order. An absolute name is checked as given. A
	// relative name is checked under each source directory. The base name is checked under each
	// source directory. Then the startup program's directory, the program's directory and the
	// working directory are tried, each with the relative name before the base name. An absolute
	// name skips only the relative-name probes.
	for (int i = 0; i < nameSet.length; i++)
	{
	    //  first, if it is a pathname, does it exist
	    if (nameSet[i].indexOf("/") == 0)
	    {
	        // name is fully specified, check for file existance
	        if (Util.fileExists(m_eventDB, nameSet[i]))
		    return nameSet[i];
	    }

	    //
	    //  then try in any source directory list
	    //
	    if (nameSet[i].indexOf("/") != 0)
	    {
		for (Enumeration e = m_dirVector.elements();
						e.hasMoreElements();)
		{
	    	    String tstr = makeFileString((String) e.nextElement(),
								nameSet[i]);

		    if (Util.fileExists(m_eventDB, tstr))
		        return tstr;
		}
	    }

	    //
	    //  then try using source directory list with
	    //   stripped names
	    //
	    for (Enumeration e = m_dirVector.elements(); e.hasMoreElements();)
	    {
	        String tstr = makeFileString((String) e.nextElement(),
								fName[i]);

		if (Util.fileExists(m_eventDB,tstr))
	            return tstr;
	    }

	    //
	    //  then try in same directory as startup
	    //
	    String start, tstr;

	    start = ProgramModel.getInstance().getStartingProgramFile();
	    if (nameSet[i].indexOf("/") != 0)
	    {
	        tstr = makeFileString(getDirName(start), nameSet[i]);

	        if (Util.fileExists(m_eventDB, tstr))
		    return tstr;
	    }

	    tstr = makeFileString(getDirName(start), fName[i]);

	    if (Util.fileExists(m_eventDB, tstr))
		    return tstr;

	    //
	    //  If that doesn't work try in same directory as program
	    //

	    start = ProgramModel.getInstance().getProgramFile();

	    if (nameSet[i].indexOf("/") != 0)
	    {
                start = ProgramModel.getInstance().getProgramFile();
	        tstr = makeFileString(getDirName(start), nameSet[i]);

	        if (Util.fileExists(m_eventDB, tstr))
	        {
		    return tstr;
	        }
	    }

	    tstr = makeFileString(getDirName(start), fName[i]);

	    if (Util.fileExists(m_eventDB, tstr))
	    {
		return tstr;
	    }

	    if (nameSet[i].indexOf("/") != 0)
	    {
	        //  finally try in working directory
                tstr = makeFileString(m_eventDB.getWorkingDirectory(),
								nameSet[i]);

	        if (Util.fileExists(m_eventDB, tstr))
	        {
		        return tstr;
		    }
	    }

	    //  finally try in working directory
	    tstr = makeFileString(m_eventDB.getWorkingDirectory(),
									fName[i]);

	    if (Util.fileExists(m_eventDB, tstr))
	    {
		return tstr;
	    }
	}

	return null;
    }

    /**
     * The dialog is built on the first call and reused afterwards, so a later parent argument is
     * ignored; it is repositioned before each showing.
     */
    void showDialog(final Frame parent)
    {
	if (m_sourceDirGUI == null)
	{
	    m_sourceDirGUI = new SourceDirGUI(this, parent, true);
	}
	FrameView.autoPosition(m_sourceDirGUI);
	m_sourceDirGUI.setVisible(true);
    }

    private void readDETSourceList()
    {
	String[] useList = m_DETAdapter.getUseList();

	// Sizing first lets setElementAt fill every slot by index.
	m_dirVector.setSize(useList.length);
	for (int index = 0; index < useList.length; index++)
	{
	    m_dirVector.setElementAt(useList[index], index);
	}
    }

    private void readProperties()
    {
	// A missing count reads as -1 and is clamped to zero, which gives an empty list.
	int count = m_globalState.m_savedState.getIntProperty(SOURCEDIRCOUNT, -1);

	if (count < 0) count = 0;
	    m_dirVector.setSize(count);

	for (int index = 0; index < count; index++)
	{
	    // Keys run from SourceDirectory_0 to SourceDirectory_{count-1}, matching what
	    // writeProperties stores.
	    String key = SOURCEDIR + Integer.toString(index);
	    String value = m_globalState.m_savedState.getProperty(key);

	    m_dirVector.setElementAt(value, index);
	}
    }

    public void writeProperties()
    {
	// The old count is read before it is overwritten so that stale keys can be deleted, e.g.
	// shrinking from 5 to 3 removes SourceDirectory_3 and SourceDirectory_4.
	int oldCount = m_globalState.m_savedState.getIntProperty(
						SOURCEDIRCOUNT, -1);
	int newCount = m_dirVector.size();

	m_globalState.m_savedState.put(SOURCEDIRCOUNT, Integer.toString(newCount));
	for (int index = 0; index < newCount; index++)
	{
	    String value = (String) m_dirVector.elementAt(index);
	    String key = SOURCEDIR + Integer.toString(index);

	    // A null entry is stored as an empty string.
	    if (value == null)
	    {
	        value = "";
	    }
	    m_globalState.m_savedState.put(key, value);
	}
	for (int index = newCount; index < oldCount; index++)
	{
	    String key = SOURCEDIR + Integer.toString(index);

	    m_globalState.m_savedState.remove(key);
	}
    }
}

/*
 * Shows a source file in a read-only text window with the requested line selected, or hands the
 * file to an external editor. showSource resolves the file through SourceDirList.canon, then takes
 * one of three paths. When attached, it asks the DET adapter to display the file. When
 * VT_CLIENT_EDITOR is set, it launches that editor. Otherwise it loads the contents from the event
 * database and selects the line. The filename and line that showSource remembers are what the Edit
 * Source button later passes to launchEditor, which builds a ksh command line and wraps terminal
 * editors in the configured terminal emulator.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Location;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SourceView extends FrameView
{
    /**
     * The shared window; the public titled constructor builds a separate window rather than
     * returning this one.
     */
    private static SourceView instance = new SourceView();

    /**
     * Both fields are set only on the non-attached path of showSource, and the Edit Source button
     * reads them.
     */
    private String m_filename;
    private int    m_line_num;

    public static SourceView getInstance()
    {
	return instance;
    }

    private SourceView()
    {
	setLayout(new BorderLayout());

	setVisible(false);

	actionPanel = new Panel();

	actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));

	add(actionPanel, BorderLayout.SOUTH);

	editButton = new Button("Edit Source");

	dismissButton = new Button("Dismiss");

	actionPanel.add(dismissButton);

	// The edit button is created on every platform but added to the panel only off VMS.
	if (!(BasicUtils.isVMS()))
	{
	    actionPanel.add(editButton);
	}

	sourceText = new TextArea("", 20, 80);
	add(sourceText, BorderLayout.CENTER);

	addWindowListener(new SymWindow(this));

	setBackground(ColorDatabase.getInstance().getBackground());
	setForeground(ColorDatabase.getInstance().getForeground());
	setFont(Util.getDefaultFont());
	sourceText.setBackground(
	    ColorDatabase.getInstance().getTextBackground());
	sourceText.setForeground(
	    ColorDatabase.getInstance().getTextForeground());

	sourceText.setEditable(false);

	editButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent event)
			{
			 launchEditor(m_filename, m_line_num, true);
	    }
	});

	dismissButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent event)
	    {
		setVisible(false);
	    }
	});

	// The initial size is given first, and pack then resizes the frame to the preferred size of
	// the 20x80 text area and the button panel.
	setSize(100, 100);
	pack();
    }

    public SourceView(String title)
    {
	this();
	setTitle(title);
    }

    public void addNotify()
    {
	// The text font is applied once the peer exists, after super.addNotify.
	super.addNotify();
	Font f = Util.getTextFont();
	sourceText.setFont(f);
    }

    void SourceView_WindowClosing(WindowEvent event)
    {
	setVisible(false);
    }

    private void closeWindow()
    {
	setVisible(false);
    }

    private void setSource(String fileName)
	throws FileNotFoundException, IOException
    {
	ProgramModel model = ProgramModel.getInstance();
	EventDB eventDB = model.getEventDB();

	// Loads the whole file through the event database; FileNotFoundException and IOException from
	// getContents propagate to the caller of showSource.
	char[] contents = eventDB.getContents(fileName);
	sourceText.setText(String.valueOf(contents));
    }

    private void vmsGotoLine(Location loc)
    {
	String linestring = Long.toString(loc.m_lineno) + ":";

	int lineno = 0;

	int lineStart = 0;

	String stext = sourceText.getText();

	lineStart = stext.indexOf(linestring);

	if (lineStart < 0)
	{
	    return;
	}

	int lineEnd = stext.indexOf('\n', lineStart);

	if (lineEnd < 0)
	{
	    lineEnd = lineStart + 1;
	}

	sourceText.setCaretPosition(lineStart);
	sourceText.select(lineStart, lineEnd);

	//  scroll to the correct line
	int scrollLine = sourceText.getRows() / 2;
	int centerLine;

	centerLine = lineno - scrollLine;

	if (centerLine < 0)
	{
	    centerLine = 0;
	}
	sourceText.setCaretPosition(lineStart);
    }

    private void gotoLine(Location loc)
    {
	if (!loc.useFilename())
	{
	    vmsGotoLine(loc);
	    return;
	}

	int lineno = loc.m_lineno;
	int lineStart = 0;
	int lineEnd = 0;
	int lineCount = 0;

	//
	//  scan through to find the correct line
	//

	String stext = sourceText.getText();

	int stextLen = stext.length();

	// Lines are 1-based; a number below 1 or beyond the count of split lines puts the caret at the
	// top without a selection.
	if (lineno > stext.split("\n").length || lineno <= 0)
	{
	    sourceText.setCaretPosition(lineStart);

	    Debug.out.println("Invalid line number (going to top): " +
								lineno);

	}
	else
	{
	    // Walks the newlines, keeping the previous and the current newline position. For
	    // "a\nbb\nc" with lineno 2, the newlines are at 1 and 4, giving lineStart 1 and lineEnd 4.
	    // The adjustments below turn that into the selection 2..5, which is "bb" plus its newline.
	    for (int i = 0; i < stextLen; i++)
	    {
		//
		//  update all of our variables
		//

		if (stext.charAt(i) == '\n')
		{
		    lineCount++;

		    lineStart = lineEnd;

		    lineEnd = i;

		    if (lineCount == lineno)
		    {
			break;
		    }
		}
	    }

	    if (lineStart != 0)
	    {
		lineStart += 1;
	    }

	    if (lineEnd != stextLen)
	    {
		lineEnd += 1;
	    }

	    //
	    //  and highlight the line
	    //

	    sourceText.setCaretPosition(lineStart);
	    sourceText.select(lineStart, lineEnd);

	    //  scroll to the correct line
	    int scrollLine = sourceText.getRows() / 2;
	    int centerLine;

	    centerLine = lineCount - scrollLine;

	    if (centerLine < 0)
	    {
		centerLine = 0;
	    }
	}
    }

    public void showSource(Location loc) throws FileNotFoundException,
						 IOException
    {
	String filename = loc.m_filename;

	int lineno = loc.m_lineno;

	// The wait cursor is cleared in the finally block, even when an exception escapes.
	ViewHandler.getInstance().setWaitCursor(true);

	DETAdapter	detAdapter = DETAdapter.getInstance();

       	try
			{	String usefile = SourceDirList.getInstance().canon(filename);

				String useName = usefile;

				// When canon finds nothing, a filename-based Location fails with
				// FileNotFoundException. Otherwise the source list is pushed to the event
				// database, and the Location's own access string and name are used instead.
				if (usefile == null)
		    	{	if (loc.useFilename())
					{
						throw new FileNotFoundException(filename);

					}

				SourceDirList.getInstance().sendList();

					usefile = loc.getAccessString();

					useName = loc.m_name;
		   	 	}


				// In attached mode java.io.IOException is rethrown as the library IOException, and
				// m_filename and m_line_num are not updated.
				if (detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED)
				{	try
					{       detAdapter.displaySource(usefile, lineno);
					} catch (java.io.IOException ioe)
					{       throw new IOException("toolkit IO broken on "
					+ "display of " + filename);
					}
				} else
				{	m_filename = useName;
					m_line_num = lineno;

					ProgramModel model = ProgramModel.getInstance();
					EventDB eventDB = model.getEventDB();
					String clientEditor = eventDB.ProcessGetEnv("VT_CLIENT_EDITOR");
					// A non-empty VT_CLIENT_EDITOR sends the file straight to that editor, and
					// this window's text is not loaded.
					if (clientEditor.equals(""))
					{
						setSource(usefile);

						String editor = eventDB.ProcessGetEnv("EDITOR");
						// The button is enabled only when EDITOR is set, because launchEditor
						// reads EDITOR on that path.
						if (editor.equals("")) {
							editButton.setEnabled(false);
						} else {
							editButton.setEnabled(true);
						}

						setTitle(m_filename);

						// A hidden window is sized and shown. A visible one hides just the text
						// area while it is refilled and the line selected, then shows it again
						// below.
						if (!isVisible())
						{
							setSize(100, 100);
							pack();
							setVisible(true);
						} else
						{
							sourceText.setVisible(false);
						}

						gotoLine(loc);
						sourceText.setVisible(true);
						toFront();
					}
					else {
						launchEditor(m_filename, m_line_num, false);
					}
				}
			}
			finally
			{	 ViewHandler.getInstance().setWaitCursor(false);
			}
		}

    private void launchEditor(String filename, int line, boolean launchFromEditButton)
    {
	Runtime runtime;
	String fullcommand = new String("");
	String[] command;
	String requiredEnvVar;


	Debug.out.println("Launching the editor");

	runtime = Runtime.getRuntime();

	ProgramModel model = ProgramModel.getInstance();
	EventDB eventDB = model.getEventDB();

	// The button path uses EDITOR and the other path uses VT_CLIENT_EDITOR; an empty value reports
	// EditorEnvVar and returns.
	if (launchFromEditButton)
		requiredEnvVar = eventDB.ProcessGetEnv("EDITOR");
	else
		requiredEnvVar = eventDB.ProcessGetEnv("VT_CLIENT_EDITOR");

	Debug.out.println("EDITOR value is: " + requiredEnvVar);

	if (requiredEnvVar.equals(""))
	{
	    //  error cannot launch editor without EDITOR
	    MessageHandler.getInstance().handleMessage(this,
						       new Message(0,
			 				   "EditorEnvVar"),
						       null);
	    return;
	}
	// Read from Java system properties; a missing value becomes empty, and the result is the
	// second element of every command.
	String xenv = System.getProperty("XAPPLRESDIR");

	if (xenv == null)
	{
	    xenv = "";
	}
	xenv = "XAPPLRESDIR=" + xenv;

	//  Determine if the editor should be launched
	//   in a new terminal emulator window.  This
	//   is required for terminal style editors
	//   like vi or jot (also emacs in -nw mode).
	//
	//  We check to see if the editor is one of
	//  the known GUI based editors.  If it is,
	// we don't need to start a termnal emulator.

	//
	boolean guiEditor ;
	// Only values ending in xedit, dtpad or dxnotepad count as GUI editors; anything else is
	// treated as a terminal editor.
	if ( (requiredEnvVar.endsWith("xedit")) || (requiredEnvVar.endsWith("dtpad")) || (requiredEnvVar.endsWith("dxnotepad")))
	{
		guiEditor = true;

	}
	else
	{
		guiEditor = false;
	}

	Debug.out.println("Special terminals value is: " + guiEditor);
	// A terminal editor started from the button runs inside the emulator from
	// ProcessGetTerminalEmulator, offset 100 pixels right of and below this window, with the
	// editor opened at +line. For example, a window at (50,40) gives -geometry +150+140.
	if (launchFromEditButton && (guiEditor == false))
	{
	    //  if true, we are launching a terminal style editor so we need to open a
	    //		terminal window and invoke it there.
	    //

		String terminalEnvVar = eventDB.ProcessGetTerminalEmulator();
		Debug.out.println("Terminal value is: " + terminalEnvVar);

		if(terminalEnvVar.equals(""))
		{
			//  error cannot launch editor without Terminal emulator
		    MessageHandler.getInstance().handleMessage(this,
						       new Message(0,
							   "NoTerminal"),
						       null);
				return;
		}

	Point loc = getLocation();
	command = new String[11];

	command[0] = "/bin/ksh";
	command[1] = xenv;
	command[2] = terminalEnvVar;
	command[3] = "-title";
	command[4] = "Visual Threads Editor Window";
	command[5] = "-geometry";
	command[6] = "+" + (loc.x + 100) + "+" + (loc.y + 100);
	command[7] = "-e";
	command[8] = requiredEnvVar;
	command[9] = "+" + line;
	command[10] = filename;
	}
	else
	{
	// Any GUI editor gets only the filename, with no line argument. The remaining case, a terminal
	// editor reached through VT_CLIENT_EDITOR, runs without a terminal wrapper but with +line.
	if (((launchFromEditButton) && (guiEditor == true)) || ((launchFromEditButton == false) && (guiEditor == true) ))
	{
		command = new String[4];
		command[0] = "/bin/ksh";
		command[1] = xenv;
		command[2] = requiredEnvVar;
		command[3] = filename;

	}
		else
		{
		command = new String[5];
		command[0] = "/bin/ksh";
		command[1] = xenv;
		command[2] = requiredEnvVar;
		command[3] = "+" + line;
		command[4] = filename;
		}
	}

	try
	{

		int i = 0;

		// The joined string serves only the debug output and the CannotStartEditor message; exec
		// receives the array, so elements containing spaces are not split again.
		for (i = 0; i < (command.length); i++)
		{
	    	fullcommand = fullcommand + " " + command[i];
		}

	    Debug.out.println("Full command is: " + fullcommand);

	    runtime.exec(command);
	}
	catch (java.io.IOException e)
	{
	    MessageHandler.getInstance().handleMessage(this,
						       new Message(0,
							   "CannotStartEditor",
							   fullcommand),
						       e);
	}
    }

    Panel actionPanel;
    Button editButton;
    Button dismissButton;
    TextArea sourceText;

    /**
     * Passes the closing event to the adaptee only when the adaptee is the event's source, which
     * hides the window rather than disposing it.
     */
    static class SymWindow extends WindowAdapter
    {
	public void windowClosing(WindowEvent event)
	{
	    Object object = event.getSource();

	    if (object == sourceView)
	    {
		sourceView.SourceView_WindowClosing(event);
	    }
	}

	private SourceView sourceView;

	SymWindow(SourceView adaptee)
	{
	    sourceView = adaptee;
	}
    }
}

/*
 * Holds the trace file name and a state code that follows the event database's output file.
 * setFilename moves to NOT_VERIFIED, setFileAndVerify to NOT_OPEN, openFile to OPEN_ON, setLogging
 * switches between OPEN_ON and OPEN_OFF, and closeFile or invalidate return to EMPTY. The
 * constructor, not getInstance, sets the shared instance, so getInstance returns null until one is
 * built.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;

import java.io.File;

public class LogFile {
	public static final int EMPTY = 0;
	public static final int NOT_VERIFIED = 1;
	public static final int NOT_OPEN = 2;
	public static final int OPEN_ON = 3;
	public static final int OPEN_OFF = 4;
	private int m_state = EMPTY;
	static LogFile m_instance;

	private String m_filename;

	public LogFile() {
		m_instance = this;
	}

	public static LogFile getInstance() {
		return m_instance;
	}

	public boolean setFilename(String filename) {
		if (filename == null || filename.length() <= 0)
			return false;
		m_state = NOT_VERIFIED;
		m_filename = filename;
		return true;
	}

	public boolean setFileAndVerify(String filename) throws com.dec.vt.lib.SecurityException,
			FileNotFoundException {
		if (m_state == OPEN_ON || m_state == OPEN_OFF)
			closeFile();
		// The state becomes NOT_OPEN before the database call, so it stays NOT_OPEN even when
		// OutputFileSet throws; the return value says whether the file already exists.
		m_state = NOT_OPEN;
		m_filename = filename;
		ProgramModel.getInstance().getEventDB().OutputFileSet(filename, false);
		return new File(filename).exists();
	}

	public void openFile(String filename) throws IOException, com.dec.vt.lib.SecurityException,
			FileNotFoundException {
		if (m_state == OPEN_ON || m_state == OPEN_OFF) {
			closeFile();
		}
		m_filename = filename;
		ProgramModel.getInstance().getEventDB().OutputFileSet(m_filename, true);
		// Set only after the database call succeeds; on an exception the new name is kept but the
		// state does not become OPEN_ON.
		m_state = OPEN_ON;
	}

	public void openFile() throws IOException, com.dec.vt.lib.SecurityException,
			FileNotFoundException {
		ProgramModel.getInstance().getEventDB().OutputFileSet(m_filename, true);
		m_state = OPEN_ON;
	}

	public int getState() {
		return m_state;
	}

	public void invalidate() {
		m_state = EMPTY;
	}

	public String getFilename() {
		return m_filename;
	}

	public void closeFile() {
		ProgramModel.getInstance().getEventDB().OutputFileClose();
		m_state = EMPTY;
	}

	public void setLogging(boolean setOn) {
		// Logging can be toggled only while a file is open; a FileNotFoundException below leaves
		// the state unchanged.
		if (m_state == EMPTY || m_state == NOT_OPEN || m_state == NOT_VERIFIED)
			return;
		EventDB db = ProgramModel.getInstance().getEventDB();
		try {
			if (setOn) {
				db.OutputFileEnable(true);
				m_state = OPEN_ON;
			} else {
				db.OutputFileEnable(false);
				m_state = OPEN_OFF;
			}
		} catch (FileNotFoundException e) {
		}
	}
}

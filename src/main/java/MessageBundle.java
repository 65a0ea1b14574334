/*
 * Resource bundle of user-facing message texts, each stored with a help ID in a three-column
 * table. Keys are either message names such as NeedLog or strings in the form an exception class's
 * toString() yields, such as class java.io.IOException. getContents hands the table to
 * ListResourceBundle for text lookup, and getHelpID scans the same table for the ID.
 */
import java.util.ListResourceBundle;

/**
 * ListResourceBundle builds its key-to-value map from only the first two entries of each row, so
 * the help ID in the third entry is reachable only through getHelpID.
 */
public class MessageBundle extends ListResourceBundle {
	/**
	 * Each row holds the key, the message text and a help ID as a Long. Some texts carry %s
	 * markers, from one in FileNotFound to three in RuleFileError, and some carry line breaks.
	 * Several keys share an ID; FileNotFound, ImageNotFound, UnknownFile and both
	 * FileNotFoundException rows all use 1502, and many rows hold -1. A new row needs a non-null
	 * String key and non-null text, since ListResourceBundle rejects null entries with a
	 * NullPointerException.
	 */
	static final Object[][] contents = {
	{"NoPlay","Unable to play trace file.",new Long(-1)},
	{"NoRun","Unable to run program.",new Long(1501)},
	{"NoOptions","Unable to change options.",new Long(-1)},
	{"NoAttach","Unable to attach to process.",new Long(-1)},
	{"NoHelp","The Help Viewer does not appear to be installed.\n\nIn order to use help, you must install the base subset of the Graphical Program Analysis tools (GPABASE200 or higher).",new Long(-1)},
	{"AtomInvCommand","Invalid instrumentation command: %s",new Long(1513)},
	{"CantReadFile","Cannot read file: %s",new Long(1509)},
	{"CantWriteFile","Cannot write file: %s",new Long(1526)},
	{"LogIOProblem","Possible corruption in trace file : %s",new Long(1505)},
	{"FileNotFound","File not found: %s",new Long(1502)},
	{"ImageNotFound","Image file not found",new Long(1502)},
	{"InternalError","Internal Error in function %s: %s.",new Long(-1)},
	{"NeedLog","Specify a trace file to open.",new Long(1503)},
	{"NeedLogForRule","At least one of the rules requires a trace file. Specify a trace file to open.",new Long(1503)},
	{"NoProg","Specify a program to run.",new Long(1504)},
	{"NotNumber","Not a number: %s",new Long(-1)},
	{"NotInteger","Not an integer: %s",new Long(-1)},
	{"NYI","This feature has not been implemented yet: %s",new Long(-1)},
	{"OutOfMemory","Memory exhausted analyzing program. Historical data has been purged.\n\nThe process has reached its address space or heap limits.  Information about deleted objects, and most of the event history has been purged.  You may continue analysis with no loss of correctness.",new Long(1523)},
	{"ProtectedDir","The directory is protected: %s",new Long(1508)},
	{"ProtectedFile","The file is protected: %s",new Long(1509)},
	{"ProtectedOrMissingFile","The file is protected or missing: %s",new Long(1509)},
	{"ReqTemplateParam","Specify the required parameter: %s",new Long(-1)},
	{"RuleFileError","There is an error in rule file %s at line %s.%s",new Long(1525)},
	{"InvalidParameter","Invalid parameter value: %s: %s",new Long(-1)},
	{"UnknownFile","Unknown file: %s",new Long(1502)},
	{"UnknownProg","Unknown program file: %s",new Long(1507)},
	{"UnknownWD","Unknown working directory: %s",new Long(1500)},
	{"SourceNotFound","Cannot find source file: %s. Check the source directory list.",new Long(-1)},
	{"SourceUnreadable","Cannot read from source file: %s",new Long(-1)},
	{"ProcessCommError","Cannot communicate with process.",new Long(1510)},
	{"BrokenConnection","The connection to the pthreads process was broken unexpectedly.", new Long(1510)},
	{"InvalidPid","Invalid process id: %s",new Long(-1)},
	{"OutOfScope","The requested data is no longer available.",new Long(-1)},
	{"NoFilenamesInStack","Cannot display source.  Unable to find any filenames in this event's stack.",new Long(1527)},
	{"AddressHasNoSource","Cannot display source.  The address has no associated source line information.",new Long(149)},
	{"UnfoundFilenameInStack","Cannot display source.  Unable to find the file %s in this event's stack.",new Long(1528)},
	{"UnableToOpenFilename","Cannot display source.  Unable to open file %s.",new Long(1529)},
	{"NoSymbols","No symbol information in file: %s",new Long(1511)},
	{"NotSupported","Cannot run statically linked applications.", new Long(1501)},
	{"DebugFailed","Unable to attach debugger to process.",new Long(1512)},
	{"DebugSetUid","Debugger image has set-UID protection. Thread-specific commands may not work. See the Help for more details.",new Long(1530)},
	{"CannotRun","Unable to run program: %s",new Long(-1)},
	{"TimeMapAlert","There are no timestamps in the specified trace file.\n\nThis indicates that timestamps were not available when the file was generated.  The trace file may still be analyzed, however, all time-based information will be incorrect.",new Long(-1)},
	{"SnapShot","Attach snapshot complete.",new Long(-1)},
	
	{"class java.io.FileNotFoundException","The specified file does not exist or is protected.",new Long(1502)},
	{"class java.io.IOException","Failure during I/O operation.",new Long(1505)},
	{"class com.dec.vt.lib.FileNotFoundException","The specified file does not exist.",new Long(1502)},
	{"class com.dec.vt.lib.IOException","Failure during I/O operation.",new Long(1505)},
	{"class com.dec.vt.lib.SecurityException","Permission failure when accessing file.",new Long(1509)},
	{"class com.dec.vt.lib.AckFailException","Unable to acknowledge a synchronization request with the application being debugged.",new Long(-1)},
	{"class com.dec.vt.lib.BadValueException","An unexpected error occurred internal to Visual Threads.",new Long(1516)},
	{"class com.dec.vt.lib.BrokenConnectException","Failure trying to communicate with another process.",new Long(1510)},
	{"class com.dec.vt.lib.LogFileException","The trace file does not represent an entire application run.",new Long(1517)},
	{"class com.dec.vt.lib.NYIException","",new Long(-1)},
	{"class com.dec.vt.lib.NoPermisssionException","You do not have permission to access that file.",new Long(1509)},
	{"class com.dec.vt.lib.NoReadException","Unable to read data collection options from application.",new Long(1518)},
	{"class com.dec.vt.lib.NoSuchObjectException","The specified object does not exist.",new Long(1519)},
	{"class com.dec.vt.lib.NoSuchPidException","The specified process id does not exist.",new Long(1520)},
	{"class com.dec.vt.lib.NoSymbolException","Missing information about symbols.",new Long(1511)},
	{"class com.dec.vt.lib.NoSyncException","Synchronization is not supported in this context.",new Long(-1)},
	{"class com.dec.vt.lib.NoWriteException","Unable to change application process data collection options.",new Long(1521)},
	{"class com.dec.vt.lib.OutOfScopeException","The requested data is no longer available.",new Long(1522)},
	{"class com.dec.vt.lib.VTException","An unexpected error occurred internal to Visual Threads.",new Long(1516)},

	{"class com.dec.vt.lib.ProcessException","Failure attempting to run the specified program.", new Long(1515)},
	{"class com.dec.vt.lib.InvalidDataException","", new Long(-1)},
	{"TakesEffectLater","Violations of this rule will not be detected until you run your program again.\n\nThis rule requires configuration changes that are not possible after the application starts running.",new Long(1524)},
	{"IncompleteFastForward","A previous Fast Forward operation is still incomplete. \nThe application is not yet generating events; it may be deadlocked.",new Long(153)},
	{"AppInitializing","Fast forward operations not enabled. \nThe application is probably not yet initialized.",new Long(-1)},
	{"EditorEnvVar","Environment variable for EDITOR or VT_CLIENT_EDITOR is invalid",new Long(111)},
	{"NoTerminal","Unable to start editor in terminal window. Check the value of VT_TERMINAL.",new Long(112)},
	{"CannotStartEditor","Error trying to start the requested editor using this command: %s",new Long(148)},
	{"CannotSetSource","Error trying to update the list of source directories",new Long(-1)},
	{"NoHelpVMS","The Help Viewer does not appear to be installed.\n\nIn order to use help, you must install either Visual Threads or DEC AXPVMS HYPERHELP and define HHHOME to point to the rooted directory that contains [BIN]hyperhelp.exe.",new Long(-1)}
	};

	/**
	 * Returns the shared static array itself, so any change to its rows would be seen by every
	 * bundle instance and by getHelpID.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Linear scan in table order that returns the ID of the first row whose key equals str. A key
	 * missing from the table and a row stored with -1 give the same result; getHelpID("NoPlay")
	 * and getHelpID("Missing") are both -1, while getHelpID("NeedLog") is 1503. A null str throws
	 * NullPointerException from equals.
	 */
	public long getHelpID(String str) {
		final Object[][] messages = contents;

		for (int i = 0; i < messages.length; i++) {
			if (str.equals(messages[i][0])) {
				// The cast holds because every row stores its ID as a Long.
				return ((Long) messages[i][2]).longValue();
			}
		}
		return -1;
	}
}

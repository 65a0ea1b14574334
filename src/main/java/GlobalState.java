import java.io.File;

/**
 * Process-wide preferences stored in .vtini in the user's home directory. Reads fall back to false
 * for booleans and -1 for ints when a key is absent.
 */
public final class GlobalState implements PropertyMgr {

    // singleton
    private static GlobalState pmInstance = new GlobalState();

    // properties / preferences that can be saved
    SavedState m_savedState;

    /**
     * Runs once, when the class is first used, because pmInstance is built eagerly. The file is
     * read at that moment.
     */
    private GlobalState() {
        // create the object that does the I/O of the global preferences
        m_savedState = new SavedState(
                System.getProperty("user.home") + File.separatorChar + ".vtini"
        );
        m_savedState.loadState();

	// Check these both against the min and max font sizes we allow.
        if ((m_savedState.getIntProperty("FontSize", -1) < 8)
	    || (m_savedState.getIntProperty("FontSize", -1) > 36))
	        m_savedState.put("FontSize", Integer.toString(12));
        // Font sizes 8 to 36 inclusive are accepted. A missing FontSize or LinkColor reads as -1,
        // which fails the test and gets a default (12 or 128).
        if(m_savedState.getIntProperty("LinkColor", -1) < 0)
                m_savedState.put("LinkColor", Integer.toString(128)); // Blue

        // A null Version means no saved file supplied one, so the defaults below are written. Keep
        // this list in step with setDefaults().
        String temp;
        // Was there no file?
        if (m_savedState.getProperty("Version") == null) {
            // This is either the first time this user has used the tool or
            // the .vtini got wiped or we've not used it since some previous
            // version of the tool.  Need to set defaults.
            temp = System.getProperty("VERSION");
            // An absent VERSION system property is stored as an empty string, never as null.
            if (temp == null) {
              temp = "";
            }
            m_savedState.put("Version", temp);
            m_savedState.put("IsSynched", false);
            m_savedState.put("DoesTSE", true);
            m_savedState.put("DoesKey", false);
            m_savedState.put("DoesOnce", false);
            m_savedState.put("DoesLibc", false);
            m_savedState.put("Speed", Integer.toString(10));
            m_savedState.put("DiskSpace", Integer.toString(0));
            m_savedState.put("CallDepth", Integer.toString(10));
            m_savedState.put("UpdateInterval", Integer.toString(2));
            // Default to not showing any of these.
            m_savedState.put("DebugGUIFlag", Integer.toString(0));
            m_savedState.put("ShowSystemEvents", false);

            if (BasicUtils.isVMS()) {
                m_savedState.put("RunFile", "sys$examples:phil.exe");
                m_savedState.put("ReplayFile", "sys$examples:phil.trc");
            } else {
                m_savedState.put("RunFile", "/usr/examples/VisualThreads/phil");
                m_savedState.put("ReplayFile", "/usr/examples/VisualThreads/phil.trc");
            }

            m_savedState.put("CPCoordX", Integer.toString(250));
            m_savedState.put("CPCoordY", Integer.toString(250));
	    m_savedState.put("FontSize", Integer.toString(12));
        }
        // We always want to reset this because we need it to have the current value
        // even when the file is restored.
        temp = BasicUtils.getVersion();
        if (temp == null) {
          temp = "";
        }
        // This overwrites the Version written above, so after construction Version always holds
        // BasicUtils.getVersion() or "".
        m_savedState.put("Version", temp);
    }

    // get singleton
    public static GlobalState getInstance() {
        // Always returns the one instance created at class load.
        return pmInstance;
    }

    boolean getboolean(String key) {
        // Absent keys read as false.
        return m_savedState.getBooleanProperty(key, false);
    }

    void set(String key, boolean value) {
        m_savedState.put(key, value);
    }

    int getint(String key) {
        // -1 stands for an absent key, so callers cannot tell a stored -1 from a missing one.
        return m_savedState.getIntProperty(key, -1);
    }

    void set(String key, int value) {
        m_savedState.put(key, Integer.toString(value));
    }

    public String getString(String key) {
        return m_savedState.getProperty(key);
    }

    /**
     * A null value is stored as "", so getString returns "" for it. It returns null only for keys
     * that were never set.
     */
    public void set(String key, String value) {
        if (value == null)
            value = "";
        m_savedState.put(key, value);
    }

    public void remove(String key) {
        m_savedState.remove(key);
    }

    // Set the global preferences to their default settings.
    public void setDefaults() {
        // Resets the same keys as the constructor's first-run block, except LinkColor. Version
        // comes from the VERSION system property here, not from BasicUtils.getVersion().
        String temp;
        temp = System.getProperty("VERSION");
        if (temp == null) {
            temp = "";
        }
        m_savedState.put("Version", temp);
        m_savedState.put("IsSynched", false);
        m_savedState.put("DoesTSE", true);
        m_savedState.put("DoesKey", false);
        m_savedState.put("DoesOnce", false);
        m_savedState.put("DoesLibc", false);
        m_savedState.put("Speed", Integer.toString(10));
        m_savedState.put("DiskSpace", Integer.toString(0));
        m_savedState.put("CallDepth", Integer.toString(10));
        m_savedState.put("UpdateInterval", Integer.toString(2));

        // Default to not showing any of these.
        m_savedState.put("DebugGUIFlag", Integer.toString(0));
        m_savedState.put("ShowSystemEvents", false);

        if (BasicUtils.isVMS()) {
            m_savedState.put("RunFile", "sys$examples:phil.exe");
            m_savedState.put("ReplayFile", "sys$examples:phil.trc");
        } else {
            m_savedState.put("RunFile", "/usr/examples/VisualThreads/phil");
            m_savedState.put("ReplayFile", "/usr/examples/VisualThreads/phil.trc");
        }

        m_savedState.put("CPCoordX", Integer.toString(250));
        m_savedState.put("CPCoordY", Integer.toString(250));
	m_savedState.put("FontSize", Integer.toString(12));
    }    

    /**
     * Writes the current in-memory values to .vtini.
     */
    public void save() {
        m_savedState.saveState();
    }

    /**
     * Starts with all 16 low bits set and clears one bit per disabled option. An absent key counts
     * as disabled. With the defaults (only DoesTSE on) the result is 0xffff & ~0x20 & ~4 & ~0x1000
     * = 0xefdb. With all four off it is 0xef9b.
     */
    public int GetEventClasses() {
        // get all events
        int eventClasses = 0xffff;

        if(!m_savedState.getBooleanProperty("DoesTSE", false))
            // disable thread scheduling events
            eventClasses &= ~0x40;

        if(!m_savedState.getBooleanProperty("DoesOnce", false))
            // disable pthread_once events
            eventClasses &= ~0x20;

        if(!m_savedState.getBooleanProperty("DoesKey", false))
            // disable key events
            eventClasses &= ~4;

	if(!m_savedState.getBooleanProperty("DoesLibc", false))
	    // disable libc events
	    eventClasses &= ~0x1000;

        return eventClasses;
    }
}

/*
 * Wraps one Properties table bound to a file name. The typed getters read it with defaults, put
 * and remove change it only in memory, and nothing reaches the file until saveState.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Preferences kept in a properties file (~/.vtini). loadState merges the file into the entries
 * already set; saveState writes them all back.
 */
public class SavedState {
    private String m_fileName;
    private Properties m_props = new Properties();

    public SavedState(String fileName) {
        m_fileName = fileName;
    }

    public String getProperty(String key) {
        return m_props.getProperty(key);
    }

    public boolean getBooleanProperty(String key, boolean def) {
        String v = getProperty(key);
        // Any text other than true, ignoring case and surrounding spaces, reads as false; only a
        // missing key gives def.
        return v == null ? def : v.trim().equalsIgnoreCase("true");
    }

    public int getIntProperty(String key, int def) {
        String v = getProperty(key);
        if (v == null)
            return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            // A value that is not a decimal int, such as 12a or one beyond int range, also yields
            // def.
            return def;
        }
    }

    public void put(String key, String value) {
        // Null is stored as the empty string, since a Properties table rejects null values.
        m_props.put(key, value == null ? "" : value);
    }

    public void put(String key, boolean value) {
        put(key, value ? "true" : "false");
    }

    public void remove(String key) {
        m_props.remove(key);
    }

    public void loadState() {
        try (InputStream in = new FileInputStream(m_fileName)) {
            m_props.load(in);
        } catch (IOException e) {
            // A missing or unreadable file is only logged; the caller gets no error.
            Debug.out.println("Cannot read " + m_fileName + ": " + e);
        }
    }

    public void saveState() {
        try (OutputStream out = new FileOutputStream(m_fileName)) {
            m_props.store(out, null);
        } catch (IOException e) {
            // store writes every entry and replaces the file's old content; failures are only
            // logged.
            Debug.out.println("Cannot write " + m_fileName + ": " + e);
        }
    }
}

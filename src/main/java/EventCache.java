/*
 * Keeps up to SIZE events, keyed by event number, in an access-ordered LinkedHashMap. retrieve
 * fetches from the event database only on a miss, and once the map holds more than 2000 entries
 * the least recently read one is dropped. reset empties the cache.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.VTException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The most recently used events, by event number, fetched from the engine on a miss.
 */
public class EventCache {
    private static final int SIZE = 2000;
    private static EventCache s_instance;
    /**
     * The true argument orders entries by access, so get moves an entry to the end and
     * removeEldestEntry evicts the one read longest ago.
     */
    private LinkedHashMap m_events = new LinkedHashMap(64, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry e) {
            return size() > SIZE;
        }
    };

    public static synchronized EventCache getInstance() {
        if (s_instance == null)
            s_instance = new EventCache();
        return s_instance;
    }

    /**
     * Synchronized because an access-ordered get also reorders the map. A fetch that throws does
     * so before put, so nothing is cached for that number.
     */
    public synchronized EventData retrieve(long eventNum) throws VTException {
        Long key = Long.valueOf(eventNum);
        EventData e = (EventData) m_events.get(key);
        if (e == null) {
            e = ProgramModel.getEventDB().EventGetData(eventNum);
            m_events.put(key, e);
        }
        return e;
    }

    public synchronized void reset() {
        m_events.clear();
    }
}

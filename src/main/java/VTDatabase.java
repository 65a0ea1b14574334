import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.VTException;
import java.util.Hashtable;

/**
 * The client's cache of the engine's objects, one BaseData per (type, sequence number), so an
 * object stays the same instance until the next session.
 */
public class VTDatabase {
    private static VTDatabase s_instance;
    private Hashtable m_objects = new Hashtable();

    public VTDatabase() {
        s_instance = this;
    }

    public static synchronized VTDatabase getInstance() {
        if (s_instance == null)
            new VTDatabase();
        return s_instance;
    }

    /**
     * The cached object, else the object fetched from the engine; NoSuchObjectException when the
     * engine does not know it.
     */
    public synchronized BaseData getObject(long seq, int type) throws NoSuchObjectException {
        BaseData b = lookupObject(seq, type);
        if (b != null)
            return b;
        try {
            ProgramModel.getEventDB().ObjectGetData(new ObjectData((byte) type, seq));
        } catch (NoSuchObjectException e) {
            throw e;
        } catch (VTException e) {
            throw new NoSuchObjectException();
        }
        switch (type) {
        case 20: b = new ThreadData(seq); break;
        case 18: b = new MutexData(seq); break;
        case 19: b = new CondData(seq); break;
        case 21: b = new KeyData(seq); break;
        case 22: b = new RWLockData(seq); break;
        default: b = new BaseData(seq, (byte) type); break;
        }
        m_objects.put(type + ":" + seq, b);
        return b;
    }

    /**
     * The cached object, or null.
     */
    public synchronized BaseData lookupObject(long seq, int type) {
        return (BaseData) m_objects.get(type + ":" + seq);
    }

    public synchronized void reset() {
        m_objects.clear();
    }
}

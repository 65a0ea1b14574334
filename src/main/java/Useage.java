/**
 * One slot per dialog (0 run, 1 replay, 2 attach, 3 options, 4 rules) so that each is open only
 * once at a time.
 */
public class Useage {
    private static Useage s_instance;
    private boolean[] m_inUse = new boolean[5];

    public Useage() {
        s_instance = this;
    }

    public static synchronized Useage getInstance() {
        if (s_instance == null)
            new Useage();
        return s_instance;
    }

    public synchronized boolean inUse(int slot) {
        return m_inUse[slot];
    }

    public synchronized void setInUse(int slot) {
        m_inUse[slot] = true;
    }

    public synchronized void clearInUse(int slot) {
        m_inUse[slot] = false;
    }
}

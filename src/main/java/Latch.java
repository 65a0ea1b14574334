/**
 * A gate that is open or closed (closed at first). enter() waits while it is closed and leaves the
 * state as it is; waitForClose() waits while it is open.
 */
public class Latch {
    private boolean m_open = false;

    public synchronized void open() {
        m_open = true;
        notifyAll();
    }

    public synchronized void close() {
        m_open = false;
        notifyAll();
    }

    public synchronized boolean getState() {
        return m_open;
    }

    public synchronized void enter() {
        while (!m_open) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public synchronized void waitForClose() {
        while (m_open) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }
}

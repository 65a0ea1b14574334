import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs work on the AWT event thread: at once when the caller is already on it, otherwise the
 * caller waits until the work has run there.
 */
public class AWTThreadProxy {

    public static boolean isAWTThread() {
        return EventQueue.isDispatchThread();
    }

    public static void runOnAWTThread(AWTRunnable r) throws InterruptedException, InvocationTargetException {
        if (isAWTThread())
            r.run();
        else
            EventQueue.invokeAndWait(r);
    }
}

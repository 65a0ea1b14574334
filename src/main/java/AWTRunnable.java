/**
 * Work that must run on the AWT event thread; handed to AWTThreadProxy.runOnAWTThread.
 */
public interface AWTRunnable extends Runnable {
}

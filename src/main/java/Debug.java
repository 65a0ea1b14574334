import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Tracing. Output written to out reaches System.err only while m_debugMode is true.
 */
public class Debug {
    public static boolean m_debugMode = false;

    public static PrintStream out = new PrintStream(new OutputStream() {
        public void write(int b) {
            if (m_debugMode)
                System.err.write(b);
        }

        public void write(byte[] b, int off, int len) {
            if (m_debugMode)
                System.err.write(b, off, len);
        }
    }, true);
}

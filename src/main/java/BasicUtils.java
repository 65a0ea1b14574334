/**
 * Facts about the platform and the client.
 */
public class BasicUtils {
    private static final boolean s_isVMS = System.getProperty("os.name", "").toUpperCase().indexOf("VMS") >= 0;

    public static boolean isVMS() {
        return s_isVMS;
    }

    /**
     * The client version: the VERSION system property, else the built-in one.
     */
    public static String getVersion() {
        return System.getProperty("VERSION", "1.0");
    }
}

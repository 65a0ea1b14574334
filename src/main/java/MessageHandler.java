/*
 * Builds the text of a Message and passes it to ProblemDialog by type. A key is looked up in the
 * MessageBundle resource bundle, which also gives the help id. Each argument then replaces the
 * next %s in order. Every construction stores itself as the shared instance, and getInstance
 * builds one for the default locale when none exists.
 */
import java.awt.Component;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Shows Messages in a ProblemDialog with their MessageBundle text and help id.
 */
public class MessageHandler {
    private static MessageHandler s_instance;
    private ResourceBundle m_bundle;

    public MessageHandler(Locale locale) {
        m_bundle = ResourceBundle.getBundle("MessageBundle", locale);
        s_instance = this;
    }

    public static synchronized MessageHandler getInstance() {
        if (s_instance == null)
            new MessageHandler(Locale.getDefault());
        return s_instance;
    }

    public ResourceBundle getMessageBundle() {
        return m_bundle;
    }

    public void handleMessage(Component parent, Message m, Exception ex) {
        handleMessageCancel(parent, m, ex, false);
    }

    /**
     * Returns true when the user pressed Cancel (offered only when allowCancel).
     */
    public boolean handleMessageCancel(Component parent, Message m, Exception ex, boolean allowCancel) {
        // An exception passed in takes precedence over one carried by the message.
        if (ex == null)
            ex = m.m_exception;
        String text = m.m_text == null ? "" : m.m_text;
        long helpID = -1;
        if (m.m_isKey && m.m_text != null) {
            try {
                text = m_bundle.getString(m.m_text);
                // The cast requires the loaded bundle to be a MessageBundle.
                helpID = ((MessageBundle) m_bundle).getHelpID(m.m_text);
            } catch (MissingResourceException e) {
            }
        }
        // If the key is missing, the text stays the key itself and the help id stays -1.
        int at = 0;
        for (int i = 0; i < m.m_args.length; i++) {
            // The search resumes after the inserted argument, so a %s inside an argument is left
            // alone. With "%s of %s" and the arguments a and b, the result is "a of b". Surplus
            // arguments are dropped.
            at = text.indexOf("%s", at);
            if (at < 0)
                break;
            String arg = String.valueOf(m.m_args[i]);
            text = text.substring(0, at) + arg + text.substring(at + 2);
            at += arg.length();
        }
        switch (m.m_type) {
        case 1:
            return ProblemDialog.showWarning(parent, text, ex, helpID, allowCancel);
        case 2:
            return ProblemDialog.showInfo(parent, text, ex, helpID, allowCancel);
        // Type 0 and any unknown type are shown as an error.
        default:
            return ProblemDialog.showError(parent, text, ex, helpID, allowCancel);
        }
    }
}

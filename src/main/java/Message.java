/**
 * A message for MessageHandler: type 0 error, 1 warning, 2 information. The text is a
 * MessageBundle key whose %s are filled from the arguments (a text that is no key is shown as it
 * stands), or literal text, or absent when only an exception is reported.
 */
public class Message {
    int m_type;
    String m_text;
    boolean m_isKey;
    String[] m_args = new String[0];
    Exception m_exception;

    public Message(int type) {
        m_type = type;
    }

    public Message(int type, String key, String... args) {
        m_type = type;
        m_text = key;
        m_isKey = true;
        m_args = args;
    }

    public Message(int type, String text, boolean isKey) {
        m_type = type;
        m_text = text;
        m_isKey = isKey;
    }

    public Message(int type, Exception e) {
        m_type = type;
        m_exception = e;
    }
}

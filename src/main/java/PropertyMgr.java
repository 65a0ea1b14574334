/**
 * Key/value store that components keep their saved state in.
 */
public interface PropertyMgr {
    String getString(String key);

    void set(String key, String value);

    void remove(String key);
}

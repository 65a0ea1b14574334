import com.dec.vt.lib.EventData;

/**
 * A window registered with ViewHandler that the model updates.
 */
public interface ViewInterface {
    /**
     * action: the event's m_action bits; event may be null; eventState: ProgramModel.EVENT_M_* bits.
     */
    void updateNow(int action, EventData event, int eventState);

    boolean isPinned();

    void reset();

    void shutdown();
}

/**
 * Views whose Play/Pause/Stop controls follow the model's state.
 */
public interface VCRInterface {
    void setStarted();

    void setStopped();

    void setInvalid();
}

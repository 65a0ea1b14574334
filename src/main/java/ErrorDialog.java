import java.awt.Component;

/**
 * A modal error box with an OK button and no Help.
 */
public class ErrorDialog {

    public static void show(Component parent, String message) {
        // -2 leaves out the Help button.
        ProblemDialog.showError(parent, message, null, -2, false);
    }
}

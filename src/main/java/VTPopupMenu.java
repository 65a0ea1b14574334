import java.awt.PopupMenu;

/**
 * A popup menu whose items use the application font.
 */
public class VTPopupMenu extends PopupMenu {

    public VTPopupMenu() {
        setFont(Util.getDefaultFont());
    }
}

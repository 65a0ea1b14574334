import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * A centred row of equally wide buttons, gap pixels apart (30 when no gap is given).
 */
public class ButtonPanel extends Panel {

    public ButtonPanel(Button... buttons) {
        this(30, buttons);
    }

    public ButtonPanel(int gap, Button... buttons) {
        // The outer FlowLayout keeps the row at its natural size even when the cell is wider.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        Panel row = new Panel(new GridLayout(1, buttons.length, gap, 0));
        for (int i = 0; i < buttons.length; i++)
            row.add(buttons[i]);
        add(row);
    }
}

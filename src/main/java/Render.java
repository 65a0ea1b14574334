import java.awt.Graphics;
import java.awt.Insets;

/**
 * Draws one kind of object inside a Flyover and reports the size it needs.
 */
public interface Render {
    void render(Graphics g, Object obj, Insets in);
    int getWidth(Object obj);
    int getHeight(Object obj);
}

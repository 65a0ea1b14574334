// Stand-in for the widget library's jclass.table package: a column resized by dragging its label edge.
package jclass.table;

import java.util.EventObject;

public class JCResizeCellEvent extends EventObject {
    private final int column, current, width;

    public JCResizeCellEvent(Object table, int column, int currentWidth, int newWidth) {
        super(table);
        this.column = column;
        current = currentWidth;
        width = newWidth;
    }

    public int getColumn() {
        return column;
    }

    public int getCurrentColumnWidth() {
        return current;
    }

    public int getNewColumnWidth() {
        return width;
    }
}

// Stand-in for the widget library's jclass.table package: request for the value of a cell.
package jclass.table;

import java.util.EventObject;

public class JCValueEvent extends EventObject {
    private final int row, column;

    public JCValueEvent(Object table, int row, int column) {
        super(table);
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}

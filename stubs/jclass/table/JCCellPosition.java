// Stand-in for the widget library's jclass.table package: a cell's row and column.
package jclass.table;

public class JCCellPosition {
    public int row;
    public int column;

    public JCCellPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }
}

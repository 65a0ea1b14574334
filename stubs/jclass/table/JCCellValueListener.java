// Stand-in for the widget library's jclass.table package: listener asked for the value of an empty cell being drawn.
package jclass.table;

import java.util.EventListener;

public interface JCCellValueListener extends EventListener {
    void cellValue(JCValueEvent e);
}

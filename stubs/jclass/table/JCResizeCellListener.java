// Stand-in for the widget library's jclass.table package: listener for column resizes by the user.
package jclass.table;

import java.util.EventListener;

public interface JCResizeCellListener extends EventListener {
    void resizeCellBegin(JCResizeCellEvent e);

    void resizeCellEnd(JCResizeCellEvent e);
}

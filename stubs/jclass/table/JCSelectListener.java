// Stand-in for the widget library's jclass.table package: listener for cell and label clicks.
package jclass.table;

import java.util.EventListener;

public interface JCSelectListener extends EventListener {
    void selectBegin(JCSelectEvent e);

    void selectEnd(JCSelectEvent e);
}

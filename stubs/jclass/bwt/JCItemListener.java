// Stand-in for the widget library's jclass.bwt package: listener for outliner node selection.
package jclass.bwt;

import java.util.EventListener;

public interface JCItemListener extends EventListener {
    void itemStateChanged(JCItemEvent e);
}

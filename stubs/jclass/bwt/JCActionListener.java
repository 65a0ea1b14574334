// Stand-in for the widget library's jclass.bwt package: listener for button presses and outliner double clicks.
package jclass.bwt;

import java.util.EventListener;

public interface JCActionListener extends EventListener {
    void actionPerformed(JCActionEvent e);
}

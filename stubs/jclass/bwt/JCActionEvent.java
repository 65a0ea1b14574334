// Stand-in for the widget library's jclass.bwt package: event of a button press or an outliner double click.
package jclass.bwt;

import java.util.EventObject;

public class JCActionEvent extends EventObject {
    public JCActionEvent(Object source) {
        super(source);
    }
}

// Stand-in for the widget library's jclass.bwt package: event of a node being selected in an outliner.
package jclass.bwt;

import java.util.EventObject;

public class JCItemEvent extends EventObject {
    public static final int SELECTED = 1, DESELECTED = 2;
    private final Object item;
    private final int state;

    public JCItemEvent(Object source, Object item, int stateChange) {
        super(source);
        this.item = item;
        state = stateChange;
    }

    public Object getItem() {
        return item;
    }

    public int getStateChange() {
        return state;
    }
}
